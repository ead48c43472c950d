package com.talteno.whatshide.entities;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A listed contact: its number (country code, no '+') and name. Contacts are equal when their
 * numbers are, so a Contact holding only a number finds the full one in a list.
 */
public class Contact implements Serializable {

    private String number;
    private String name;
    private transient Bitmap image;
    private boolean exist;

    public Contact() {
    }

    public Contact(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Contact && String.valueOf(number).equals(String.valueOf(((Contact) o).number));
    }

    @Override
    public int hashCode() {
        return String.valueOf(number).hashCode();
    }
}
