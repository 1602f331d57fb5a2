/*
 * Lists offers and sends a tap either to the detail screen or straight to the offer's market URL.
 * onCreate reads listType, directMarket and minimumPoints from the intent extras and binds an
 * AppListAdapter over the items list. onResume starts loaderThread so the adapter loads its items
 * behind a loading dialog, and onPause interrupts it. loadState is 0 while the list loads and 1
 * while a direct market jump runs, and onCancel finishes the screen only in state 0. Detail
 * screens are started inside WallActivity.instance's local activity manager and shown by it, not
 * as separate activities.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.cyvenor.util.CancelListener;

/**
 * App List（アプリ一覧）Viewのコントローラ
 */
public class AppListActivity extends ListActivity implements CancelListener
{
    /**
     * When true, every tap goes straight to the market URL whatever the item's detail flag.
     */
    private boolean   directMarket  = false;

    /**
     * Handed to the adapter; stays 0 when the intent has no extras.
     */
    private int       minimumPoints = 0;

    /**
     * Raw-typed list given to the adapter at construction.
     */
    private List      items         = new ArrayList();

    AppListAdapter    adapter;
    
    /**
     * Replaced by a new thread on every onResume; stopLoader interrupts only the latest one.
     */
    private Thread loaderThread = null;

    /**
     * 0 while the list loads, 1 while a direct market jump runs; onCancel acts only on 0.
     */
    private int loadState = 0;

    @Override
    public final void onCancel() {
        // In state 0 the cancel stops WallActivity's loading and this list's loader, dismisses the
        // dialog and closes the screen; in state 1 it does nothing.
        switch (loadState) {
        case 0:
            WallActivity.cancelLoading();
            this.stopLoader();
            net.cyvenor.util.LoadingDialog.dismiss();
            super.finish();
        default:
            return;
        }
    }
    
    private void stopLoader() {
    	// interrupt only sets the thread's flag; loadItems may still finish, but the loader then
    	// skips its final dismiss.
    	try {
        	if (loaderThread != null)
    			loaderThread.interrupt();
        }
        catch (Exception e) {
        	e.printStackTrace();
        }	
    }
    
    /**
     * Called on a background thread from onListItemClick. The tap is reported, then the market URL
     * is opened in a new task from the UI thread; a failed report or URL lookup is logged and the
     * dialog is still dismissed.
     */
    final public void launchMarketUrl(AppInfo info)
    {
        // 広告のDownloadを報告
        try {
            OfferWallSession.sendDownloadTap(info);
        } catch (Exception e) {
            DebugLog.error("AppListActivity.jumpMarket",
                    "sendDownloadTap "
                            + e.getClass().getName() + " "
                            + e.getMessage());
        }
        String url = null;
        try {
            url = info.getMarketUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        net.cyvenor.util.LoadingDialog.dismiss();
        if (url != null)
        {
            DebugLog.debug("AppListActivity.jumpMarket", "url=" + url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try
            {
                // runOnUiThread from a worker thread only queues the start, so this try does not
                // see errors from startActivity itself.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intent);
                    }
                });
            }
            catch (Exception e) {
                DebugLog.error("AppListActivity.jumpMarket",
                        "market intent "
                                + e.getClass().getName() + " "
                                + e.getMessage());
            }
        }
    }
    
    /**
     * This and the other plain overrides here only delegate to ListActivity.
     */
    @Override
    public ListAdapter getListAdapter() {
        return super.getListAdapter();
    }
    
    @Override
    public ListView getListView() {
        return super.getListView();
    }
    
    @Override
    public long getSelectedItemId() {
        return super.getSelectedItemId();
    }
    
    @Override
    public int getSelectedItemPosition() {
        return super.getSelectedItemPosition();
    }
    
    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Fading edges, dividers and the scrolling cache are turned off before the adapter is set.
        getListView().setFadingEdgeLength(0);
        getListView().setDividerHeight(0);
        getListView().setScrollingCacheEnabled(false);
        
        int listType = 0;
        Bundle bundle = getIntent().getExtras();
        // Without extras, listType, directMarket and minimumPoints keep their defaults of 0, false
        // and 0.
        if (bundle != null)
        {
            listType = bundle.getInt("listType");
            directMarket = bundle.getBoolean("directMarket");
            minimumPoints = bundle.getInt("minimumPoints");
        }
        int layoutId = 0;
        // If the row layout cannot be found, layoutId stays 0 and the list type is not stored in
        // the session, yet the adapter is still built.
        try
        {
            layoutId = Const.getProperLayoutId("cyvenor_row");
            OfferWallSession.setListType(listType);
        }
        catch (Exception e)
        {
        }
        
        adapter = new AppListAdapter(getApplicationContext(), layoutId, this,
                OfferWallSession.config, listType, minimumPoints, items);
        setListAdapter(adapter);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back goes to the parent when embedded; with no parent the case falls through to the
        // default handling.
        case KeyEvent.KEYCODE_BACK:
            final Activity parent = getParent();
            if (parent != null)
                return parent.onKeyDown(keyCode, event);
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        AppInfo item = adapter.getItem(position);

        // A direct jump happens when directMarket is set or the detail flag is "0" or empty; any
        // other flag, say "1", opens the detail screen instead.
        if (directMarket
                || item.getDetailFlag()
                .equalsIgnoreCase("0")
                || item.getDetailFlag()
                .equalsIgnoreCase(""))
        {
            // State 1 makes a cancel of this dialog do nothing while the load and jump run.
            loadState = 1;
            net.cyvenor.util.LoadingDialog.show(AppListActivity.this);
            new Thread()
            {
                public void run()
                {
                    // Locking the adapter makes taps from several threads run their load-and-jump
                    // one at a time.
                    synchronized (adapter)
                    {
                        try
                        {
                            // 別スレで詳細情報を取得
                            AppInfo info = OfferWallSession.loadAppInfo(item
                                    .getId());

                            launchMarketUrl(info);
                        }
                        catch (Exception e)
                        {

                            // On failure the dialog goes away, loadState returns to 0 so cancel
                            // works again, and a toast shows the network-error string for
                            // UnknownHostException or the server-error string for any other
                            // exception, both resolved by name at run time.
                            try
                            {
                                e.printStackTrace();
                                net.cyvenor.util.LoadingDialog.dismiss();
                                loadState = 0;
                                String message = "";
                                if (e instanceof UnknownHostException) {
                                    message = OfferWallSession.activity
                                            .getString(Const
                                                    .getProperStringId("cyvenorMessageNetworkError"));
                                }
                                else {
                                    message = OfferWallSession.activity
                                            .getString(Const
                                                    .getProperStringId("cyvenorMessageServerError"));
                                }

                                final String toastText = message;
                                // Toasts have to be shown from the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(),
                                                toastText, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }.start();
        } else {
            // The detail screen gets the item under "httpDataList", which AppDetailActivity reads,
            // plus the list type; when the session has no list type that extra is left out.
            Intent i = new Intent(this, AppDetailActivity.class);
            i.putExtra("httpDataList", item);
            try {
            	i.putExtra("listType", OfferWallSession.getListType());
			} catch (UnavailableException e) {
			}
            // With the fixed id "AppDetailActivity" and FLAG_ACTIVITY_CLEAR_TOP, the local
            // activity manager replaces any earlier detail activity under that id instead of
            // keeping two.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Window window = WallActivity.instance.getLocalActivityManager().startActivity("AppDetailActivity", i);
            
            WallActivity.instance.showWindow(window);
        }
    }
    
    @Override
    protected void onPause()
    {
        // An interrupted loader skips its own dismiss, so the dialog is dismissed here.
        stopLoader();
        net.cyvenor.util.LoadingDialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Any dialog left from before is dismissed, then a fresh loader starts behind a new
        // dialog.
        net.cyvenor.util.LoadingDialog.dismiss();
        
        loaderThread = new Thread() {
        	public void run() {
                if (adapter != null)
                    adapter.loadItems();
                // An interrupted loader leaves the dialog alone because onPause or onCancel has
                // already dismissed it.
                if (!isInterrupted())
                    net.cyvenor.util.LoadingDialog.dismiss();

            }
        };        
        loadState = 0;
        net.cyvenor.util.LoadingDialog.show(this, true);
        loaderThread.start();
        
        super.onResume();
    }
    
    @Override
    public void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(adapter);
    }
    
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }
}
