/*
 * Holds the call log as a single in-memory list of LogUser records, loaded once when getCatalogue
 * first builds the instance. Unlike the blacklist, every add, remove or clear immediately writes
 * the whole list back to FILE_NAME. New callers are inserted at the front, while loading sorts the
 * list by LogUser's natural ordering.
 */
package com.talmelix.b_d.perfectblacklist.Data;

import android.content.Context;

import com.talmelix.b_d.perfectblacklist.Readers.LogUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class CallsLogCatalogue {

    public static final String FILE_NAME = "CallsLogCatalogue";
    private static CallsLogCatalogue callsLogCatalogue;
    private ArrayList<LogUser> callers;
    private Context context;

    private CallsLogCatalogue(Context context){
        this.context = context;
        callers = loadCatalogue();
    }

    /**
     * The first call fixes the Context used for all later file access; contexts passed afterwards
     * are ignored.
     */
    public static CallsLogCatalogue getCatalogue(Context context){
        if(callsLogCatalogue == null)
            callsLogCatalogue = new CallsLogCatalogue(context);
        return callsLogCatalogue;
    }

    public void addCaller(LogUser newUser){
        // Index 0 puts the newest caller first, and no sort happens here.
        callers.add(0,newUser);
        saveCatalogue();
    }

    public void removeCaller(LogUser caller){
        if(caller!=null) {
            // Removing a caller that is not in the list changes nothing, but the list is still
            // saved.
            callers.remove(caller);
            saveCatalogue();
        }
    }

    public void clearAll(){
        callers.clear();
        saveCatalogue();
    }

    public ArrayList<LogUser> getCallers() {
        return callers;
    }



    public void saveCatalogue(){
        try {
            FilesManager.writeObject(context, FILE_NAME, callers);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<LogUser> loadCatalogue(){
        ArrayList<LogUser> ret = new ArrayList<>();
        try {
            ret = (ArrayList<LogUser>) FilesManager.readObject(context, FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // A null read result is replaced with an empty list, so callers never receive null.
        if(ret==null)
            ret = new ArrayList<>();
        Collections.sort(ret);
        return ret;
    }
}
