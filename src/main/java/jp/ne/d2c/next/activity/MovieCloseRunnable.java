/*
 * Ends full-screen movie playback and restores the normal screen. The screen may sleep again, the
 * player is stopped and released, orientation returns to portrait, the fullscreen flag is cleared
 * and the movie layout is hidden. It then unblocks sound and resumes the BGM. It changes window
 * flags and views, so it must run on the UI thread.
 */
package jp.ne.d2c.next.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

final class MovieCloseRunnable implements Runnable {
    
    MovieCloseRunnable(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.moviePlayer.stop();
        activity.moviePlayer.release();
        activity.moviePlayer = null;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.playClickSe(0);
        activity.movieLayout.setVisibility(View.GONE);
        activity.movieView.destroyDrawingCache();
        activity.movieView.setBackgroundColor(Color.BLACK);
        activity.soundBlocked = false;
        activity.resumeBgm();
    }

    final MainWebviewActivity activity;
}
