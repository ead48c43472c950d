/*
 * Shows the app's groups in a list loaded from the shared MyApplication store, and lets the user
 * create, open, delete and rename them. onActivityCreated loads the groups, builds the list and
 * the bottom menu, and may then add a banner ad; onResume reloads the groups and notifies the
 * adapter. Tapping a row, or choosing position 0 in the long-press menu, opens
 * eternal_GroupActivity with the group as the "GROUP" extra, sometimes after an interstitial ad. A
 * long press slides a menu up, and tapping its background slides it down and hides it.
 */
package com.talteno.whatshide.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.talteno.whatshide.R;
import com.talteno.whatshide.activities.eternal_GroupActivity;
import com.talteno.whatshide.adapters.GroupListAdapter;
import com.talteno.whatshide.ads.MyApplication;
import com.talteno.whatshide.ads.eternal_AdIntAdsSD;
import com.talteno.whatshide.entities.Group;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class eternal_GroupFragment extends Fragment {
    /**
     * Filled from myApplication.groups and handed to the adapter; list item positions index
     * straight into it.
     */
    private ArrayList<Group> groups;

    /**
     * Overlay that holds the long-press menu, assigned in setUpMenuListView; moveMenuToBottom
     * hides it once its slide-down animation ends.
     */
    RelativeLayout menu;

    private ListView groupListView;
    GroupListAdapter groupListAdapter;

    private ListView menuListView;
    ArrayAdapter menuListAdapter;

    /**
     * Group of the last tapped row, kept in a field so the interstitial callback, which runs
     * later, can still put it into the Intent.
     */
    private Group group;
    Button add;
    /**
     * Shared application object that owns the group list and the insert, update and remove calls;
     * set in onActivityCreated before any handler here can use it.
     */
    MyApplication myApplication;

    public eternal_GroupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to container itself; every getView() lookup in this class runs later, from
        // onActivityCreated on.
        return inflater.inflate(R.layout.eternal_fragment_group, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        myApplication = (MyApplication) getActivity().getApplication();
        // listGroups must run before setUpGroupListView, because the adapter is built around the
        // groups list read on the next line.
        myApplication.listGroups();
        groups = myApplication.groups;

        setUpGroupListView();
        // setUpMenuListView assigns the menu field that moveMenuToBottom reads, so it runs here
        // before the menu background can be tapped.
        setUpMenuListView();

        LinearLayout adContainer = getView().findViewById(R.id.banner_container);
        // The banner is added only when both flags equal 1; any other value leaves
        // banner_container empty.
        if (MyApplication.allads == 1 && MyApplication.bannerstatus == 1) {
            ShowBigBannerAds(getActivity(),adContainer);
        }

    }
    /**
     * Builds a standard-size banner at runtime with the unit id in MyApplication.bannereids,
     * starts loading it and appends it to adContainer; being static, any screen can reuse it with
     * its own context and container.
     */
    public static void ShowBigBannerAds(Context ctx, LinearLayout adContainer) {
        AdView adView = new AdView(ctx);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(MyApplication.bannereids);
        adView.loadAd(new AdRequest.Builder().build());

        adContainer.addView(adView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads the groups so changes made in eternal_GroupActivity show when the user returns
        // to this screen.
        myApplication.listGroups();
        groups = myApplication.groups;
        groupListAdapter.notifyDataSetChanged();
    }

    public void setUpGroupListView() {
        add = getView().findViewById(R.id.add);
        groupListView = getView().findViewById(R.id.groupList);
        groupListAdapter = new GroupListAdapter(getActivity(), groups, groupListView);

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Group is made for each tap and is filled only when the user confirms a
                // non-blank name.
                final Group group = new Group();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final View view = inflater.inflate(R.layout.alert_box_layout, null);

                final TextView txtGroupRequest = view.findViewById(R.id.header);
                final EditText groupName = view.findViewById(R.id.editBox);

                groupName.setText("");
                txtGroupRequest.setText("Enter group name");

                new AlertDialog.Builder(getActivity())
                        .setView(view)
                        .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Blank or whitespace-only names are ignored and the dialog just
                                // closes.
                                if (!groupName.getText().toString().trim().equals("")) {
                                    group.setName(groupName.getText().toString().trim());
                                    // insertGroup returns -1 for a duplicate name and -2 when the
                                    // group limit is reached; any other value counts as success
                                    // and shows no toast.
                                    int status = myApplication.insertGroup(group);
                                    if(status == -1){
                                        Toast.makeText(getActivity(), "Group name should be unique", Toast.LENGTH_SHORT).show();
                                    }else if(status == -2){
                                        Toast.makeText(getActivity(),"Group limit reached", Toast.LENGTH_SHORT).show();
                                    }

                                    // Runs after every non-blank attempt, including rejected ones.
                                    groupListAdapter.refresh();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            }
        });

        groupListView.setAdapter(groupListAdapter);
        // ListView shows this view in place of the list while the adapter has no rows.
        groupListView.setEmptyView(getView().findViewById(R.id.empty));

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                group = groups.get(position);

                // adClick counts every open attempt, online or not, and lives in
                // eternal_AdIntAdsSD, so the long-press menu's open choice advances the same
                // counter.
                eternal_AdIntAdsSD.adClick++;

                // Offline, the ad checks are skipped and the group opens at once.
                if (MyApplication.isOnline(getActivity())) {
                    if (MyApplication.allads == 1 && MyApplication.interstatus == 1) {

                        // Shows an interstitial on every Nth open, N being interid_constant parsed
                        // as an int, which must be a nonzero number; with N = 3, opens 3, 6 and 9
                        // go through the ad and the rest open directly. On the ad path the
                        // activity starts from callbackCall, after the ad.
                        if (eternal_AdIntAdsSD.adClick % Integer.parseInt(MyApplication.interid_constant) == 0) {
                            eternal_AdIntAdsSD.getInstance().showInter(getActivity(), new eternal_AdIntAdsSD.MyCallbackAds() {
                                @Override
                                public void callbackCall() {

                                    Intent intent = new Intent(getActivity(), eternal_GroupActivity.class);
                                    intent.putExtra("GROUP", group);
                                    getActivity().startActivity(intent);
                                }
                            });
                        } else {
                            Intent intent = new Intent(getActivity(), eternal_GroupActivity.class);
                            intent.putExtra("GROUP", group);
                            getActivity().startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), eternal_GroupActivity.class);
                        intent.putExtra("GROUP", group);
                        getActivity().startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), eternal_GroupActivity.class);
                    intent.putExtra("GROUP", group);
                    getActivity().startActivity(intent);
                }
            }
        });

        groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Local final copy captured by the menu handlers below, so they act on this row
                // and not on the group field.
                final Group group = groups.get(position);

                ViewGroup menuLayout = getView().findViewById(R.id.menu_layout);
                final Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
                // Slides the menu panel up while the overlay below is made visible.
                menuLayout.startAnimation(slideUp);

                ViewGroup menu = getView().findViewById(R.id.menu);
                menu.setVisibility(View.VISIBLE);

                // Set menu title
                TextView menuHeader = getView().findViewById(R.id.menu_header);
                menuHeader.setText(group.getName());

                // Handle menu list item selection
                final ListView menuList = getView().findViewById(R.id.menu_list);
                // Replaced on every long press, so the menu list always acts on the most recently
                // long-pressed group; positions other than 0, 1 and 2 do nothing.
                menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // Hidden directly, without the slide-down animation that
                                // moveMenuToBottom plays.
                                menu.setVisibility(View.GONE);

                                // Same ad gating as a row tap, sharing its counter.
                                eternal_AdIntAdsSD.adClick++;

                                if (MyApplication.isOnline(getActivity())) {
                                    if (MyApplication.allads == 1 && MyApplication.interstatus == 1) {

                                        if (eternal_AdIntAdsSD.adClick % Integer.parseInt(MyApplication.interid_constant) == 0) {
                                            eternal_AdIntAdsSD.getInstance().showInter(getActivity(), new eternal_AdIntAdsSD.MyCallbackAds() {
                                                @Override
                                                public void callbackCall() {

                                                    Intent intent = new Intent(getActivity(), eternal_GroupActivity.class);
                                                    intent.putExtra("GROUP", group);
                                                    getActivity().startActivity(intent);
                                                }
                                            });
                                        } else {
                                            Intent intent = new Intent(getActivity(), eternal_GroupActivity.class);
                                            intent.putExtra("GROUP", group);
                                            getActivity().startActivity(intent);
                                        }
                                    } else {
                                        Intent intent = new Intent(getActivity(), eternal_GroupActivity.class);
                                        intent.putExtra("GROUP", group);
                                        getActivity().startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent(getActivity(), eternal_GroupActivity.class);
                                    intent.putExtra("GROUP", group);
                                    getActivity().startActivity(intent);
                                }

                                break;
                            case 1:
                                menu.setVisibility(View.GONE);

                                new AlertDialog.Builder(getActivity())
                                        .setTitle(group.getName())
                                        .setMessage("Are you sure you want to delete this group?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Runs only after the user confirms with Yes; the
                                                // adapter is notified afterwards so the row
                                                // disappears.
                                                myApplication.removeGroup(group);
                                                groupListAdapter.notifyDataSetChanged();
                                                Toast.makeText(getActivity(), "Group " + group.getName() + " removed!", Toast.LENGTH_SHORT).show();
                                            }
                                        })
                                        .setNegativeButton("No", null)
                                        .show();

                                break;
                            case 2:
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                final View dialogView = inflater.inflate(R.layout.alert_box_layout, null);
                                final TextView txtDisplayRequest = dialogView.findViewById(R.id.header);
                                final EditText display = dialogView.findViewById(R.id.editBox);

                                // The current name is a hint, not text, so the box starts empty
                                // and a blank entry keeps the old name.
                                display.setHint(group.getName());
                                txtDisplayRequest.setText("Edit Name");

                                new AlertDialog.Builder(getActivity())
                                        .setView(dialogView)
                                        .setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (!display.getText().toString().trim().equals("")) {
                                                    // Changes the captured Group in place before
                                                    // updateGroup stores it, so the row shows the new
                                                    // name after notifyDataSetChanged.
                                                    group.setName(display.getText().toString().trim());
                                                    myApplication.updateGroup(group);
                                                    groupListAdapter.notifyDataSetChanged();

                                                    Toast.makeText(getActivity(), "Contact " + group.getName() + " updated!", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        })
                                        .setNegativeButton("Cancel", null)
                                        .show();

                                // Hides the menu right after the dialog is shown; the dialog stays
                                // on screen and its buttons still work.
                                menu.setVisibility(View.GONE);

                                break;
                        }
                    }
                });

                return true;
            }
        });
    }

    public void setUpMenuListView() {
        // Setup the adapter
        menuListView = getView().findViewById(R.id.menu_list);
        // Menu rows come from R.array.menu_group, and their order must match the positions handled
        // in the long-press listener: 0 opens, 1 deletes, 2 renames.
        menuListAdapter = new ArrayAdapter(getActivity(), R.layout.menu_item_layout, getResources().getStringArray(R.array.menu_group));
        menuListView.setAdapter(menuListAdapter);

        // Handles the click on the background, which will dismiss the menu.
        menu = getView().findViewById(R.id.menu);
        // A tap on the overlay outside the menu items dismisses it with the slide-down animation.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveMenuToBottom();
            }
        });
    }

    /**
     * Hides the overlay only in onAnimationEnd, so the slide-down plays fully before the menu
     * disappears.
     */
    public void moveMenuToBottom() {
        Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);

        ViewGroup menuLayout = getView().findViewById(R.id.menu_layout);
        menuLayout.startAnimation(slideDown);

        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                menu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no items of its own; only the superclass call runs.
        super.onCreateOptionsMenu(menu, inflater);
    }
}
