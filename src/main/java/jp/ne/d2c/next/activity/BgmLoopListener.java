package jp.ne.d2c.next.activity;

import android.media.MediaPlayer;

final class MainWebviewActivity$13 implements MediaPlayer.OnCompletionListener {
    
    MainWebviewActivity$13(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onCompletion(MediaPlayer mplayer) {
        String bgm = activity.lastBgm;
        activity.playBgm(bgm, false);
    }

    final MainWebviewActivity activity;
}
