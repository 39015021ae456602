/*
 * Keeps call blocking running in the background. Each start registers an IncomingCallReceiver for
 * phone-state broadcasts, shows or hides the foreground notification according to the preferences,
 * and saves a true running flag to the file that BootReceiver reads after a reboot. Destruction
 * saves false, unregisters the receiver, saves the calls-log catalogue and drops the preference
 * listener. Any preference change rebuilds or removes the foreground notification.
 */
package com.talmelix.b_d.perfectblacklist.Services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.telephony.TelephonyManager;

import com.talmelix.b_d.perfectblacklist.Activities.PasswordActivity;
import com.talmelix.b_d.perfectblacklist.Data.CallsLogCatalogue;
import com.talmelix.b_d.perfectblacklist.Data.FilesManager;
import com.talmelix.b_d.perfectblacklist.R;
import com.talmelix.b_d.perfectblacklist.Receivers.IncomingCallReceiver;

import java.io.IOException;

public class BlockingService extends IntentService implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Mirror of the running flag; saveState writes whatever this holds, so it must be set before
     * each saveState call.
     */
    private Boolean state=false;
    private static final String FILE_NAME = "com.example.sparrow.blacklistv10.Activities.Services.StatusFile";
    CallsLogCatalogue callsCatalogue;
    IncomingCallReceiver receiver;

    public BlockingService() {
        super("BlockingService");
    }



    /**
     * super is not called, so IntentService never queues the intent and onHandleIntent receives
     * nothing; the service keeps running until it is stopped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs again on every start, including the restart with a null intent that START_STICKY
        // allows after the process is killed; the receiver is registered only on the first one.
        callsCatalogue = CallsLogCatalogue.getCatalogue(getApplicationContext());

        if (receiver == null) {
            receiver=new IncomingCallReceiver();
            registerBroadcastReceiver();
        }

        createStatusBarNotification();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.registerOnSharedPreferenceChangeListener(this);

        //save state
        state=true;
        saveState();

        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        state=false;
        saveState();
        // Unregistering also saves the calls-log catalogue, so blocked calls logged while the
        // service ran are kept.
        unregisterBroadcastReceiver();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.unregisterOnSharedPreferenceChangeListener(this);
    }

    private  void registerBroadcastReceiver() {

        // Dynamic registration sends every phone-state broadcast to this one receiver instance,
        // whose fields must persist from RINGING to IDLE.
        registerReceiver(receiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

    }


    private  void unregisterBroadcastReceiver() {
        unregisterReceiver(receiver);
        callsCatalogue.saveCatalogue();
    }

    private  void createStatusBarNotification() {
        boolean showStatusBarNotifications;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the foreground notification shows unless the user turned it off.
        showStatusBarNotifications=prefs.getBoolean("pref_key_MainNotification",true);

        if(showStatusBarNotifications)
        {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle("Perfect Blacklist is Activated")
                            .setContentText("Touch to change settings.")
                            .setTicker("Perfect Blacklist is Activated");

            Intent resultIntent = new Intent(this, PasswordActivity.class);


            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(PasswordActivity.class);


            // The request code is also the extra value; the call-log notification uses a different
            // code, so the two PendingIntents stay distinct.
            resultIntent.putExtra(PasswordActivity.REQUEST_CODE_KEY,PasswordActivity.REQUEST_OPEN_BLACKLIST_TAB);
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            PasswordActivity.REQUEST_OPEN_BLACKLIST_TAB,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);

            // Makes this a foreground service. Turning the preference off later removes the
            // notification through the else branch.
            startForeground(10, mBuilder.build());
        }else
        {
            // Passing true removes the notification as well as leaving the foreground state.
            stopForeground(true);
        }

    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Called for any key, not just the notification keys, so every preference change rebuilds
        // or removes the notification.
        createStatusBarNotification();
    }

    private void saveState()
    {
        try {
            // Overwrites the same file each time. A failed write is only printed, and BootReceiver
            // then reads whatever value was saved before.
            FilesManager.writeObject(getApplicationContext(),FILE_NAME, state);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
