/*
 * Keeps contacts, named groups and their memberships in a local SQLite database of three tables,
 * where each relation row pairs a contact number with a group id. The writer methods return the
 * raw insert, update or delete result. The list methods fill lists passed in by the caller from
 * queries sorted by name without regard to case. listContactsInGroup needs a full contact list,
 * such as one filled by listContacts, because it resolves each member number to an object from
 * that list. onOpen switches foreign keys on, so deleting a contact or group also removes its
 * relation rows through ON DELETE CASCADE.
 */
package com.talteno.whatshide.dbhelpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talteno.whatshide.entities.Contact;
import com.talteno.whatshide.entities.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DBHelper extends SQLiteOpenHelper {

    public final static String DATABASE_NAME = "cmfw";

    //database tables
    public final static String TABLE_CONTACTS = "contacts";
    public final static String TABLE_GROUPS = "groups";
    public final static String TABLE_RELATION = "relation";  //it stores the group id and contact number


    //contacts table fields
    public final static String CONTACTS_FIELD_NUMBER = "number";

    //groups table fields
    public final static String GROUPS_FIELD_ID = "id";
    public final static String GROUPS_FIELD_NAME = "name";

    //relation table fields
    public final static String RELATION_FIELD_CID = "cid";
    public final static String RELATION_FIELD_GID = "gid";



    // UNIVERSAL FIELD
    public final static String CONTACTS_FIELD_NAME = "name";


    /**
     * Contact number is the primary key, so inserting a second contact with the same number fails
     * and insert returns -1.
     */
    private final String CREATE_TABLE_CONTACTS = "CREATE TABLE "+TABLE_CONTACTS+"("+CONTACTS_FIELD_NUMBER+" VARCHAR2(100) PRIMARY KEY, "+CONTACTS_FIELD_NAME+" VARCHAR2(100) " +" )";
    /**
     * Group names are UNIQUE, which is what makes insertGroup return -1 for a name already stored.
     */
    private final String CREATE_TABLE_GROUPS = "CREATE TABLE "+TABLE_GROUPS+"("+GROUPS_FIELD_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+GROUPS_FIELD_NAME+" VARCHAR2(20) UNIQUE)";


    //cid -> contact number(primary key) and gid -> group id(auto IncrementedId), fk(cid) -> contact(number), fk(gid) -> group(id)
    private final String CREATE_TABLE_RELATION = "CREATE TABLE "+ TABLE_RELATION+"("+RELATION_FIELD_CID+" VARCHAR2(100), "+RELATION_FIELD_GID+" INTEGER , PRIMARY KEY("+RELATION_FIELD_CID+","+RELATION_FIELD_GID+")," +
            "FOREIGN KEY("+RELATION_FIELD_CID+") REFERENCES "+TABLE_CONTACTS+"("+CONTACTS_FIELD_NUMBER+") ON DELETE CASCADE " +
            "FOREIGN KEY("+RELATION_FIELD_GID+") REFERENCES "+TABLE_GROUPS+"("+GROUPS_FIELD_ID+") ON DELETE CASCADE )";
    public DBHelper(Context context) {
        // Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and
        // onUpgrade switches on the new version.
        super(context, DATABASE_NAME, null, 2);//version of database
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {  //in first run
        Log.i("TAG","Table created");
        sqLiteDatabase.execSQL(CREATE_TABLE_CONTACTS);
        sqLiteDatabase.execSQL(CREATE_TABLE_GROUPS);
        sqLiteDatabase.execSQL(CREATE_TABLE_RELATION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {//after creation
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys = ON");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {//when version of database changes

        // Only the target version is checked, so an upgrade to 2 creates the groups and relation
        // tables while the contacts table and its rows are kept.
        switch (newVersion){
            case 2:
                sqLiteDatabase.execSQL(CREATE_TABLE_GROUPS);
                sqLiteDatabase.execSQL(CREATE_TABLE_RELATION);
        }
    }




    //CONTACTS - ROW OPERATIONS
    //returns row id if successfully inserted else -1
    public long insertContact(Contact c) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CONTACTS_FIELD_NUMBER, c.getNumber());
        cv.put(CONTACTS_FIELD_NAME, c.getName());
        // Returns the new row id, or -1 when the number already exists or the insert fails.
        return db.insert(TABLE_CONTACTS, null, cv);
    }



    //view
    public ArrayList<Contact> listContacts(ArrayList<Contact> contacts) {

        SQLiteDatabase db = getWritableDatabase();
        // upper() makes the sort ignore case, e.g. 'bob' comes before 'Carl'.
        Cursor c = db.rawQuery("SELECT * from " + TABLE_CONTACTS+" ORDER BY upper("+ CONTACTS_FIELD_NAME+") ASC", null);
        try {
            if (c.moveToFirst()) {
                do {
                    contacts.add(new Contact(c.getString(c.getColumnIndex(CONTACTS_FIELD_NUMBER)), c.getString(c.getColumnIndex(CONTACTS_FIELD_NAME))));
                } while (c.moveToNext());
                Log.i("POOJA", contacts.size() + " Contacts retrieved");
            }
            // The connection is closed after a successful read; the next getWritableDatabase call
            // opens it again.
            c.close();
            db.close();
            return contacts;
        } catch (Throwable x) {
            // On any failure the cursor is closed and the rows added so far are still returned.
            c.close();
        }
        return contacts;
    }



    //delete
    //returns number of rows deleted
    public long deleteContact(Contact c) {
        SQLiteDatabase db = getWritableDatabase();
        // Through the cascade this also removes the contact from every group it belongs to.
        return db.delete(TABLE_CONTACTS, CONTACTS_FIELD_NUMBER+" = ?", new String[]{c.getNumber()});
    }


    //update
    //returns number of rows updated
    public long updateContact(Contact c) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CONTACTS_FIELD_NAME, c.getName());
        // Only the name is written; the number is the key used to find the row, so a number cannot
        // be changed here.
        return db.update(TABLE_CONTACTS, cv,CONTACTS_FIELD_NUMBER+" = ?", new String[]{c.getNumber()});
    }
    ///////////////////////////////////////////////////////////////////////////////////////



    //GROUPS - ROW OPERATIONS
    //group names are unique : so, only name is required and id is auto incremented
    //returns -1(if already exists) or new id of new group is created
    public long insertGroup(Group g){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(GROUPS_FIELD_NAME, g.getName());
        // The id is left out so SQLite assigns the next AUTOINCREMENT value.
        return db.insert(TABLE_GROUPS, null, cv);
    }





        public ArrayList<Group> listGroups(ArrayList<Group> groups){

            SQLiteDatabase db = getWritableDatabase();
            //left join so that groups without members are listed too
            Cursor c = db.rawQuery("SELECT "+GROUPS_FIELD_ID+","+GROUPS_FIELD_NAME+",count("+RELATION_FIELD_CID+") AS count "+" FROM "+TABLE_GROUPS+
                                                                                            " LEFT JOIN "+TABLE_RELATION+" ON "+GROUPS_FIELD_ID+" = "+RELATION_FIELD_GID +
                                                                                            " GROUP BY "+GROUPS_FIELD_ID+" ORDER BY upper("+GROUPS_FIELD_NAME+")",null);

            try {
                if (c.moveToFirst()) {
                    do {
                        Group g = new Group(c.getInt(c.getColumnIndex(GROUPS_FIELD_ID)), c.getString(c.getColumnIndex(GROUPS_FIELD_NAME)));
                        // count(cid) counts only non-null cids, so a group with no members gets 0
                        // from the left join rather than 1.
                        g.setMembersCount(c.getInt(c.getColumnIndex("count")));
                        groups.add(g);
                        Log.d("POOJA", g.toString());
                    } while (c.moveToNext());
                    Log.i("POOJA", groups.size() + " Groups retrieved");
                }
                c.close();
                db.close();
                return groups;
            } catch (Throwable x) {
                c.close();
            }
            return groups;

    }

    //delete
    //returns number of rows deleted
    public long deleteGroup(Group g) {
        SQLiteDatabase db = getWritableDatabase();

        // The cascade removes this group's relation rows, while the contacts themselves stay.
        return db.delete(TABLE_GROUPS, GROUPS_FIELD_ID+" = "+g.getId() , null);
    }


    //update
    //returns number of rows updated
    public long updateGroup(Group g) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(GROUPS_FIELD_NAME, g.getName());
        return db.update(TABLE_GROUPS, cv,GROUPS_FIELD_ID+" = "+g.getId(), null);
    }


    //////////////////////////////////////////





    //helper
    //put members of g into g
    //give list of all contact
    //give group g
    public void listContactsInGroup(Group g,ArrayList<Contact> contacts){

        // Selects every relation row of the group; only the cid column is read below.
        String SQL_GET_CIDS = "SELECT  * " +" FROM " + TABLE_RELATION+" WHERE "+RELATION_FIELD_GID+" = "+g.getId();

        SQLiteDatabase db=getWritableDatabase();


        Cursor cursor = db.rawQuery(SQL_GET_CIDS,null);

        // The group's own list is emptied and refilled in place, so anything holding that list
        // sees the new members.
        ArrayList<Contact> members = g.getMembers();//current members list, refilled below
        members.clear();//remove all

        try {
            if (cursor.moveToFirst()) {
                do{
                    Contact from_list = new Contact();
                    from_list.setNumber(cursor.getString(cursor.getColumnIndex(RELATION_FIELD_CID)));
                    // indexOf finds the entry that Contact's equals matches against a stub holding
                    // only the number; if none matches, indexOf gives -1, get throws, and the
                    // catch below leaves members partly filled.
                    Contact inserting = contacts.get(contacts.indexOf(from_list));//look up the full contact object having name
                    members.add(inserting);
                }while (cursor.moveToNext());
            }
            cursor.close();

            // Members are ordered by name ignoring case, like the order listContacts uses.
            Collections.sort(members, new Comparator<Contact>() {
                @Override
                public int compare(Contact c, Contact c1) {
                    return c.getName().compareToIgnoreCase(c1.getName());

                }
            });
            g.setMembers(members);//set with actual objects
            db.close();

        }catch (Throwable t){
            cursor.close();
        }
    }


    //ADDING OR DELETING MEMBERS


    //always returns 1
    public long insertRelations(ArrayList<Contact> contacts, long gId){
        SQLiteDatabase db = getWritableDatabase();
        // One ContentValues is reused and both keys are overwritten on each pass; a row that
        // breaks the primary key or a foreign key fails on its own and the loop goes on.
        ContentValues cv = new ContentValues();
        for(Contact c : contacts){
            cv.put(RELATION_FIELD_CID, c.getNumber());
            cv.put(RELATION_FIELD_GID, gId);
            db.insert(TABLE_RELATION, null, cv);
        }
        return 1;
    }



    //removes a single member from a group
    public long deleteRelation(Contact c, long gId){

        SQLiteDatabase db = getWritableDatabase();
        // The group id is written into the clause while the number is bound as an argument, and a
        // row is deleted only when both match.
        return db.delete(TABLE_RELATION, RELATION_FIELD_GID+" = "+gId+" AND "+RELATION_FIELD_CID+" = ?", new String[]{c.getNumber()});
    }

    public long deleteRelations(ArrayList<Contact> contacts, long gId){//contact numbers are stored as strings, so they are bound as arguments
        SQLiteDatabase db = getWritableDatabase();

        //placeholders for IN clause
        String values = "";
        String[] args = new String[contacts.size()];
        // Builds one placeholder per contact in the same order as args, e.g. three contacts give
        // '?, ?, ?'.
        for(int i=0;i<contacts.size();i++){
            Contact c = contacts.get(i);
            args[i] = c.getNumber();
            if(i<contacts.size()-1)
                values = values + "?, ";
            else
                values = values + "?";
        }

        String whereClause = RELATION_FIELD_GID+" = "+gId+" AND "+RELATION_FIELD_CID+" IN ("+values+")";

        return db.delete(TABLE_RELATION, whereClause, args);
    }



    /////////////////////////////////////////////////////////////////////
}
