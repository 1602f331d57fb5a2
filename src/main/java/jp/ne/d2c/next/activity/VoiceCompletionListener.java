package jp.ne.d2c.next.activity;

import android.media.MediaPlayer;

final class VoiceCompletionListener implements MediaPlayer.OnCompletionListener {
   
    VoiceCompletionListener(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onCompletion(MediaPlayer mplayer) {
        new StringBuilder(String.valueOf(activity.logTag)).append("playVoice");
        activity.getWindow().clearFlags(128);
    }

    final MainWebviewActivity activity;
}
