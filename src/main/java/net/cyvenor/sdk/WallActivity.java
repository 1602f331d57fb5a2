/*
 * ActivityGroup that hosts the offer wall's screens. onCreate starts AppListActivity under a fixed
 * id, passing this wall's extras, and shows its window. showWindow swaps in any local activity's
 * window. goBack or the back key destroys the AppDetailActivity entry and shows the kept list
 * window again.
 */
package net.cyvenor.sdk;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

/**
 * The offer wall: hosts the app list, and the app detail over it, as local activities.
 */
public class WallActivity extends ActivityGroup
{
    /**
     * The most recently created wall; cancelLoading reaches it from code that holds no reference
     * to the activity.
     */
    public static WallActivity instance;

    /**
     * Kept so that goBack can restore the list without restarting AppListActivity.
     */
    private Window listWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
        // The list reads listType, directMarket and minimumPoints from the wall's extras.
        listWindow = getLocalActivityManager().startActivity("AppListActivity",
                new Intent(this, AppListActivity.class).putExtras(getIntent()));
        showWindow(listWindow);
    }

    /** Stops the wall while its list is still loading: the wall closes. */
    public static void cancelLoading()
    {
        if (instance != null)
        {
            instance.finish();
        }
    }

    public void showWindow(Window window)
    {
        setContentView(window.getDecorView());
    }

    /** From the app detail back to the list. */
    public void goBack()
    {
        getLocalActivityManager().destroyActivity("AppDetailActivity", true);
        showWindow(listWindow);
    }

    /** Back on the detail returns to the list; back on the list closes the wall. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode != KeyEvent.KEYCODE_BACK)
        {
            return super.onKeyDown(keyCode, event);
        }
        // Whether the detail entry still exists in the local activity manager decides what back
        // does.
        if (getLocalActivityManager().getActivity("AppDetailActivity") != null)
        {
            goBack();
        }
        else
        {
            finish();
        }
        return true;
    }
}
