package com.talmelix.b_d.perfectblacklist.Actions;

import android.content.Context;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Ends the ringing call: from Pie on through TelecomManager, which needs ANSWER_PHONE_CALLS;
 * older versions reach the telephony service's endCall through TelephonyManager.
 */
public class EndCallAction implements RunnableAction {

    /**
     * The callers pass 0; the value changes nothing.
     */
    public EndCallAction(int code) {
    }

    @Override
    public void runAction(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            tm.endCall();
        } else {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Method getITelephony = tm.getClass().getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                Object telephony = getITelephony.invoke(tm);
                telephony.getClass().getMethod("endCall").invoke(telephony);
            } catch (Exception e) {
                Log.d("TAG", "Unable to end the call: " + e.toString());
            }
        }
    }
}
