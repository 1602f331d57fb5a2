package jp.ne.d2c.next.activity;

final class MovieCloseRunnable implements Runnable {
    
    MovieCloseRunnable(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.getWindow().clearFlags(128);
        activity.moviePlayer.stop();
        activity.moviePlayer.release();
        activity.moviePlayer = null;
        activity.setRequestedOrientation(1);
        activity.getWindow().clearFlags(1024);
        activity.playClickSe(0);
        activity.movieLayout.setVisibility(8);
        activity.movieView.destroyDrawingCache();
        activity.movieView.setBackgroundColor(0xff000000);
        activity.soundBlocked = false;
        activity.resumeBgm();
    }

    final MainWebviewActivity activity;
}
