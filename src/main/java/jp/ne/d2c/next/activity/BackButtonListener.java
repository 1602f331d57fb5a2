/*
 * Click handler that delegates straight to the activity's goBack and keeps no state beyond the
 * activity.
 */
package jp.ne.d2c.next.activity;

import android.view.View;

final class BackButtonListener implements View.OnClickListener {
    
    BackButtonListener(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.goBack();
    }

    final MainWebviewActivity activity;
}
