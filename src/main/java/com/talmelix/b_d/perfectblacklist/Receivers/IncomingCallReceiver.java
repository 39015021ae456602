/*
 * Blocks calls from numbers in the blocking catalogue by reacting to phone-state broadcasts. On
 * RINGING, a listed number whose entry is in its active period gets the entry's end or mute
 * action, a LogUser added to the calls-log catalogue, and flag set to 1. The next IDLE deletes
 * that call's row from the system call log, resets audio and posts a notification, while OFFHOOK
 * only resets audio; both set flag back to 0. These steps share instance fields, so one instance
 * must receive the RINGING broadcast and those that follow it.
 */
package com.talmelix.b_d.perfectblacklist.Receivers;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talmelix.b_d.perfectblacklist.Actions.EndCallAction;
import com.talmelix.b_d.perfectblacklist.Actions.MuteAction;
import com.talmelix.b_d.perfectblacklist.Actions.RunnableAction;
import com.talmelix.b_d.perfectblacklist.Activities.MainActivity;
import com.talmelix.b_d.perfectblacklist.Activities.PasswordActivity;
import com.talmelix.b_d.perfectblacklist.Data.BlockedEntry;
import com.talmelix.b_d.perfectblacklist.Data.BlockingCatalogue;
import com.talmelix.b_d.perfectblacklist.Data.CallsLogCatalogue;
import com.talmelix.b_d.perfectblacklist.R;
import com.talmelix.b_d.perfectblacklist.Readers.LogUser;

import java.util.ArrayList;

public class IncomingCallReceiver extends BroadcastReceiver {

    /**
     * Differs from the id 10 that BlockingService passes to startForeground, so the blocked-calls
     * notification and the service notification are separate.
     */
    public static final int NOTIFICATION_ID = 1011;

    BlockingCatalogue blockingCatalogue;
    CallsLogCatalogue callersCatalogue;

    /**
     * flag is 1 from a blocked RINGING broadcast until the next IDLE or OFFHOOK broadcast sets it
     * to 0. oldRingingState is the ringer mode read on that RINGING broadcast.
     */
    int flag,oldRingingState;
    ArrayList<String> numbers;
    LogUser lastBlockedUser;
    Context context;
    String lastCalledNumber;
    public static int numberOfBlockedCalls=0;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        blockingCatalogue =BlockingCatalogue.getCatalogue(context);
        callersCatalogue= CallsLogCatalogue.getCatalogue(context);

        AudioManager am=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        numbers= blockingCatalogue.getAllNumbers();

        if (!intent.getAction().equals("android.intent.action.PHONE_STATE")) return;

        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);


        if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Only a call this receiver blocked while it was ringing gets its log row removed and
            // a notification posted.
            if(flag==1) {
                removeLastCallLogItem(context,lastCalledNumber);
                Log.e("","Mute 1 ");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    am.setStreamSolo(AudioManager.STREAM_MUSIC, false);
                    Log.e("", "false " + Build.VERSION.SDK_INT);
                }else am.setRingerMode( oldRingingState);

                buildingNotification(context);
                flag = 0;
            }

        } else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
        {

            String incomingNumberString = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // Kept for the IDLE branch, which needs the number to find the call-log row after the
            // call ends.
            lastCalledNumber=incomingNumberString;

            // Matching uses exact string equality, so the same number written differently, such as
            // with and without a country prefix, is not matched. A null incoming number never
            // matches.
            if (isNumberInArray(numbers, incomingNumberString))
            {

                // Read before any change so that the IDLE or OFFHOOK branch can pass it back to
                // setRingerMode on versions before Lollipop.
                oldRingingState = am.getRingerMode();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    am.setStreamSolo(AudioManager.STREAM_MUSIC, false);
                    Log.e("", "false " + Build.VERSION.SDK_INT);
                }else am.setRingerMode(oldRingingState);

                BlockedEntry entry= blockingCatalogue.getBlockedEntry(incomingNumberString);
                // Outside the entry's active period the call is left alone and flag stays 0, so
                // the later IDLE broadcast does nothing.
                if(entry.getActivePeriod().isPeriodNow())
                {
                    flag=1;
                    // flag is set before the action runs, so the later IDLE or OFFHOOK branch
                    // resets audio whatever the action did.
                    getActionForEntry(entry).runAction(context);

                    lastBlockedUser=new LogUser(entry.getName(),entry.getNumber());
                    callersCatalogue.addCaller(lastBlockedUser);

                    // A live MainActivity, reached through its static field, is told only when one
                    // exists; otherwise the call appears only in the catalogue.
                    if(MainActivity.mainActivity!=null)MainActivity.mainActivity.EntryBlocked(lastBlockedUser);

                    numberOfBlockedCalls++;
                }

            }

        } else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
        {
            // A blocked call that goes off-hook gets its audio reset and flag cleared, with no log
            // deletion and no notification.
            if(flag==1) {
                Log.e("","Mute 3 ");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.e("","Hello lolipop ");
                    am.setStreamSolo(AudioManager.STREAM_MUSIC, false);
                    Log.e("", "false " + Build.VERSION.SDK_INT);
                }else am.setRingerMode( oldRingingState);

                flag = 0;
            }
        }
        else if( intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL") ) {
            // outgoing call
        } else {
            Log.d("TAG", "PhoneStateReceiver **unexpected intent.action=" + intent.getAction());
        }

    }



    private boolean isNumberInArray(ArrayList<String> numbers, String number) {
        for (String n : numbers)if (n.equals(number))return true;
        return false;
    }

    /**
     * Maps the entry's action code to an action object. Any code other than the mute code,
     * including unknown codes, ends the call.
     */
    private RunnableAction getActionForEntry(BlockedEntry entry) {
        RunnableAction action;
        switch (entry.getAction())
        {
            case RunnableAction.END_CALL_ACTION:
                action=new EndCallAction(0);
                break;
            case RunnableAction.MUTE_CALL_ACTION:
                action=new MuteAction();
                break;
            default:
                action=new EndCallAction(0);
                break;
        }

        return action;
    }

    /**
     * Deletes one call-log row for the number, after waiting half a second on this thread. The row
     * removed is the last one the query returns, and with an empty sort order that order is left
     * to the provider.
     */
    private void  removeLastCallLogItem(Context ctx, String phoneNumber)
    {
        try{
            // give the system time to write the call into the log
            Thread.sleep(500);

            // Without READ_CALL_LOG permission nothing is queried or deleted, and the call stays
            // in the log.
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_CALL_LOG)
                    == PackageManager.PERMISSION_GRANTED) {
                Cursor cursor = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + " = ? ", new String[] { phoneNumber }, "");
                if(cursor.moveToLast()){
                    int idOfRowToDelete = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                    ctx.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "= ? ", new String[] { String.valueOf(idOfRowToDelete) });
                }
                cursor.close();


            }
        }catch(Exception ex){
            // Any failure, whether from the sleep, the query or the delete, is logged here and the
            // row stays.
            Log.d("TAG", "Exception, unable to remove # from call log: " + ex.toString());
        }
    }

    private void buildingNotification(Context context)
    {
        boolean notificationsSound;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        notificationsSound=prefs.getBoolean("pref_key_Notifications",false);

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String blockedFrom = "Call blocked from "+((lastBlockedUser.getName().length()==0)?
                lastBlockedUser.getPhoneNumber():lastBlockedUser.getName());

        // The title shows the running static count; for example, after three blocked calls it
        // reads "You have 3 Blocked Calls".
        NotificationCompat.Builder mBuilder=
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("You have "+numberOfBlockedCalls+" Blocked Calls")
                        .setContentText("Touch to see blocked calls.");

        Intent resultIntent = new Intent(context, PasswordActivity.class);
        // Request code and extra REQUEST_OPEN_CALL_LOGS_TAB let PasswordActivity tell this entry
        // point from the service notification's REQUEST_OPEN_BLACKLIST_TAB. FLAG_UPDATE_CURRENT
        // refreshes the extras of an existing PendingIntent.
        resultIntent.putExtra(PasswordActivity.REQUEST_CODE_KEY,PasswordActivity.REQUEST_OPEN_CALL_LOGS_TAB);

        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        context,
                        PasswordActivity.REQUEST_OPEN_CALL_LOGS_TAB,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        // Sound and auto-cancel are set only when pref_key_Notifications is false, which is its
        // default.
        if(!notificationsSound)
        {
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mBuilder.setSound(alarmSound);
            mBuilder.setAutoCancel(true);
        }
        // NOTIFICATION_ID allows you to update the notification later on.
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
