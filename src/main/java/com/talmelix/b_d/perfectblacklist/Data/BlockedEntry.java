/*
 * Models one blocked phone number with its display name, editable flag, creation timestamp, action
 * code, random UUID and the ActivePeriod in which blocking applies. The four constructors chain
 * down to the three-argument one, so every entry gets a fresh id, the current time, an all-week
 * 00:00 to 23:59 period and the end-call action. Numbers pass through processNumber both on
 * construction and in setNumber. Entries order by name, then number, and the catalogue relies on
 * this ordering when it sorts.
 */
package com.talmelix.b_d.perfectblacklist.Data;

import com.talmelix.b_d.perfectblacklist.Actions.RunnableAction;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;

/**
 * A class which defines a blocked entry. It has a name, a number and an active period.
 * */

public class BlockedEntry implements Serializable, Comparable<BlockedEntry>{

    //name of the blocked number
    private String name;
    /**
     * Stored with hyphens removed; see processNumber.
     */
    private String number;

    //if true, the entry can be edited
    private boolean editable = true;
    //when was this added
    private Calendar timeAdded ;

    //action to take for this entry
    private int action;

    /**
     * Assigned once in the constructor and never changed, so it still identifies the entry after
     * its name or number is edited.
     */
    private UUID id;

    //defines if we should block this in a specific time period
    private ActivePeriod activePeriod;

    public BlockedEntry(String name, String number, boolean editable){
        this.id = UUID.randomUUID();
        timeAdded = Calendar.getInstance();
        this.number =  processNumber(number);
        this.name = name;
        this.editable = editable;
        activePeriod = new ActivePeriod();
        this.action = RunnableAction.END_CALL_ACTION;
    }

    public BlockedEntry(String number)
    {
        // An empty name is used, and the entry is editable through the two-argument constructor.
        this("", number);
    }

    public BlockedEntry(String name, String number)
    {
        this(name, number, true);
    }

    public BlockedEntry()
    {
        this("");
    }

    /**
     * Strips every hyphen and keeps all other characters, so "555-123-4567" becomes "5551234567";
     * null stays null rather than throwing.
     */
    private  String processNumber(String number){
        return number==null ? null : number.replaceAll("-", "");
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = processNumber(number);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public ActivePeriod getActivePeriod() {
        return activePeriod;
    }

    public void setActivePeriod(ActivePeriod activePeriod) {
        this.activePeriod = activePeriod;
    }


    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getTimeAdded() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss a");
        return sdf.format(timeAdded.getTime());
    }

    public String getDateAdded() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd:MMMM:yyyy");
        return sdf.format(timeAdded.getTime());
    }

    public String getDateTimeAdded() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(timeAdded.getTime());
    }


    @Override

    public int compareTo(BlockedEntry other) {
        // Orders by name first and breaks ties by number, so two entries named "Bob" sort by their
        // numbers; both fields must be non-null on each side for this to run.
        int ret = this.name.compareTo(other.getName());
        if(ret == 0)
            ret = this.number.compareTo(other.getNumber());
        return ret;
    }

    @Override
    public String toString() {
        return "BlockedEntry{" +
                "name='" + name + '\'' +
                ", number='" + number + '\'' +
                ", editable=" + editable +
                ", activePeriod=" + activePeriod +
                ", timeAdded=" + getDateTimeAdded() +
                ", action=" + action +
                '}';
    }
}
