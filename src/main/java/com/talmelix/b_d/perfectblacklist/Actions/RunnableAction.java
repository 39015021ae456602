package com.talmelix.b_d.perfectblacklist.Actions;

import android.content.Context;

import java.io.Serializable;

/**
 * Represents a runnable action to be done
 * on incoming calls Events.
 */

public interface RunnableAction extends Serializable{
    /**
     * Numeric codes for the two action kinds; keep the values distinct so they can be told apart.
     */
    int END_CALL_ACTION = 10;
    int MUTE_CALL_ACTION = 20;

    void runAction(Context context);
}
