/*
 * Silences the device for a call event: from API 21 it solos the music stream, which mutes all
 * other streams; below that it sets the ringer to silent.
 */
package com.talmelix.b_d.perfectblacklist.Actions;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class MuteAction implements RunnableAction{
    @Override
    public void runAction(Context context) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            am.setStreamSolo(AudioManager.STREAM_MUSIC, true);
        } else {
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }
}
