/*
 * Holds a group's id, name, member list and a separately stored member count, and is Serializable
 * so it can be passed between screens.
 */
package com.talteno.whatshide.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of contacts. It travels between screens as an intent extra.
 */
public class Group implements Serializable {

    private int id;
    private String name;
    private ArrayList<Contact> members = new ArrayList<>();
    /**
     * Not derived from members: it keeps whatever setMembersCount was given, so it can differ from
     * members.size().
     */
    private int membersCount;

    public Group() {
    }

    public Group(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Contact> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<Contact> members) {
        this.members = members;
    }

    public int getMembersCount() {
        return membersCount;
    }

    public void setMembersCount(int membersCount) {
        this.membersCount = membersCount;
    }
}
