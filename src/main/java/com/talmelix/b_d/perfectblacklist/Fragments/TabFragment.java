/*
 * Declares what a tab fragment offers: a title and a way to refresh its list.
 */
package com.talmelix.b_d.perfectblacklist.Fragments;

public interface TabFragment {

    String getTitle();
    void updateList();

}
