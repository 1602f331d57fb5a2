/*
 * Shows the detail screen for one offer. onCreate takes an AppInfo from the launching intent and
 * runs loaderTask on a background thread to fetch the full record through OfferWallSession; the
 * shared Handler then draws the result on the UI thread. loadState is 0 while loading and 1 once a
 * market jump starts, and onCancel closes the screen only in state 0. jumpMarket reports the tap
 * and opens the offer's market URL in a new task. onResume and onRestart each start the load
 * again, so the data is fetched every time the screen comes back to the front.
 */
package net.cyvenor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.cyvenor.util.CancelListener;
import net.cyvenor.util.ErrorAlert;
import net.cyvenor.util.MaintenanceException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;

/**
 * App Detail（App情報）Viewのコントローラ
 */
public class AppDetailActivity extends Activity implements CancelListener {
	
	/**
	 * Context for error alerts, copied from OfferWallSession.activity in onCreate; it stays null
	 * if onCreate closes the screen early.
	 */
	Activity hostActivity;
	/**
	 * Set to this only at the end of a successful onCreate; the loader's UI callbacks check it for
	 * null, so nothing is drawn before setup completes.
	 */
	AppDetailActivity activeInstance;
	
	/**
	 * Starts as the record passed in the intent, of which the load uses only the id; loaderTask
	 * then replaces it with the fully loaded record.
	 */
	AppInfo appInfo = null;
	
	final Handler handler = new Handler();
	
	/**
	 * Cleared when a cancel sends the hosting WallActivity back, so a late load result or error
	 * alert is not shown on a screen being left.
	 */
	boolean visible = true;
	
	private int loadState = 0;
		
	@Override
	public final void onCancel() {
		// In state 0 the cancel leaves the screen: inside a WallActivity the parent navigates
		// back, otherwise the activity finishes itself; in state 1 the cancel does nothing.
		switch (loadState) {
		case 0:
			net.cyvenor.util.LoadingDialog.dismiss();
			if (getParent() instanceof WallActivity) {
				visible = false;
				((WallActivity) getParent()).goBack();
			}
			else {
				finish();
			}
		default:
			break;
		}
	}

	/**
	 * Held by each jumpMarket thread, so two quick taps report and open the market one after the
	 * other.
	 */
	Object lock = new Object();
	
	private Runnable loaderTask = new Runnable() {
		
		@Override
		public void run() {
			ErrorAlert error = null;
			
			try {
				// The id is read before the load replaces appInfo.
				String id = appInfo.getId();
				DebugLog.debug("AppDetailActivity", appInfo.getId());
				appInfo = OfferWallSession.loadAppInfo(id);
				DebugLog.debug("AppDetailActivity", "Loaded app = " + appInfo.getId());
				// Views may only be changed on the UI thread, so the result is posted to the
				// handler created with the activity.
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (activeInstance != null && activeInstance.visible) {
							appInfo.showIn(activeInstance);
							net.cyvenor.util.LoadingDialog.dismiss();
						}
					}});
			}
			catch (MaintenanceException e) {
				// Java rejects a catch made unreachable by an earlier one, so the narrower timeout
				// types must stay ahead of InterruptedIOException and IOException.
				error =  new ErrorAlert(hostActivity, "Server is under maintenance. Sorry for the inconvenience.");
			}
			catch (ConnectionPoolTimeoutException e) {
				error =  new ErrorAlert(hostActivity, "Fail to connect internet, because timeout.", (byte) 0);
			}
			catch (ConnectTimeoutException e) {
				error =  new ErrorAlert(hostActivity, "Fail to connect internet, timeout.", (byte) 0);
			}
			catch (InterruptedIOException e) {
				error =  new ErrorAlert(hostActivity, "Fail to connect internet, interrupted io exception.", (byte) 0);
			}
			catch (IOException e) {
				error =  new ErrorAlert(hostActivity, "Fail to connect internet! io exception.", (byte) 0);
			}
			catch (Exception e) {
				e.printStackTrace();
				error =  new ErrorAlert(hostActivity, "Sorry, an error occurred", (byte) 0);
			}
			// At most one alert is built per run; as a Runnable it is posted to the UI thread, and
			// dropped if the screen is not set up or no longer visible.
			if (error != null) {
				if (activeInstance != null && activeInstance.visible) {
					handler.post(error);
				}
			}
		}
		
	};
	
	public void jumpMarket(View target) {
		// State 1 keeps a cancel of this dialog from closing the screen while the report and URL
		// lookup run on a new thread.
		loadState = 1;
		net.cyvenor.util.LoadingDialog.show(this);
		new Thread() {
			public void run() {
				synchronized (lock) {
					//広告のDownloadを報告
					try {
						// A failed report is only logged; the market is still opened.
						OfferWallSession.sendDownloadTap(appInfo);
					} catch (Exception e) {
						DebugLog.error("AppDetailActivity.jumpMarket", "sendDownloadTap " + e.getClass().getName() + " " + e.getMessage());
					}
					
					String url = null;
					try {
						url = appInfo.getMarketUrl();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The dialog is dismissed whether or not a URL was found; without a URL
					// nothing further happens.
					net.cyvenor.util.LoadingDialog.dismiss();
					if (url != null) {
						DebugLog.debug("AppListActivity.jumpMarket", "url=" + url);
						final Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							// startActivity is queued to the UI thread, so this try covers only
							// the posting, not the later start.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									startActivity(intent);
								}
							});
						} catch (Exception e) {
							DebugLog.error("AppDetailActivity.jumpMarket", "market intent " + e.getClass().getName() + " " + e.getMessage());
						}
					}
				}
			}
		}.start();
	}
		
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		int layoutId = 0;
		try {
			// The layout is looked up by name at run time. If that fails, the screen closes.
			layoutId = Const.getProperLayoutId("cyvenor_detail");
			setContentView(layoutId);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		
		// Without an initialized session config and host activity the screen closes; otherwise the
		// intent must carry an AppInfo under "httpDataList", as AppListActivity supplies it.
		if (OfferWallSession.config == null || OfferWallSession.activity == null) {
			finish();
		}
		else {
			hostActivity = OfferWallSession.activity;
			
			appInfo = (AppInfo)this.getIntent().getExtras().getSerializable("httpDataList");			
			
			loadState = 0;
			net.cyvenor.util.LoadingDialog.show(this, true);
			new Thread(loaderTask).start();
			DebugLog.debug("AppDetailActivity", appInfo.getId());
			try {
				// Failures of the detail-view report are ignored so they cannot stop the screen
				// from opening.
				OfferWallSession.sendDetailView(appInfo.getId());
			}
			catch (Exception e) {
			}
			
			activeInstance = this;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes to the parent when this screen is embedded; with no parent the case falls
		// through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			final Activity parent = getParent();
			if (parent != null) {
				return parent.onKeyDown(keyCode, event);
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	
	@Override
	protected void onPause() {
		net.cyvenor.util.LoadingDialog.dismiss();
		super.onPause();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Android calls onResume right after onRestart, so a restart starts this load as well as
		// the one in onResume.
		loadState = 0;
		net.cyvenor.util.LoadingDialog.show(this, true);
		new Thread(loaderTask).start();
		DebugLog.debug("AppDetailActivity", appInfo.getId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadState = 0;
		net.cyvenor.util.LoadingDialog.show(this, true);
		new Thread(loaderTask).start();
		DebugLog.debug("AppDetailActivity", appInfo.getId());
	}
	
}
