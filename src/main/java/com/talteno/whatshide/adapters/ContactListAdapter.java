/*
 * Binds a list of contacts to ListView rows and adds a first-letter fast-scroll index and a name
 * filter. The adapter draws contactsData, which is the caller's own list object, and keeps
 * backupContactsData as a separate copy that filtering searches; each filter result is then
 * written back into contactsData in place. setUpFastScrollIndex must run again whenever
 * contactsData changes, which publishResults and refresh both do, and refresh also resets the
 * copy. How a row looks depends on which activity class owns the adapter.
 */
package com.talteno.whatshide.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talteno.whatshide.R;
import com.talteno.whatshide.activities.eternal_ChooseContactsActivity;
import com.talteno.whatshide.activities.eternal_GroupActivity;
import com.talteno.whatshide.activities.eternal_TabsActivity;
import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.entities.Group;
import com.talteno.whatshide.helper.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ContactListAdapter extends BaseAdapter implements SectionIndexer, Filterable
{

	private Activity activity;
	private ArrayList<Contact> contactsData, backupContactsData;
	private ListView contactListView;
	private static LayoutInflater inflater;
	String[] sections;
	Vibrator vibrator;
	Group group;
	HashMap<String, Integer> mapIndex;

	public ContactListAdapter(Activity activity, ArrayList<Contact> contactsData, ListView contactListView)
	{
		this.activity = activity;
		this.contactListView = contactListView;
		this.contactsData = contactsData;
		// A copy, so that filtering, which clears and refills contactsData, can always draw on the
		// full set.
		backupContactsData = new ArrayList<Contact>(contactsData);
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		setUpFastScrollIndex();
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setUpFastScrollIndex()
	{
		// Maps each upper-case first letter to the position where a run of that letter begins, and
		// LinkedHashMap keeps the letters in list order. For Anna, Alan, Bob the map is A→0, B→2.
		// The list is expected to be sorted, because a letter that appears again later overwrites
		// its earlier position. An empty name makes substring throw.
		mapIndex = new LinkedHashMap<String, Integer>();
		String previousIndex = "";
		for (int x = 0; x < contactsData.size(); x++)
		{
			Contact contact = contactsData.get(x);
			String ch = contact.getName().substring(0, 1);
			ch = ch.toUpperCase();
			if (!ch.equalsIgnoreCase(previousIndex))
			{
				mapIndex.put(ch, x);
			}
			previousIndex = ch;
		}
		ArrayList<String> sectionList = new ArrayList<String>(mapIndex.keySet());
		sections = new String[sectionList.size()];
		sections = sectionList.toArray(sections);
	}

	public int getCount()
	{
		return contactsData.size();
	}

	@Override
	public Object getItem(int position)
	{
		return contactsData.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object[] getSections()
	{
		return sections;
	}

	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// Returns where the section's letter begins; in the example above, section index 1 gives
		// position 2.
		return mapIndex.get(sections[sectionIndex]);
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return 0;
	}

	public Filter getFilter()
	{
		return new Filter()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void publishResults(CharSequence constraint, FilterResults results)
			{
				// Runs on the UI thread. Clearing and refilling keeps the same list object, so the
				// caller's reference also sees the filtered rows.
				contactsData.clear();
				contactsData.addAll((ArrayList<Contact>) results.values);
				setUpFastScrollIndex();
				notifyDataSetChanged();
			}

			@Override
			public FilterResults performFiltering(CharSequence constraint)
			{
				FilterResults results = new FilterResults();
				ArrayList<Contact> matches = new ArrayList<Contact>();
				Contact card;
				// Matching is a case-insensitive substring test on the name against the full copy,
				// so an empty query returns every contact.
				CharSequence query = constraint.toString().toLowerCase();
				for (int x = 0; x < backupContactsData.size(); x++)
				{
					card = backupContactsData.get(x);
					if (card.getName().toLowerCase().contains(query.toString().toLowerCase()))
					{
						matches.add(card);
					}
				}
				results.count = matches.size();
				results.values = matches;
				return results;
			}
		};
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		ViewHolder holder;

		if (convertView == null)
		{
			holder = new ViewHolder();
			// Inflated without a parent, and only when the list has no recycled row to reuse.
			rowView = inflater.inflate(R.layout.contact_item_layout, null);
			holder.letter = rowView.findViewById(R.id.contactLetter);
			holder.name = rowView.findViewById(R.id.contactName);
			holder.number = rowView.findViewById(R.id.contactNumber);
			holder.picture = rowView.findViewById(R.id.contactImage);
			holder.exist = rowView.findViewById(R.id.existTag);
			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		Contact contact = contactsData.get(position);

		holder.number.setText(Helper.getFormattedNumber(contact.getNumber(), "INTERNATIONAL"));
		holder.name.setText(contact.getName());
		holder.letter.setText(contact.getName().substring(0, 1).toUpperCase());
		// The existTag label appears only for contacts whose exist flag is false.
		if (contact.isExist())
		{
			holder.exist.setVisibility(View.GONE);
		}

		else
			holder.exist.setVisibility(View.VISIBLE);
		// A photo replaces the letter badge. Both branches set both visibilities, because a
		// recycled row still holds the previous contact's state.
		if (contact.getImage() != null)
		{
			holder.picture.setImageBitmap(contact.getImage());
			holder.picture.setVisibility(View.VISIBLE);
			holder.letter.setVisibility(View.GONE);
		}

		else
		{
			holder.letter.setVisibility(View.VISIBLE);
			holder.picture.setVisibility(View.GONE);
		}

		// In the chooser the exist label is always hidden and rows use the activated selector; the
		// group screen also uses the activated selector and the tabs screen a plain one. Any other
		// activity leaves the background unchanged.
		if (activity.getClass() == eternal_ChooseContactsActivity.class)
		{
			rowView.setBackgroundResource(R.drawable.listview_selector_activated);
			holder.exist.setVisibility(View.GONE);
		}

		else if (activity.getClass() == eternal_GroupActivity.class)
		{
			rowView.setBackgroundResource(R.drawable.listview_selector_activated);
		}
		else if (activity.getClass() == eternal_TabsActivity.class)
		{
			rowView.setBackgroundResource(R.drawable.listview_selector);
		}

		return rowView;
	}

	/**
	 * Call after changing the caller's list outside filtering: it rebuilds the index, resets the
	 * filter copy to the current rows, and then notifies on the UI thread, so it may be called
	 * from a worker.
	 */
	public void refresh()
	{
		setUpFastScrollIndex();
		backupContactsData.clear();
		backupContactsData.addAll(contactsData);
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				notifyDataSetChanged();
			}
		});
	}

	class ViewHolder
	{
		TextView letter, name, number, exist;
		ImageView picture;
	}
}
