/*
 * Fetches pages for a WebView-based app on a background thread and reports every stage to a
 * WebLoadListener. startRequest stores the request in instance fields and spawns a thread. That
 * thread either turns "proc" URLs into a process name and parameter map, or sends an HTTP request
 * with app headers, cookie and token, follows redirects by calling startRequest again, and then
 * parses the reply. Replies are a comma-separated account/login/password result, a "proc" line, or
 * HTML whose forms are rewritten to call android.linkClick. A global requesting flag in
 * AppSettings blocks overlapping loads, and processUrl reads the postData and listener fields, so
 * one instance serves one request at a time.
 */
package jp.ne.d2c.next.web;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import jp.co.cymemex.android.libs.StringUtils;
import jp.ne.d2c.next.AppSettings;
import jp.ne.d2c.next.R;
import jp.ne.d2c.next.security.DateKeyGenerator;
import jp.ne.d2c.next.security.RequestType;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Instance fields are overwritten by every startRequest, including the redirect call made from the
 * worker thread.
 */
public final class WebLoader {

	// 画面ロード処理のリスナー
	private WebLoadListener listener;

	// 処理する親コンテキスト
	private Context context = null;
	// コンテントを表示する親WebView
	private WebView webView = null;

	// 遷移先URL
	private String url = null;
	// メソッド
	private String method = null;
	// POST時の送信データ
	private String postData = null;
	// リクエストの意味
	private RequestType requestType = RequestType.REQUESTTYPE_NORMAL;

	private static String resolveUrl(String pageUrl, String link) {
		String result = link;
		if (link.indexOf("http://") == 0 || link.indexOf("https://") == 0) {
			// ok url, そのままで返す
		} else if (link.indexOf("javascript:") == 0) {
			result = link;
		} else if (link.indexOf("proc:") == 0) {
			result = link;
		} else if (link.indexOf("/") == 0) {
			// ルート相対パスはホスト名の後ろに付ける
			result = pageUrl.substring(0, pageUrl.indexOf("/", pageUrl.indexOf("://") + 3)) + link;
		} else {
			String baseUrl = pageUrl.substring(0,
					pageUrl.lastIndexOf("/"));
	
			String temp = link;
			while (temp.indexOf("../") == 0) {
				temp = temp.substring(3);
				baseUrl = baseUrl.substring(0, baseUrl.lastIndexOf("/"));
			}
	
			result = baseUrl + "/" + temp;
		}
		return result;
	}

	/**
	 * Process URL.
	 * @param url URL to process
	 */
	private void processUrl(final String url) {
		// Builds the process name and parameter map for a "proc" URL and passes them to
		// listener.requestProcess. There is no URL decoding; a value keeps its percent escapes.
		String proc;
		String param = "";

		HashMap<String, String> paramMap = new HashMap<String, String>();
		if (url.contains("proc://mailto")) {
			proc = "mailto";
			param = url.substring(url.indexOf("proc://") + 7);
			paramMap.put("param", param);
		} else {
			String temp = url;
			int paramIndex = temp.indexOf("?");
			if (paramIndex >= 0) {
				proc = temp.substring(0, paramIndex);
				param = temp.substring(paramIndex + 1);
				temp = proc;
			}
			proc = temp.replace("proc://", "");
			
			
			// POSTデータをパラメータに追加
			if(postData != null) {
				// postData is the field set by startRequest, so the body of the request that led
				// here is merged in after the query.
				if(!StringUtils.isNullOrEmpty(param)) {
					param = param + "&" + postData;
				} else {
					param = param + postData;
				}
			}
			
			
			if (!StringUtils.isNullOrEmpty(param)) {
				String[] params = param.split("&");
				for (int j = 0; j < params.length; j++) {
					// A pair with no "=" maps its key to "" ("x" gives x→""). For "a=b=c" only "b"
					// is kept. A repeated key keeps its last value. With postData "a=1" the
					// example above yields {id=3, x="", a=1}.
					String[] keyValue = params[j].split("=", -1);
					paramMap.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
				}
			}
		}
		if (listener != null) {
			listener.requestProcess(proc, paramMap);
		}
	}

	/**
	 * Show dialog of error.
	 * 
	 * @param title title
	 * @param msg message
	 */
	private void showError(final String title, final String msg) {
		if (listener == null) {
			listener.connectionError();
		} else {
			// The dialog is always followed by finishWebLoad, so the listener can end its loading
			// state. A null title and message are passed on for network or "Error" page failures.
			listener.showDialog(title, msg);
			listener.finishWebLoad();
		}
	}

	/**
	 * リクエストスタート.
	 * 
	 * @param context 親コンテキスト
	 * @param webView 親コンテント
	 * @param url 接続先URL
	 * @param method 接続メソッド
	 * @param postData POST時のデータ
	 * @param requestType リクエストタイプ
	 * @param listener リスナー
	 */
	public final void startRequest(final Context context,
			final WebView webView, final String url, final String method,
			final String postData, final RequestType requestType,
			final WebLoadListener listener) {
		// The fields are read by processUrl and by the worker thread through WebLoader.this.
		// Inside run, the listener, method, postData and requestType names refer to these final
		// parameters.
		this.context = context;
		this.webView = webView;
		this.url = url;
		this.method = method;
		this.postData = postData;
		this.requestType = requestType;
		this.listener = listener;
		// All network work and listener callbacks run on this new thread, never on the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = WebLoader.this.url;
				if (url.contains("http://line.naver.jp/msg/text")) {
					url = "proc://line?param=" + url;
				} else if (!url.contains("proc:") && url.contains("mailto:")) {
					url = "proc://" + url;
				}
				// The rewritten URL is stored back because processUrl and the redirect path read
				// the field.
				WebLoader.this.url = url;

				// The test is a bare "proc" prefix, so anything beginning with those four letters
				// is treated as a local process.
				if (url.indexOf("proc") == 0) {
					// ローカルプロセス
					processUrl(url);
					return;
				} else {
					if (url.indexOf("androidurl") == 0) {
						url = url.replace("androidurl", "http");
						WebLoader.this.url = url;
					}

					// A billing URL claimed by the listener ends the request before any flag is
					// set or callback is made.
					if (listener != null && listener.isRestBilling(url)) {
						return;
					}

					// A global flag in AppSettings rejects a second load while one is running.
					// This class clears it before following a redirect and before handing a "proc"
					// reply on.
					if (AppSettings.getIsRequesting() == true) {
						listener.connectionError();
						return;
					}
					
					// 画面を見にいけるURLの場合は画面遷移開始をイベントにする
					if (!url.contains("#")) {
						// URLs containing "#" still go to the network but neither set the flag nor
						// fire startWebLoad or the click sound.
						AppSettings.setIsRequesting(true);
						if (listener != null) {
							listener.startWebLoad();
						}
						// ログインの場合はSEを再生しない.
						if (!url.contains("app-login")) {
							if (listener != null) {
								listener.playClickSe(0);
							}
						}
					}
					
					// メイン処理
					Document document = null;
					BufferedReader br = null;
					HttpURLConnection con = null;
					try {
						// URL作成
						if (listener != null) {
							listener.startConnection(url);
						}
						String realUrl = url;

						// トークンを付加. ゲームサーバーのホストにだけ送る.
						String userToken = AppSettings.getToken();
						if (!StringUtils.isNullOrEmpty(userToken) && new URL(realUrl).getHost().equals(
								new URL(WebLoader.this.context.getString(R.string.url_base)).getHost())) {
							if (realUrl.contains("?")) {
								realUrl = realUrl + "&un=" + userToken;
							} else {
								realUrl = realUrl + "?un=" + userToken;
							}
						}
						
						
						URL urlObj = new URL(realUrl);
						con = (HttpURLConnection) urlObj.openConnection();

						// 接続の確立（ヘッダ付加）
						con.setRequestProperty("User-Agent",
								AppSettings.getUserAgent());
						con.setRequestProperty("Application-Version",
								AppSettings.getAppVersion());

						con.setRequestProperty("bc",
								DateKeyGenerator.getDailyKey());
						con.setRequestProperty("uii", AppSettings.getUserId());
						con.setRequestProperty("ugd", AppSettings.getUserGroup());
						con.setRequestProperty("da", "fromandroid");
						con.setRequestProperty("X-PixelRatio",
								AppSettings.getPixelRatio());

						String cookie = AppSettings.getCookie();
						if (!StringUtils.isNullOrEmpty(cookie)) {
							con.setRequestProperty("Cookie", cookie);
						}

						// method must be non-null here; anything other than "POST" is sent as GET.
						if (method.equals("POST")) {
							// POST
							con.setRequestMethod("POST");
							// Writing the body opens the connection. With an empty postData, the
							// connection is opened by the header lookup below.
							con.setDoOutput(true);
							con.setRequestProperty("content-type",
									"application/x-www-form-urlencoded");
							if (!StringUtils.isNullOrEmpty(postData)) {
								OutputStreamWriter osw = new OutputStreamWriter(
										con.getOutputStream());
								osw.write(postData);
								osw.close();
							}
						} else {
							// Get
							con.setRequestMethod("GET");
							con.connect();
						}

						// ヘッダの取得
						String headerCookie = con.getHeaderField("Set-Cookie");
						CookieSyncManager.getInstance();
						CookieManager.getInstance().hasCookies();
						if (!StringUtils.isNullOrEmpty(headerCookie)) {
							AppSettings.setCookie(headerCookie);
							int index = url.indexOf("/", 7);
							String uri = url.substring(0, index + 1);
							CookieManager.getInstance().setCookie(uri,
									headerCookie);
						}

						// データ取得開始
						int responseCode = con.getResponseCode();
						// HttpURLConnection throws FileNotFoundException for some error statuses,
						// so the error stream is read instead, letting the body become the error
						// message.
						try {
							br = new BufferedReader(new InputStreamReader(
									con.getInputStream()));
						} catch (FileNotFoundException e) {
							br = new BufferedReader(new InputStreamReader(
									con.getErrorStream()));
						}
						String lineBuffer;
						StringBuffer buffer = new StringBuffer();
						// Every line, including the last, gets a trailing "\n". The "proc" branch
						// trims it off, and in comma replies it stays attached to the last field.
						while ((lineBuffer = br.readLine()) != null) {
							buffer.append(lineBuffer + "\n");
						}
						String result = buffer.toString();

						// Error statuses show the body as the dialog text, with "<br/>" turned
						// into line breaks.
						if (responseCode >= 400) {
							String errorMessage = result.replace("<br/>", "\n");
							showError("エラー", errorMessage);
							return;
						} else if (responseCode >= 300 && responseCode < 400) {
							// リダイレクト
							AppSettings.setIsRequesting(false);
							String nextUrl = con.getHeaderField("Location");

							// The redirect starts a fresh thread using GET with no body and the
							// same request type. This thread returns, and its finally block closes
							// the old connection.
							startRequest(WebLoader.this.context,
									WebLoader.this.webView, nextUrl, "GET",
									null, WebLoader.this.requestType,
									WebLoader.this.listener);
							return;
						} else if (responseCode >= 200 && responseCode < 300) {
							// ok

							// データ取得完了イベントを発行
							if (listener != null) {
								listener.finishConnection();
							}

							// データ処理. メインはHTML解析
							if (requestType == RequestType.REQUESTTYPE_CREATE_ACCOUNT) {
								// アカウント作成 処理終了イベントを発行.
								String[] resultStr = result.split(",", -1);
								// Result replies must have exactly five comma fields, e.g.
								// "200,uid,tok,x,y\n". Field 0 must equal "200" for success;
								// fields 1 and 2 are passed on as either user id and token or
								// title and message. The same rule holds for login and password
								// change below.
								if (resultStr.length != 5) {
									// 返すデータ不正時の処理
									if (listener != null) {
										listener.createError("通信エラー", "通信に失敗しました");
									}
								} else if (!resultStr[0].equals("200")) {
									// アカウント作成失敗.
									if (listener != null) {
										listener.createError(resultStr[1],
												resultStr[2]);
									}
								} else {
									if (listener != null) {
										listener.finishCreate(resultStr[1],
												resultStr[2]);
									}
								}
								return;
							} else if (requestType == RequestType.REQUESTTYPE_LOGIN) {
								// ログイン処理終了イベントを発行.
								String[] resultStr = result.split(",", -1);
								if (resultStr.length != 5) {
									// 返すデータ不正時の処理
									if (listener != null) {
										listener.loginError("通信エラー", "通信に失敗しました");
									}
								} else if (!resultStr[0].equals("200")) {
									// ログイン失敗.
									if (listener != null) {
										listener.loginError(resultStr[1],
												resultStr[2]);
									}
								} else {
									if (listener != null) {
										listener.finishLogin(resultStr[1],
												resultStr[2]);
									}
								}
								return;
							} else if (requestType == RequestType.REQUESTTYPE_CHANGE_PASSWORD) {
								// パスワード変更処理終了イベントを発行.
								String[] resultStr = result.split(",", -1);
								if (resultStr.length != 5) {
									// 返すデータ不正時の処理
									if (listener != null) {
										listener.changePasswordError("通信エラー",
												"通信に失敗しました");
									}
								} else if (!resultStr[0].equals("200")) {
									// パスワード変更失敗.
									if (listener != null) {
										listener.changePasswordError(
												resultStr[1], resultStr[2]);
									}
								} else {
									if (listener != null) {
										listener.finishChangePassword(
												resultStr[1], resultStr[2]);
									}
								}
								return;
							} else {
								// ローカルプロセスまたはHTML
								if (result.indexOf("proc") == 0) {
									// A reply starting with "proc" is handled like a proc URL, and
									// the postData field of this request is merged into its
									// parameters.
									AppSettings.setIsRequesting(false);
									processUrl(result.trim());
									return;
								} else {
									// 普通は画面遷移データ
									// window.locationのhttp://をandroidurl://に置換
									result = result.replaceAll(
											"window.location\\s+=\\s+\"http://",
											"window.location = \"androidurl://");

									document = Parser.parse(result, "");


									// A body whose whole text is "Error" ends the load through
									// showError. document is already set, but the early return
									// skips the display step after finally.
									if (document.getElementsByTag("body").text()
											.equals("Error")) {
										// エラー発生のため以降反映しない.
										showError(null,null);
										return;
									}

									// The BGM name is reset to "" for every page, so a page
									// without a "bgm" element clears it. The jingle name is only
									// set, never reset.
									listener.setTagBgmName("");

									// BGMの処理.
									Element bgmElement = document.getElementById("bgm");
									if(bgmElement != null) {
										String title = bgmElement.attr("title");
										listener.setTagBgmName(title);
									}

									// ジングルの処理.
									Element jingleElement = document.getElementById("jingle");
									if(jingleElement != null) {
										String title = jingleElement.attr("title");
										listener.setTagJingleName(title);
									}
									
									// フォームを舐めて、submitボタンにlinkClick呼び出しを設定
									org.jsoup.select.Elements elements = document.getElementsByTag("form");
									// Forms with no action, an action containing "#", or a
									// javascript: action are left as they are.
									for (int i = 0; i < elements.size(); i++) {
										Element form = elements.get(i);

										if (form.hasAttr("action")) {
											String action = form.attr("action");
											if (action.contains("#")) {
												// スキップ
											} else if (action.indexOf("javascript:") == 0) {
												// スキップ
											} else {

												// その他 自動的にフロントでイベントを起こすアクション

												// 相対パスを完全URLに補完
												String actionUrl = resolveUrl(
														url, action);

												// method取得
												String newMethod = "POST";
												// Only the exact attribute value "GET" selects GET;
												// a missing, lower-case or other value gives POST.
												if (form.attr("method").equals(
														"GET")) {
													newMethod = "GET";
												}

												// JavaScript生成.
												// form内の項目を舐めて、
												// param文字列を作成.
												StringBuilder jsBuilder = new StringBuilder();
												// The script gathers name=value pairs from text,
												// select-one, hidden, password and textarea fields,
												// and from checked checkboxes and radios. Values are
												// not encoded, so "&" or "=" inside a value splits
												// differently in processUrl or on the server.
												jsBuilder.append("form.action='';");
												jsBuilder.append("var inputlist=this.form.elements;");
												jsBuilder.append("var param='';");
												jsBuilder.append("for(var n=0;n<inputlist.length;n++){");
												jsBuilder.append("\tif(inputlist[n].type=='text') {param += inputlist[n].name+'='+inputlist[n].value+'&';}");
												jsBuilder.append("\telse if(inputlist[n].type=='select-one') {param += inputlist[n].name+'='+inputlist[n].value+'&';}");
												jsBuilder.append("\telse if(inputlist[n].type=='checkbox' && inputlist[n].checked) {param += inputlist[n].name+'='+inputlist[n].value+'&';}");
												jsBuilder.append("\telse if(inputlist[n].type=='hidden') {param += inputlist[n].name+'='+inputlist[n].value+'&';}");
												jsBuilder.append("\telse if(inputlist[n].type=='radio' && inputlist[n].checked) {param += inputlist[n].name+'='+inputlist[n].value+'&';}");
												jsBuilder.append("\telse if(inputlist[n].type=='password') {param += inputlist[n].name+'='+inputlist[n].value+'&';}");
												jsBuilder.append("\telse if(inputlist[n].type=='textarea') {param += inputlist[n].name+'='+inputlist[n].value+'&';}");
												jsBuilder.append("}");

												// ラストの&を削除.
												StringBuilder tailBuilder = new StringBuilder();
												// The script drops the trailing "&", hands the
												// action URL, method and param string to
												// android.linkClick, and returns false so the
												// browser does not submit.
												tailBuilder.append("if(param.length>0) param=param.substring(0,param.length-1);");

												// リンク処理を呼び出す.
												tailBuilder.append("android.linkClick('"
														+ actionUrl
														+ "', '"
														+ newMethod
														+ "', param );");
												// onclickイベントをキャンセル.
												tailBuilder.append("return false;");

												// submitボタンのnameとvalueを追加する.
												org.jsoup.select.Elements inputSubmits = form.getElementsByAttributeValue("type", "submit");
												// Only elements with a literal type="submit"
												// attribute are rewired. Each gets its own copy of
												// the script with its name=value pair added, so the
												// server can tell which button was pressed.
												for (int p = 0; p < inputSubmits.size(); p++) {
													Element es = inputSubmits.get(p);

													StringBuilder tempBuilder = new StringBuilder();
													tempBuilder.append(jsBuilder
															.toString());

													// jsに追加する項目.
													if (es.hasAttr("name")
															&& es.hasAttr("value")) {
														String submitName = es
																.attr("name");
														String submitValue = es
																.attr("value");
														tempBuilder
																.append("param += '"
																		+ submitName
																		+ "="
																		+ submitValue
																		+ "&';");
													}

													// 文字列を保管
													tempBuilder.append(tailBuilder
															.toString());
													String js = tempBuilder
															.toString();

													// onclickが存在している場合は、
													// 強引に一部書き換え
													if (es.hasAttr("onclick")) {
														String onclick = es
																.attr("onclick");
														// An existing onclick is kept as a condition: the
														// linkClick script runs only when it is truthy, and
														// the click returns false either way.
														onclick = "if("
																+ onclick
																+ "){" + js
																+ "}"
																+ " return false;";
														es.attr("onclick",
																onclick);
													} else {
														es.attr("onclick", js);
													}
												}
											}
										}
									}
								}
							}
						}

					} catch (IOException e) {
						// エラー処理
						e.printStackTrace();
						// Network, stream and URL errors end with a null-title dialog.
						showError(null,null);
					} finally {
						try {
							if (br != null) {
								br.close();
							}
							if (con != null) {
								con.disconnect();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					System.gc();

					// document is non-null only when an HTML page passed every check, so the
					// display callbacks fire only for successful pages.
					if (document != null) {
						String html = document.html();
						if (listener != null) {
							listener.finishWebLoad();
							// 画面表示処理
							listener.memHistory(url, method, postData);
							// The final URL after any "androidurl" rewrite or redirect is used as
							// both the base URL and the history URL, and the edited HTML is passed
							// as UTF-8.
							listener.loadDataWithBaseURL(url, html,
									"text/html", "UTF-8", url);
						}
					}
				}
			}
		}).start();
	}
}
