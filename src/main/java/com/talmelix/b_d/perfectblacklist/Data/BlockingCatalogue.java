/*
 * Keeps the single in-memory blacklist of BlockedEntry objects. The list is loaded from FILE_NAME
 * when getCatalogue first builds the instance. It is re-sorted by name, then number, after each
 * add, remove or update. Lookups go by list index, by UUID or by phone number, the last comparing
 * through libphonenumber so that differently formatted numbers can match. Edits stay in memory
 * until saveCatalogue writes the whole list back; clearCatalogue is the one mutation that also
 * touches the file, by deleting it.
 */
package com.talmelix.b_d.perfectblacklist.Data;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Contains a list of blocked entries.
 *
 * Uses a Singleton pattern.
 * */
public class BlockingCatalogue {
    public static final String FILE_NAME = "com.example.sparrow.blacklistv4";
    private static BlockingCatalogue blockingCatalogue;
    private ArrayList<BlockedEntry> blockedEntries;
    private Context context;
    private PhoneNumberUtil phoneNumberUtil;

    private BlockingCatalogue(Context context){
        this.context = context;
        phoneNumberUtil = PhoneNumberUtil.getInstance();
        blockedEntries = loadCatalogue();
    }

    /**
     * The instance is built on the first call only, and the Context passed then is kept for all
     * file access; contexts passed on later calls are ignored.
     */
    public static BlockingCatalogue getCatalogue(Context context){
        if(blockingCatalogue == null)
            blockingCatalogue = new BlockingCatalogue(context);
        return blockingCatalogue;
    }


    /**
     * Saves the catalogue in this object to the file FILE_NAME.
     * */
    public void saveCatalogue(){
        try {
            FilesManager.writeObject(context, FILE_NAME, blockedEntries);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads in all the data from the file FILE_NAME and returns an arraylist with it.
     * Does not change the data inside this object.
     * @return arraylist with all the data
     * */
    public ArrayList<BlockedEntry> loadCatalogue(){
        // Starts as an empty list, so a failed read, which is only logged, still leaves an empty
        // catalogue instead of propagating the exception.
        ArrayList<BlockedEntry> ret = new ArrayList<>();
        try {
            ret = (ArrayList<BlockedEntry>) FilesManager.readObject(context, BlockingCatalogue.FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Sorted on load so that index-based access matches the order the mutators maintain.
        Collections.sort(ret);
        return ret;
    }


    /**
     * Returns the live list, so changes made through it bypass the sorting done by addEntry and
     * the other mutators.
     */
    public ArrayList<BlockedEntry> getBlockedEntries() {
        return blockedEntries;
    }

    public void addEntry(BlockedEntry newEntry){
        blockedEntries.add(newEntry);
        // Re-sorting places the new entry at its name-then-number position; nothing is saved to
        // disk here.
        Collections.sort(blockedEntries);
    }

    public boolean removeEntry(UUID id){
        BlockedEntry entry = getBlockedEntry(id);
        return removeEntry(entry);
    }

    /**
     * List.remove relies on equals, which BlockedEntry does not override, so only that exact
     * instance is removed. The method returns true for any non-null argument and does not report
     * whether the list actually held it.
     */
    public boolean removeEntry(BlockedEntry entry){
        boolean ret = false;
        if(entry != null) {
            blockedEntries.remove(entry);
            ret = true;
            Collections.sort(blockedEntries);
        }

        return ret;
    }


    /**
     * Copies name, editable flag, number, period and action into the stored entry, which keeps its
     * own id and time added; returns false when no entry has that id.
     */
    public boolean updateEntry(UUID id, BlockedEntry newEntryData){
        BlockedEntry oldEntry = getBlockedEntry(id);
        if(oldEntry == null)
            return false;

        updateDetailsOnly(oldEntry, newEntryData);
        oldEntry.setActivePeriod(newEntryData.getActivePeriod());
        oldEntry.setAction(newEntryData.getAction());

        Collections.sort(blockedEntries);
        return true;
    }

    /**
     * Copies only the name, editable flag and number, leaving period, action, id and time added
     * untouched. It re-sorts because a new name or number can change the entry's position, and it
     * always returns true.
     */
    public boolean updateDetailsOnly(BlockedEntry oldEntry, BlockedEntry newEntryData){
        oldEntry.setName(newEntryData.getName());
        oldEntry.setEditable(newEntryData.isEditable());
        oldEntry.setNumber(newEntryData.getNumber());
        Collections.sort(blockedEntries);
        return true;
    }


    /**
     * Sorts the number strings themselves, so this order can differ from the entries' name-first
     * order.
     */
    public ArrayList<String> getAllNumbers(){
        ArrayList<String> numbers = new ArrayList<>();

        for(BlockedEntry entry: blockedEntries){
            numbers.add(entry.getNumber());
        }
        Collections.sort(numbers);
        return numbers;
    }

    public boolean isCatalogueEmpty(){
        return blockedEntries.isEmpty();
    }

    /**
     * Deletes the saved file as well as emptying the list, so the catalogue is still empty after a
     * restart even without a call to saveCatalogue.
     */
    public void clearCatalogue(){
        context.deleteFile(FILE_NAME);
        blockedEntries.clear();
    }

    public int getSize(){
        return blockedEntries.size();
    }


    /**
     * There is no bound checking here!!!
     * @param index 0 <= index < catalogue.size()
     * @return BlockedEntry at that index.
     * */
    public BlockedEntry getBlockedEntry(int index){
        return blockedEntries.get(index);
    }


    /**
     * Says if the number is present or not inside this blacklist.
     * @param number
     * @return BlockedEntry if the number is present, null if not.
     * */
    public BlockedEntry getBlockedEntry(String number){
        BlockedEntry ret = null;

        for(BlockedEntry entry : blockedEntries){
            PhoneNumberUtil.MatchType matchType = phoneNumberUtil.isNumberMatch(entry.getNumber(), number);
            // Only EXACT_MATCH and NSN_MATCH count, so a number saved with a country code can
            // match one given without it; SHORT_NSN_MATCH and NO_MATCH are rejected, and the first
            // match in sorted order wins.
            if(matchType == PhoneNumberUtil.MatchType.EXACT_MATCH
                    || matchType == PhoneNumberUtil.MatchType.NSN_MATCH) {
                ret = entry;
                break;
            }
        }

        return ret;
    }

    public BlockedEntry getBlockedEntry(UUID id){
        BlockedEntry ret = null;

        for(BlockedEntry entry : blockedEntries){
            if(entry.getId().equals(id)) {
                ret = entry;
                break;
            }
        }

        return ret;
    }

    /**
     * Applies the same match rule as getBlockedEntry(String) but returns only whether any entry
     * matched.
     */
    public boolean isEntryInCatalogue(String number){
        boolean ret = false;
        for(BlockedEntry entry : blockedEntries){
            PhoneNumberUtil.MatchType matchType = phoneNumberUtil.isNumberMatch(entry.getNumber(), number);
            if(matchType == PhoneNumberUtil.MatchType.EXACT_MATCH
                    || matchType == PhoneNumberUtil.MatchType.NSN_MATCH) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Static helpers that store or read a single String under any file name, separate from the
     * singleton's list.
     */
    public static void writeString(Context context, String fileName, String string) throws IOException {
        FilesManager.writeObject(context, fileName, string);
    }

    public static String readString(Context context, String fileName) throws IOException, ClassNotFoundException {
        // The cast assumes the file was written by writeString; any other stored object raises
        // ClassCastException.
        return (String) FilesManager.readObject(context, fileName);
    }
}
