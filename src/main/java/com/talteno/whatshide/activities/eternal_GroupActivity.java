/*
 * Shows the members of one group passed in the launching intent and lets the user act on them in
 * bulk or one at a time. onCreate and onResume ask the application object to load the group's
 * members, and the adapter draws that list. The hide and restore buttons start background tasks
 * that walk the same list, flip each contact's exist flag and refresh the adapter on the UI
 * thread. A tapped row is stored as the application's selected contact before the contact screen
 * opens, and the contextual action mode collects checked rows for removal from the group. Adding
 * members and leaving the screen both pass through a click counter that decides whether an
 * interstitial ad runs first.
 */
package com.talteno.whatshide.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talteno.whatshide.R;
import com.talteno.whatshide.adapters.ContactListAdapter;
import com.talteno.whatshide.ads.MyApplication;
import com.talteno.whatshide.ads.eternal_AdBackIntAdsSD;
import com.talteno.whatshide.ads.eternal_AdIntAdsSD;
import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.entities.Group;
import com.talteno.whatshide.utilities.Core;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class eternal_GroupActivity extends AppCompatActivity
{

	ListView contactsListView;
	Group group;
	ContactListAdapter contactsListAdapter;
	/**
	 * contacts is the member list the adapter draws; contactsToDelete mirrors the rows checked in
	 * the action mode and is emptied whenever that mode ends.
	 */
	ArrayList<Contact> contacts, contactsToDelete;
	Button hide, restore;

	MyApplication myApplication;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eternal_activity_group);

		hide = findViewById(R.id.hide_all);
		restore = findViewById(R.id.restore_all);
		contactsToDelete = new ArrayList<>();

		// The group must arrive as an extra named GROUP; if the intent carries no extras,
		// getExtras returns null and this line throws.
		group = (Group) getIntent().getExtras().get("GROUP");
		myApplication = (MyApplication) getApplication();

		// Members are loaded into the group before getMembers is read below, so the adapter starts
		// with the current list.
		myApplication.listContactsInGroup(group);

		contactsListView = findViewById(R.id.contactList);

		contacts = group.getMembers();
		// The adapter holds this same list object; the background tasks change flags on its
		// entries and then call notifyDataSetChanged.
		contactsListAdapter = new ContactListAdapter(this, contacts, contactsListView);
		contactsListView.setAdapter(contactsListAdapter);
		contactsListView.setEmptyView(findViewById(R.id.empty));
		// Multiple modal choice lets a long press open the contextual action mode handled by the
		// listener below.
		contactsListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		hide.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				new HideAllContacts().execute();
			}
		});
		restore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				new RestoreAllContacts().execute();
			}
		});

		contactsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				Intent intent = new Intent(eternal_GroupActivity.this.getBaseContext(), eternal_ContactActivity.class);
				// The contact is handed over through the application object rather than as an
				// intent extra.
				myApplication.setSelectedContact(contacts.get(position));
				startActivity(intent);

			}
		});
		contactsListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
		{
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
			{
				// The title counts the list's checked items, so three ticked rows give "3
				// Selected".
				mode.setTitle(contactsListView.getCheckedItemCount() + " Selected");
				if (checked)
				{
					contactsToDelete.add(contacts.get(position));
				}
				else
				{
					// Unchecking removes the first equal entry, which keeps the collection in step
					// with the checked rows.
					contactsToDelete.remove(contacts.get(position));
				}
			}

			public boolean onCreateActionMode(ActionMode mode, Menu menu)
			{
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.menu_group_delete, menu);
				return true;

			}

			public boolean onPrepareActionMode(ActionMode mode, Menu menu)
			{
				return false;
			}

			public boolean onActionItemClicked(ActionMode mode, MenuItem item)
			{
				switch (item.getItemId())
				{
					case R.id.remove_participant:
						// Removes the group relations for every checked contact, then calls
						// onResume directly to reload the members and redraw before the selection
						// is cleared.
						myApplication.deleteRelations(contactsToDelete, group.getId());
						eternal_GroupActivity.this.onResume();
						contactsToDelete.clear();
						mode.finish(); // Action picked, so close the CAB
						return true;
					default:
						return false;
				}
			}

			public void onDestroyActionMode(ActionMode mode)
			{
				// The list clears its checks when the mode closes, so the selection goes with them.
				contactsToDelete.clear();
			}
		});


		/////////////////////////////// ADS ////////////////////
		LinearLayout lLayout = findViewById(R.id.banner_container);
		// The banner is added only when both the global ad switch and the banner switch equal 1.
		if (MyApplication.allads == 1) {
		if (MyApplication.bannerstatus == 1) {
			ShowBigBannerAds(eternal_GroupActivity.this, lLayout); // load banner
		}
		}

	}


	/////////////////////////////// ADS ////////////////////
	public static void ShowBigBannerAds(final Context context, LinearLayout lLayout) {
		// Builds a standard-size banner with the unit id held by the application and appends it to
		// the container; loadAd fetches asynchronously, so the view is added before any ad has
		// arrived.
		AdView adView = new AdView(context);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(MyApplication.bannereids);
		adView.loadAd(new AdRequest.Builder().build());
		lLayout.addView(adView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_group, menu);
		return true;
	}


	/////////////////////////////// ADS ////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{

			case R.id.add_participant:
				// The chooser opens only while the member count differs from the size of the
				// application's full contact list; when they match, a toast is shown instead.
				if (group.getMembers().size() != myApplication.contacts.size())
				{


					/////////////////////////////// ADS ////////////////////
					eternal_AdIntAdsSD.adClick++;
					
					if (MyApplication.isOnline(this)) {
						if (MyApplication.allads == 1) {
							if (MyApplication.interstatus == 1) {
								// The interstitial runs on every Nth press, where N is parsed from
								// interid_constant; with N = 3, the 3rd, 6th and 9th presses show
								// it.
								if (eternal_AdIntAdsSD.adClick % Integer.parseInt(MyApplication.interid_constant) == 0) {
									// The chooser starts from the ad callback, and the early
									// return skips the direct start below so the chooser opens
									// only once.
									eternal_AdIntAdsSD.getInstance().showInter(eternal_GroupActivity.this, new eternal_AdIntAdsSD.MyCallbackAds() {
										public void callbackCall() {
											Intent intent = new Intent(eternal_GroupActivity.this, eternal_ChooseContactsActivity.class);
											intent.putExtra("GROUP", group);
											startActivity(intent);
										}
									});
									return super.onOptionsItemSelected(item);
								}
							}
						}
					}




					// Reached when offline, when ads are switched off, or when the press count is
					// not a multiple of N.
					Intent intent = new Intent(this, eternal_ChooseContactsActivity.class);
					intent.putExtra("GROUP", group);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(this, "No contacts left to add", Toast.LENGTH_SHORT).show();
				}
				break;
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs each time the screen comes back, for example after the chooser has added contacts,
		// so the member list is reloaded and redrawn.
		myApplication.listContactsInGroup(group);
		contacts = group.getMembers();
		contactsListAdapter.notifyDataSetChanged();
	}


	/////////////////////////////// ADS ////////////////////
	@Override
	public void onBackPressed() {
		// The back counter is separate from the add counter but uses the same N. finish runs
		// inside the ad callback when the interstitial is due, and directly in every other branch.
		eternal_AdBackIntAdsSD.adBackClick++;
		if (MyApplication.isOnline(this)) {
			if (MyApplication.allads == 1) {
				if (MyApplication.interstatus == 1) {
					if (eternal_AdBackIntAdsSD.adBackClick % Integer.valueOf(MyApplication.interid_constant) == 0) {
						eternal_AdBackIntAdsSD.getInstance().showbackInter(eternal_GroupActivity.this, new eternal_AdBackIntAdsSD.MyCallbackAds() {
							public void callbackCall() {
								finish();
							}
						});
					} else {
						finish();
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Restores each member whose exist flag is false, one at a time on a worker thread, while a
	 * horizontal progress dialog advances one step per member.
	 */
	class RestoreAllContacts extends AsyncTask<String, Integer, Integer>
	{

		private AsyncTask<String, Integer, Integer> updateTask = null;
		ProgressDialog progressBarDialog;

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			// The task keeps a reference to itself so the dialog's Cancel button can cancel it;
			// doInBackground checks isCancelled before each contact.
			updateTask = this;
			progressBarDialog = new ProgressDialog(eternal_GroupActivity.this);
			progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Back presses cannot dismiss the dialog, so only Cancel or completion closes it.
			progressBarDialog.setCancelable(false);
			progressBarDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					dialog.dismiss();
					updateTask.cancel(true);
				}
			});
			progressBarDialog.setProgress(0);
			// The maximum equals the member count and every loop pass publishes once, so a full
			// run over 5 members ends at 5 of 5.
			progressBarDialog.setMax(contacts.size());
			progressBarDialog.setTitle("Restoring Contacts in " + group.getName());
			progressBarDialog.show();
		}

		@Override
		public void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			progressBarDialog.incrementProgressBy(1);
		}

		@Override
		public void onPostExecute(Integer responseCode)
		{
			super.onPostExecute(responseCode);
			progressBarDialog.dismiss();
		}

		@Override
		public Integer doInBackground(String... nothing)
		{
			for (Contact contact : contacts)
			{
				if (isCancelled())
					break;
				// Contacts that already exist are skipped but still count as one progress step.
				if (!contact.isExist())
				{
					// Only a return of 200 sets the exist flag; any other result leaves it
					// unchanged, but the row is still refreshed.
					if (new Core().restoreContact(getBaseContext(), contact) == 200)
					{
						contact.setExist(true);
					}
					// notifyDataSetChanged has to run on the UI thread, so it is posted from the
					// worker.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							contactsListAdapter.notifyDataSetChanged();
						}
					});
				}
				publishProgress();
			}
			// The returned code is fixed. After a cancel, onPostExecute is not called, and the
			// Cancel handler has already dismissed the dialog.
			return 200;
		}
	}

	/**
	 * Mirrors the restore task: it hides each member whose exist flag is true and clears the flag
	 * when hideContact returns 200.
	 */
	class HideAllContacts extends AsyncTask<String, Integer, Integer>
	{

		private AsyncTask<String, Integer, Integer> updateTask = null;
		ProgressDialog progressBarDialog;

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			updateTask = this;
			progressBarDialog = new ProgressDialog(eternal_GroupActivity.this);
			progressBarDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBarDialog.setCancelable(false);
			progressBarDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialog, final int which)
				{
					dialog.dismiss();
					updateTask.cancel(true);
				}
			});
			progressBarDialog.setProgress(0);
			progressBarDialog.setMax(contacts.size());
			progressBarDialog.setTitle("Hiding Contacts in " + group.getName());
			progressBarDialog.show();
		}

		@Override
		public Integer doInBackground(String... nothing)
		{
			// Walks an array snapshot of the member list, taken when the task starts.
			Contact[] arrayContacts = contacts.toArray(new Contact[contacts.size()]);
			for (int i = 0; i < arrayContacts.length; i++)
			{
				if (isCancelled())
					break;
				Contact contact = arrayContacts[i];
				if (contact.isExist())
				{
					// hideContact receives only the number, whereas restoreContact takes the whole
					// contact.
					if (new Core().hideContact(getBaseContext(), contact.getNumber()) == 200)
					{
						contact.setExist(false);
					}
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							contactsListAdapter.notifyDataSetChanged();
						}
					});
				}
				publishProgress();
			}
			return 200;
		}

		@Override
		public void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			progressBarDialog.incrementProgressBy(1);
		}

		@Override
		public void onPostExecute(Integer responseCode)
		{
			super.onPostExecute(responseCode);
			progressBarDialog.dismiss();
		}
	}
}
