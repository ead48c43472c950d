package com.talteno.whatshide.ads;

import android.app.Application;
import android.content.Context;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talteno.whatshide.dbhelpers.DBHelper;
import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.entities.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The app's shared data over DBHelper and its ad settings. The contact and group lists are held
 * by the adapters, so they are changed in place and never replaced.
 */
public class MyApplication extends Application {

    // Ad settings read by every screen: 1 turns a kind of ad on.
    public static int allads = 1, bannerstatus = 1, interstatus = 1, nativestatus = 1;
    public static String bannereids = "banner-unit";
    // An interstitial shows on every Nth counted open, N being this number.
    public static String interid_constant = "3";

    public static final int GROUP_LIMIT = 10;

    public ArrayList<Contact> contacts = new ArrayList<>();
    public ArrayList<Group> groups = new ArrayList<>();
    private Contact selectedContact;
    private DBHelper dbHelper;

    private static final Comparator<Contact> BY_NAME = new Comparator<Contact>() {
        @Override
        public int compare(Contact c, Contact c1) {
            return c.getName().compareToIgnoreCase(c1.getName());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new DBHelper(this);
        dbHelper.listContacts(contacts);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public Contact getSelectedContact() {
        return selectedContact;
    }

    public void setSelectedContact(Contact contact) {
        selectedContact = contact;
    }

    // Returns -1 when the number is already stored, else the contact's index in the name order.
    public int insertContact(Contact contact) {
        if (dbHelper.insertContact(contact) == -1)
            return -1;
        int index = 0;
        while (index < contacts.size() && BY_NAME.compare(contacts.get(index), contact) <= 0)
            index++;
        contacts.add(index, contact);
        return index;
    }

    public void removeContact(Contact contact) {
        dbHelper.deleteContact(contact);
        contacts.remove(contact);
    }

    // Stores the new name and returns the contact's index once the list is sorted again.
    public int updateContact(Contact contact) {
        dbHelper.updateContact(contact);
        Collections.sort(contacts, BY_NAME);
        return contacts.indexOf(contact);
    }

    public void listGroups() {
        groups.clear();
        dbHelper.listGroups(groups);
    }

    // Returns -2 at the group limit, -1 for a name already used, else the new group's id.
    public int insertGroup(Group group) {
        if (groups.size() >= GROUP_LIMIT)
            return -2;
        long id = dbHelper.insertGroup(group);
        if (id == -1)
            return -1;
        listGroups();
        return (int) id;
    }

    public void removeGroup(Group group) {
        dbHelper.deleteGroup(group);
        listGroups();
    }

    public void updateGroup(Group group) {
        try {
            dbHelper.updateGroup(group);
        } catch (SQLException e) {
            // A name that another group has is refused by UNIQUE; the stored name stays.
        }
        listGroups();
    }

    public void listContactsInGroup(Group group) {
        dbHelper.listContactsInGroup(group, contacts);
    }

    public void insertRelations(ArrayList<Contact> members, int gid) {
        dbHelper.insertRelations(members, gid);
    }

    public void deleteRelations(ArrayList<Contact> members, int gid) {
        dbHelper.deleteRelations(members, gid);
    }
}
