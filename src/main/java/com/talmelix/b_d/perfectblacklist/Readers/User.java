package com.talmelix.b_d.perfectblacklist.Readers;

import java.io.Serializable;

/**
 * A name and a phone number, as read from the contacts or the call log.
 */
public class User implements Serializable, Comparable<User> {

    protected String name;
    protected String phoneNumber;

    public User(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public int compareTo(User other) {
        // Users sort by name, then by number, as blocked entries do.
        int ret = this.name.compareTo(other.getName());
        if(ret == 0)
            ret = this.phoneNumber.compareTo(other.getPhoneNumber());
        return ret;
    }

    /**
     * The picker's search box matches the typed text against this string.
     */
    @Override
    public String toString() {
        return name + " " + phoneNumber;
    }
}
