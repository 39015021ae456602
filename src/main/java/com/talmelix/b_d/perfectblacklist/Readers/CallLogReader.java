/*
 * Reads the device call log, newest call first, into a list of User objects holding each caller's
 * name and number, and merges back-to-back entries from the same caller into one. For example,
 * calls from A, A, B, A come out as A, B, A. It serves the Reader interface through readAll, which
 * runs getCallLog.
 */
package com.talmelix.b_d.perfectblacklist.Readers;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;

import java.io.Serializable;
import java.util.ArrayList;

public class CallLogReader implements LoaderManager.LoaderCallbacks<Cursor>,Reader,Serializable {

    /**
     * Marked transient, so it is left out of serialization and a deserialized reader holds null
     * here.
     */
    transient ContentResolver contentResolver;
    /**
     * getCallLog appends to this list and returns the same list object.
     */
    ArrayList<User>logUsers;
    public CallLogReader(ContentResolver contentResolver) {
        this.contentResolver=contentResolver;
        logUsers=new ArrayList<User>();

    }

    public ArrayList<User> getCallLog() {

        String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
        Cursor cur = contentResolver.query(CallLog.Calls.CONTENT_URI,
                null, null, null, strOrder);

        // These start empty, so the first row is compared against empty strings. A leading row
        // with no name and no number therefore matches and is not added.
        String prevName="";
        String prevNumber="";

        while(cur.moveToNext()){
            String callerPhoneNumber = cur.getString(cur
                    .getColumnIndex(CallLog.Calls.NUMBER));

            String callerName= cur.getString(cur
                    .getColumnIndex(CallLog.Calls.CACHED_NAME));

            // Null columns become empty strings so that equals never receives null and a missing
            // name compares like an empty one.
            if(callerName==null)callerName="";
            if(callerPhoneNumber==null)callerPhoneNumber="";

            // skip consecutive entries from the same caller
            if(!prevName.equals(callerName)||!prevNumber.equals(callerPhoneNumber))
            {

                logUsers.add(new User(callerName,callerPhoneNumber));

                prevName=callerName;
                prevNumber=callerPhoneNumber;
            }
        }
        cur.close();

        return logUsers;

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public ArrayList<User> readAll() {
        return getCallLog();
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
