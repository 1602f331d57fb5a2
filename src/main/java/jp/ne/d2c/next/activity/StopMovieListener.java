/*
 * Click listener that asks the given MainWebviewActivity to stop its movie; attach it to the view
 * that should end playback.
 */
package jp.ne.d2c.next.activity;

import android.view.View;

final class StopMovieListener implements View.OnClickListener {
    
    StopMovieListener(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.stopMovie();
    }

    final MainWebviewActivity activity;
}
