/*
 * Turns each menu-button tap into a GET call to the activity's linkClick with one fixed proc URL
 * and null third argument.
 */
package jp.ne.d2c.next.activity;

import android.view.View;

final class MenuButtonListener implements View.OnClickListener {
    
    MenuButtonListener(MainWebviewActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View v) {
        activity.linkClick("proc://menue?js=openPopup()", "GET", null);
    }

    /**
     * The activity that receives every click; the clicked view is never read.
     */
    final MainWebviewActivity activity;
}
