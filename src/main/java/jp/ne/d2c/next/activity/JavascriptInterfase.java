/*
 * Passes calls from page JavaScript into the app. A link click starts a normal-type WebLoader
 * request, with results delivered to the listener given at construction. The user-agent and
 * pixel-ratio strings reported by the page are stored in the shared AppSettings instance.
 */
package jp.ne.d2c.next.activity;

import android.content.Context;
import android.os.Handler;
import jp.ne.d2c.next.AppSettings;
import jp.ne.d2c.next.security.RequestType;
import jp.ne.d2c.next.web.WebLoadListener;
import jp.ne.d2c.next.web.WebLoader;

class JavascriptInterfase {

	private Context context = null;
	private WebLoadListener requestListener = null;
	private Handler handler	= null;
	
	public JavascriptInterfase(Context context, WebLoadListener listener){
		this.context = context;
		this.requestListener = listener;
		// The Handler binds to the constructing thread's looper, so setUserAgent hands its
		// AppSettings writes to that thread instead of running them on the thread that called it.
		this.handler = new Handler();
	}

	/**
	 * ハイパーリンクのクリック時にjavascriptから呼び出されるメソッド
	 * @param url 遷移先URL
	 * @param method POST or GET
	 * @param postBody POST用パラメータ
	 */
    public void linkClick(String url, String method, String postBody){
		WebLoader loader = new WebLoader();
		loader.startRequest(this.context, null, url, method, postBody, RequestType.REQUESTTYPE_NORMAL, this.requestListener);
    }
	
	public void setUserAgent(final String userAgent, final String pixelRatio){
		
		handler.post( new Runnable() {
			
			public void run() {

		        //userAgent
		        AppSettings.getInstance().setUserAgent(userAgent);
				
		        //pixelRatio
		        AppSettings.getInstance().setPixelRatio(pixelRatio);
		        
			}
		} );
		
	}
}
