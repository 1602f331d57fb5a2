package jp.ne.d2c.next.activity;

import android.media.MediaPlayer;

final class MainWebviewActivity$16 implements MediaPlayer.OnCompletionListener {
   
    MainWebviewActivity$16(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onCompletion(MediaPlayer mplayer) {
        new StringBuilder(String.valueOf(activity.logTag)).append("playVoice");
        activity.getWindow().clearFlags(128);
    }

    final MainWebviewActivity activity;
}
