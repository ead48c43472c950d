/*
 * Exercises groups across the groups tab, the group screen and the contact chooser, checking both
 * the views and the application's stored lists. Helpers find the groups tab through the tabs
 * activity's fragment and render its rows as "name count;" text. They create a group with the add
 * button followed by a confirm, and seed a group with members straight into storage. Any test that
 * calls tab, rows or create must assign tabs first, because those helpers read that field.
 */
package com.talteno.whatshide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talteno.whatshide.activities.eternal_ChooseContactsActivity;
import com.talteno.whatshide.activities.eternal_GroupActivity;
import com.talteno.whatshide.activities.eternal_TabsActivity;
import com.talteno.whatshide.ads.MyApplication;
import com.talteno.whatshide.dbhelpers.DBHelper;
import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.entities.Group;
import com.talteno.whatshide.fragments.eternal_GroupFragment;
import com.talteno.whatshide.helper.Helper;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupsTest extends AppTest {

    /**
     * Read by tab, so it stays null, and those helpers fail, until a test assigns it.
     */
    private eternal_TabsActivity tabs;

    private View tab(int id) {
        return fragment(tabs, eternal_GroupFragment.class).getView().findViewById(id);
    }

    /**
     * Example: one empty group named Family yields "Family 0 Members;". getView is given no
     * recycled view, so each row is built fresh from the adapter.
     */
    private String rows() {
        ListView list = (ListView) tab(R.id.groupList);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.groupName)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.memberCount)).getText()).append(';');
        }
        return rows.toString();
    }

    /**
     * Opens the add prompt from the tab's add button and answers it with the given name through
     * the shared confirm helper.
     */
    private void create(String name) throws InterruptedException {
        tab(R.id.add).performClick();
        confirm(name);
    }

    /**
     * The id returned by insertGroup becomes the new Group's id; the Group with id 0 is only the
     * insert argument. listContactsInGroup follows so that getMembers on the result reflects the
     * stored relations, as the screens under test read it.
     */
    private Group group(String name, Contact... members) {
        Group group = new Group(app.insertGroup(new Group(0, name)), name);
        app.insertRelations(new ArrayList<>(Arrays.asList(members)), group.getId());
        app.listContactsInGroup(group);
        return group;
    }

    @Test
    public void createListsTheGroupAndRefusesBlankDuplicateAndTheEleventh() throws Exception {
        tabs = launchTabs();
        create("Family");
        assertEquals("Family 0 Members;", rows());
        // A blank name is expected to add no row; the row check after the duplicate covers both
        // refused names.
        create("   ");
        create("Family");
        assertEquals("Group name should be unique", toast());
        assertEquals("Family 0 Members;", rows());
        // Starts at 2 because Family is already the first group, so the loop fills the list to
        // exactly GROUP_LIMIT; the next create is the one over the limit.
        for (int i = 2; i <= MyApplication.GROUP_LIMIT; i++)
            create("Group " + i);
        create("One too many");
        assertEquals("Group limit reached", toast());
        assertEquals(MyApplication.GROUP_LIMIT, ((ListView) tab(R.id.groupList)).getAdapter().getCount());
    }

    @Test
    public void tapAndLongPressOpenDeleteAndRename() throws Exception {
        store("Asha Verma", "919876543210");
        group("Family", app.contacts.get(0));
        group("Work");
        tabs = launchTabs();
        // Both views come from the groups tab; the long-press helper is given the popup menu list
        // to choose from.
        ListView list = (ListView) tab(R.id.groupList), menu = (ListView) tab(R.id.menu_list);
        list.performItemClick(null, 0, 0);
        Intent open = nextStarted(tabs);
        assertEquals(eternal_GroupActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Family", ((Group) open.getSerializableExtra("GROUP")).getName());
        // Menu entry 0 opens the chosen group, as the Work assertion shows; below, entry 2 renames
        // and entry 1 deletes.
        longPress(list, 1, 0, menu);
        assertEquals("Work", ((Group) nextStarted(tabs).getSerializableExtra("GROUP")).getName());

        longPress(list, 0, 2, menu);
        // Renaming to the existing name Work is expected to leave the rows unchanged.
        confirm("Work");
        assertEquals("Family 1 Members;Work 0 Members;", rows());
        longPress(list, 0, 2, menu);
        confirm("Friends");
        assertEquals("Friends 1 Members;Work 0 Members;", rows());

        longPress(list, 0, 1, menu);
        // The delete prompt is confirmed with no name.
        confirm(null);
        assertEquals("Work 0 Members;", rows());
        // Deleting the only group that had a member also leaves the relation table empty.
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(new DBHelper(app).getReadableDatabase(), DBHelper.TABLE_RELATION));
    }

    @Test
    public void groupScreenListsMembersAddsRemovesAndHidesOnlyThem() throws Exception {
        // Only the first two stored numbers go into the phone book; the third stays outside it.
        addToPhoneBook("Asha Verma", "+91 98765 43210");
        addToPhoneBook("Bilal Khan", "+91 98111 22334");
        store("Asha Verma", "919876543210", "Bilal Khan", "919811122334", "Carlos Mendes", "5511912345678");
        tabs = launchTabs();
        Group family = group("Family", app.contacts.get(0), app.contacts.get(2));
        eternal_GroupActivity screen = launch(eternal_GroupActivity.class, new Intent().putExtra("GROUP", family));
        ListView members = screen.findViewById(R.id.contactList);
        assertEquals("Asha Verma;Carlos Mendes;", names(members));

        // Hide all is expected to touch members only: a member's number stops existing per
        // Helper.isExisting while a non-member's stays, and restore brings the member's number
        // back.
        screen.findViewById(R.id.hide_all).performClick();
        settle();
        assertFalse(Helper.isExisting(app, "919876543210"));
        assertTrue(Helper.isExisting(app, "919811122334"));
        screen.findViewById(R.id.restore_all).performClick();
        settle();
        assertTrue(Helper.isExisting(app, "919876543210"));

        chooseMenu(screen, "Add");
        assertEquals(eternal_ChooseContactsActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

        // Checking an item starts the list's choice action mode. Finishing it clears the choice,
        // so the second check leaves only row 1 selected. AbsListView keeps the mode and its
        // callback in private fields, hence the reflection. The callback is called directly, as a
        // tap on the remove action would.
        members.setItemChecked(0, true);
        ((ActionMode) ReflectionHelpers.getField(members, "mChoiceActionMode")).finish();
        members.setItemChecked(1, true);
        ActionMode mode = ReflectionHelpers.getField(members, "mChoiceActionMode");
        MenuItem remove = mode.getMenu().findItem(R.id.remove_participant);
        ((AbsListView.MultiChoiceModeListener) ReflectionHelpers.getField(members, "mMultiChoiceModeCallback")).onActionItemClicked(mode, remove);
        settle();
        assertEquals("Asha Verma;", names(members));

        // Relating every stored contact to the group leaves nobody to add, so Add is expected only
        // to toast.
        app.insertRelations(new ArrayList<>(app.contacts), family.getId());
        app.listContactsInGroup(family);
        chooseMenu(screen, "Add");
        assertEquals("No contacts left to add", toast());
    }

    @Test
    public void chooseScreenOffersNonMembersCountsTheSelectionAndStoresIt() throws Exception {
        store("Asha Verma", "919876543210", "Bilal Khan", "919811122334", "Carlos Mendes", "5511912345678");
        Group family = group("Family", app.contacts.get(0));
        eternal_ChooseContactsActivity screen = launch(eternal_ChooseContactsActivity.class, new Intent().putExtra("GROUP", family));
        ListView list = screen.findViewById(R.id.contactList);
        // The chooser is expected to list only the contacts outside the group, here stored
        // contacts 1 and 2.
        assertEquals("Bilal Khan;Carlos Mendes;", names(list));
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        assertEquals("2 Selected", screen.getSupportActionBar().getTitle());
        // A tap toggles a row: rows 0 and 1 give 2 selected, and a second tap on row 0 drops it to
        // 1.
        list.performItemClick(null, 0, 0);
        assertEquals("1 Selected", screen.getSupportActionBar().getTitle());

        chooseMenu(screen, "Done");
        assertTrue(screen.isFinishing());
        // Only chooser row 1, stored contact 2, stayed selected, so Done stores it beside the
        // existing member, contact 0.
        app.listContactsInGroup(family);
        assertEquals(Arrays.asList(app.contacts.get(0), app.contacts.get(2)), family.getMembers());
        // The group list is reloaded so the stored count of 2 is read, not the one held since the
        // group was made.
        app.listGroups();
        assertEquals(2, app.groups.get(0).getMembersCount());
    }
}
