package jp.ne.d2c.next.activity;

import android.media.MediaPlayer;

/**
 * Completion listener that starts lastBgm again each time the player finishes, which keeps the
 * same track repeating until something else changes lastBgm.
 */
final class BgmLoopListener implements MediaPlayer.OnCompletionListener {
    
    BgmLoopListener(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onCompletion(MediaPlayer player) {
        activity.playBgm(activity.lastBgm, false);
    }

    final MainWebviewActivity activity;
}
