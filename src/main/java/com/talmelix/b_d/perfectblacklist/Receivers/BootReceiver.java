/*
 * On a broadcast, reads the Boolean that BlockingService saves under the same file name and starts
 * BlockingService again when it is true.
 */
package com.talmelix.b_d.perfectblacklist.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmelix.b_d.perfectblacklist.Data.FilesManager;
import com.talmelix.b_d.perfectblacklist.Services.BlockingService;

import java.io.IOException;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Must equal FILE_NAME in BlockingService, which writes the running flag this receiver reads.
     */
    private static final String FILE_NAME = "com.example.sparrow.blacklistv10.Activities.Services.StatusFile";

    @Override
    public void onReceive(Context context, Intent intent) {

        Boolean state=false;
        try {
            // A failed read is only printed, leaving state false so the service is not started.
            state = (Boolean) FilesManager.readObject(context,FILE_NAME);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // restart the blocking service if it was running before reboot
        if(state){

            Intent i = new Intent(context, BlockingService.class);
            context.startService(i);
        }

    }
}
