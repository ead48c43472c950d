/*
 * Checks three things about the application's stored data. Contacts, groups and memberships
 * written through the application object must be read back by a second application built on the
 * same base context. Removing a contact or a group must drop its membership rows. A version 1
 * database holding only a contacts table must be upgraded with its rows kept.
 */
package com.talteno.whatshide;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.talteno.whatshide.ads.MyApplication;
import com.talteno.whatshide.dbhelpers.DBHelper;
import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.entities.Group;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;

public class StoredDataTest extends AppTest {

    private MyApplication restart() {
        MyApplication restarted = new MyApplication();
        // attachBaseContext is protected in ContextWrapper, so reflection is used to give the new
        // object the running app's base context, and with it the same database, before onCreate.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, restarted, "attachBaseContext",
                ClassParameter.from(Context.class, app.getBaseContext()));
        restarted.onCreate();
        return restarted;
    }

    /**
     * Takes whichever group app.groups lists first; each test here makes Family that group.
     */
    private Group family(MyApplication application) {
        application.listGroups();
        Group family = application.groups.get(0);
        application.listContactsInGroup(family);
        return family;
    }

    @Test
    public void contactsGroupsAndMembersSurviveARestart() {
        // The expected order after restart (the 9198765 number, then "bilal Khan", then the 55
        // number) puts the lower-case b between A and C, so contacts are expected ordered by name
        // without regard to case.
        store("bilal Khan", "919811122334", "Asha Verma", "919876543210", "Carlos Mendes", "5511912345678");
        int id = app.insertGroup(new Group(0, "Family"));
        app.insertRelations(new ArrayList<>(Arrays.asList(app.contacts.get(2), app.contacts.get(1))), id);

        MyApplication restarted = restart();
        // The expected contacts carry null names, so this comparison relies on Contact equality
        // ignoring the name; the next assertion checks a name on its own.
        assertEquals(Arrays.asList(new Contact("919876543210", null), new Contact("919811122334", null),
                new Contact("5511912345678", null)), restarted.contacts);
        assertEquals("bilal Khan", restarted.contacts.get(1).getName());
        Group family = family(restarted);
        assertEquals("Family", family.getName());
        assertEquals(2, family.getMembersCount());
        assertEquals("bilal Khan", family.getMembers().get(0).getName());
    }

    @Test
    public void removingAContactOrAGroupRemovesItsMemberships() {
        store("Asha Verma", "919876543210", "Bilal Khan", "919811122334");
        app.insertRelations(new ArrayList<>(app.contacts), app.insertGroup(new Group(0, "Family")));
        app.insertRelations(new ArrayList<>(app.contacts), app.insertGroup(new Group(0, "Work")));
        app.removeContact(app.contacts.get(0));
        assertEquals(Arrays.asList(new Contact("919811122334", null)), family(app).getMembers());
        // Counts: two contacts in two groups give 4 relations, removing a contact leaves 2, and
        // removing one group leaves 1.
        app.removeGroup(app.groups.get(0));
        SQLiteDatabase db = new DBHelper(app).getReadableDatabase();
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, DBHelper.TABLE_RELATION));
    }

    @Test
    public void versionOneDatabaseIsUpgradedWithItsContactsKept() {
        // Drops the database the running app created, so the hand-made version 1 file replaces it.
        app.deleteDatabase(DBHelper.DATABASE_NAME);
        SQLiteDatabase old = app.openOrCreateDatabase(DBHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE contacts(number VARCHAR2(100) PRIMARY KEY, name VARCHAR2(100))");
        old.execSQL("INSERT INTO contacts VALUES ('919876543210', 'Asha Verma')");
        // Marking the file as version 1 makes DBHelper treat it as older on the next open, so its
        // upgrade path runs during restart.
        old.setVersion(1);
        old.close();

        MyApplication restarted = restart();
        assertEquals("Asha Verma", restarted.contacts.get(0).getName());
        // Creating a group and relating a contact succeeds only if the upgrade added the group and
        // relation tables beside the kept contacts.
        restarted.insertRelations(new ArrayList<>(restarted.contacts), restarted.insertGroup(new Group(0, "Family")));
        assertEquals(1, family(restarted).getMembersCount());
    }
}
