/*
 * Completion listener for the voice player: when playback ends it clears FLAG_KEEP_SCREEN_ON from
 * the activity's window, so the screen may turn off again.
 */
package jp.ne.d2c.next.activity;

import android.media.MediaPlayer;
import android.view.WindowManager;

final class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
   
    VoiceCompletionListener(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onCompletion(MediaPlayer player) {
        new StringBuilder(String.valueOf(activity.logTag)).append("playVoice");
        // Clearing a flag that was never set has no effect.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    final MainWebviewActivity activity;
}
