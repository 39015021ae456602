/*
 * Contract for sources listing User entries: all of them, or those matching a name, or a name and
 * number.
 */
package com.talmelix.b_d.perfectblacklist.Readers;

import java.io.Serializable;
import java.util.ArrayList;

public interface Reader extends Serializable {
    ArrayList<User>readAll();
    ArrayList<User>readWithSearch(String name);
    ArrayList<User>readWithSearch(String name, String number);

}
