package com.talmelix.b_d.perfectblacklist.Readers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reads every phone number of the phone's contacts into User entries, ordered by name.
 * contentResolver is transient, as in CallLogReader.
 */
public class ContactsReader implements Reader, Serializable {

    transient ContentResolver contentResolver;

    public ContactsReader(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public ArrayList<User> readAll() {
        ArrayList<User> users = new ArrayList<User>();
        Cursor cur = contentResolver.query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME + " ASC");

        while (cur.moveToNext()) {
            String name = cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME));
            String number = cur.getString(cur.getColumnIndex(Phone.NUMBER));
            // A missing name or number becomes "", as in CallLogReader.
            if(name==null)name="";
            if(number==null)number="";
            users.add(new User(name, number));
        }
        cur.close();

        return users;
    }

    @Override
    public ArrayList<User> readWithSearch(String name) {
        return null;
    }

    @Override
    public ArrayList<User> readWithSearch(String name, String number) {
        return null;
    }
}
