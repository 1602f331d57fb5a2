/*
 * Sends a numbered conversion by building a tracking URL and requesting it over HTTP.
 * sendConversion picks a path from the stored files that exist. An LTV parameter file, rebuilt if
 * its date is missing, leads to a period-checked CvUrlBuilder URL. A CV parameter file with no LTV
 * file leads to a FirstLaunchUrlBuilder URL, sent only after a reachability check and after the
 * browser-launch flag is written. With neither file, a new unsaved ID and today's date take the
 * period-checked path. Maps reach storage as JSON, and the application key and period length come
 * from assets.
 */
package jp.co.cyberagent.camp.tracking;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.camp.config.CampConstants;
import jp.co.cyberagent.camp.url.CvUrlBuilder;
import jp.co.cyberagent.camp.url.FirstLaunchUrlBuilder;
import jp.co.cyberagent.camp.util.CampCodeDecoder;
import jp.co.cyberagent.camp.util.IdGenerator;
import jp.co.cyberagent.camp.util.errors.CodecException;
import jp.co.cyberagent.camp.util.errors.InvalidCodeException;
import jp.co.cyberagent.camp.util.errors.MissingKeyException;
import jp.co.cyberagent.camp.http.HttpManager;
import jp.co.cyberagent.camp.http.errors.HttpNetworkException;
import jp.co.cyberagent.camp.http.errors.HttpStatusException;
import jp.co.cyberagent.camp.json.convert.JsonConverter;
import jp.co.cyberagent.camp.json.convert.errors.JsonEncodeException;
import jp.co.cyberagent.camp.json.convert.errors.JsonParseException;
import jp.co.cyberagent.camp.storage.FileStorage;
import jp.co.cyberagent.camp.storage.error.StorageException;

public final class CampCvTracking {

	/**
	 * Formats the current instant as eight digits, year first (yyyyMMdd), in the Tokyo zone.
	 * isWithinCvPeriod parses stored dates with the same pattern and zone, so the two must change
	 * together.
	 */
	private static final String formatTodayDate() {

		Date now = new Date();

		SimpleDateFormat todayDateFormat = new SimpleDateFormat("yyyyMMdd",
				CampConstants.locale);
		todayDateFormat.setTimeZone(CampConstants.timeZone);

		String todayStr = todayDateFormat.format(now);

		return todayStr;
	}

	/**
	 * Returns null when the key asset is absent, reads as null, or fails to decode. Every caller
	 * stops before building a URL when it gets null.
	 */
	private static String loadApplicationKey(Context context) {

		String appliKey = null;

		try {

			if (FileStorage.isAssetAvailable(context, "KEY_APL_KEY_FILE")) {

				String appliKeyFileSource = FileStorage.readAsset(context,
						"KEY_APL_KEY_FILE");

				if (appliKeyFileSource != null) {

					appliKey = CampCodeDecoder.decode(appliKeyFileSource);

				}

			}

		} catch (InvalidCodeException e) {

			// デコードに失敗した場合、アプリケーションキーを取得できなかったものとして処理する
			appliKey = null;
		}

		return appliKey;

	}

	/**
	 * Removes ASCII spaces, full-width spaces and tabs from the already decoded text. Any
	 * exception, null input included, gives null; parseInt then throws NumberFormatException, so
	 * the caller falls back to 90.
	 */
	private static String stripWhitespace(final String value) {

		String result = null;

		try {
			final byte b[] = value.getBytes("UTF-8");
			result = new String(b, "UTF-8");
			// Each replaceAll removes every match, so " 9 0\t" ends as "90".
			result = result.replaceAll(" ", "");
			result = result.replaceAll("　", "");
			result = result.replaceAll("\t", "");
		} catch (Exception e) {

		}

		return result;
	}

	/**
	 * Returns null when the file is absent, reads as null, or is not valid JSON. Callers treat
	 * that null as a damaged file and rebuild it.
	 */
	private static Map loadParamMap(Context context, String target) {

		Map paramMap = null;

		try {

			if (FileStorage.isFileAvailable(context, target)) {

				String paramMapSource = FileStorage.readFile(context
						.getApplicationContext(), target);

				if (paramMapSource != null) {

					paramMap = JsonConverter.decode(paramMapSource);

				}

			}

		} catch (JsonParseException e) {
			paramMap = null;
		}

		return paramMap;

	}

	public static final void sendConversion(Context context, int cvId) {

		Map targetTrackingParamMap;

		Map cvParamMap;

		// A null context, or a cvId outside 1 to 999 (for example 0 or 1000), returns before any
		// file is read or written.
		if (context == null) {
			return;
		}

		/* CV番号の値チェック */
		if (!(cvId > 0 && cvId <= 999)) {
			return;
		}

		/* LTVパラメータファイルの存在確認 */
		if (FileStorage.isFileAvailable(context, "KEY_LTV_PARAMETER")) {

			// A map with no CAMP_APP_DL_DATE is replaced by a new i4sa and today's date, and that
			// replacement is saved. Its old ID is discarded and the period restarts from today.
			targetTrackingParamMap = loadParamMap(context, "KEY_LTV_PARAMETER");
			// 内容が壊れている場合は作り直す
			if (targetTrackingParamMap == null || targetTrackingParamMap.get("CAMP_APP_DL_DATE") == null) {
				targetTrackingParamMap = new HashMap();
				targetTrackingParamMap.put("i4sa", IdGenerator.generateId());
				targetTrackingParamMap.put("CAMP_APP_DL_DATE", formatTodayDate());
				try {
					// If the save fails, the map in memory is still used for this call only.
					saveParamMap(context, targetTrackingParamMap, "KEY_LTV_PARAMETER");
				} catch (MissingKeyException e) {
					// 保存に失敗しても処理を続行する
				}
			}

		} else {

			/*
			 * LTVパラメータファイルが存在しない場合
			 * CVパラメータファイルが存在するかチェックする。存在する場合はLTVファイルの生成を行う
			 */
			if (FileStorage.isFileAvailable(context, "KEY_CV_PARAMETER")) {
				/* CVパラメータファイルが存在する場合 */
				Map newLtvParamMap;
				Map ltvParams;
				/*
				 * LTVファイルが有るか、存在するファイル中のLTVトラッキングIDとLTV計測開始日のパラメータがブランクでないかチェック
				 */
				if (FileStorage.isFileAvailable(context,
						"KEY_LTV_PARAMETER")) {
					/* 入っているLTVパラメータを読み込む */
					/* 存在チェック */
					/* LTVパラメータファイルが存在する場合 */
					ltvParams = loadParamMap(context,
							"KEY_LTV_PARAMETER");
					if (ltvParams!= null
							&& ltvParams.get("i4sa") != null
							&& ((String) ltvParams.get("i4sa"))
									.length() != 0
							&& ltvParams.get("CAMP_APP_DL_DATE") != null
							&& ((String) ltvParams
									.get("CAMP_APP_DL_DATE")).length() != 0) {
						/* 存在チェックをすべてクリアしている場合、これを使う */
						newLtvParamMap = ltvParams;
					} else {
						/* 内容が崩れている場合は作り直し */
						newLtvParamMap = new HashMap();
						/* LTVトラッキングIDの生成 */
						String newLtvTrackingId = IdGenerator
								.generateId();
						newLtvParamMap.put("i4sa",
								newLtvTrackingId);
						/*
						 * LTV計測開始日を、アプリ初回起動日として、起動日を保存
						 */
						String startLtvDate = formatTodayDate();
						newLtvParamMap.put("CAMP_APP_DL_DATE",
								startLtvDate);
						/* 新しいLTVトラッキングIDとLTV計測開始日を保存 */
						try {
							saveParamMap(context, newLtvParamMap,
									"KEY_LTV_PARAMETER");
						} catch (MissingKeyException e) {
							// 保存に失敗しても処理を続行する
						}
					}
				} else {
					/* LTV_PARAMETERが存在しない場合、それを作る */
					newLtvParamMap = new HashMap();
					/*
					 * LTVトラッキングIDの生成
					 */
					String newLtvTrackingId = IdGenerator
							.generateId();
					// Saving the new ID and date sends later calls down the LTV-file branch. This
					// same i4sa goes into the first-launch URL below.
					newLtvParamMap.put("i4sa", newLtvTrackingId);
					/* LTV計測開始日を、アプリ初回起動日として、起動日を保存 */
					String startLtvDate = formatTodayDate();
					newLtvParamMap.put("CAMP_APP_DL_DATE",
							startLtvDate);
					/* 新しいLTVトラッキングIDとLTV計測開始日を保存 */
					try {
						saveParamMap(context, newLtvParamMap,
								"KEY_LTV_PARAMETER");
					} catch (MissingKeyException e) {
						// 保存に失敗しても処理を続行する
					}
				}

				/* アプリケーションキーを読み出す */
				String appliKey = loadApplicationKey(context);
				// Returning here does not undo the LTV file written above.
				if (appliKey == null) {
					// アプリケーションキーを取得できなかった場合は、処理を中断する
					return;
				}

				// 動作状態の読み込み
				/* 追跡パラメータを読み込む */
				if (FileStorage.isFileAvailable(context,
						"KEY_CV_PARAMETER")) {
					/* CVパラメータファイルが存在する場合 */
					cvParamMap = loadParamMap(context, "KEY_CV_PARAMETER");
					if (cvParamMap == null) {
						/*
						 * ファイル中のデータが壊れている場合は、新規発行する
						 */
						cvParamMap = new HashMap();
					}
					// A missing sbr, i4u or rf becomes an empty string, so the URL still carries
					// the name with no value, as in "&sbr=&i4sa=".
					if (cvParamMap.get("sbr") == null) {
						cvParamMap.put("sbr", "");
					}
					if (cvParamMap.get("i4u") == null) {
						cvParamMap.put("i4u", "");
					}
					if (cvParamMap.get("rf") == null) {
						cvParamMap.put("rf", "");
					}
				} else {
					/* CVパラメータファイルが存在しない場合、新規に発行する */
					cvParamMap = new HashMap();
					cvParamMap.put("sbr", "");
					cvParamMap.put("i4u", "");
					cvParamMap.put("rf", "");
				}
				/* 作成して送信 */
				FirstLaunchUrlBuilder urlBuilder = new FirstLaunchUrlBuilder(cvId,
						appliKey, (String) cvParamMap.get("sbr"),
						(String) newLtvParamMap.get("i4sa"),
						(String) cvParamMap.get("i4u"),
						(String) cvParamMap.get("rf"), "2.2.1",
						"sendConversion");
				/* URLの作成 */
				String url;
				try {
					url = urlBuilder.buildUrl();
					// A null key makes buildUrl throw rather than return null. The prefix test
					// rejects any result that does not begin with "http".
					if (url == null) {
						return;
					} else if (!url.substring(0, 4).equals("http")) {
						return;
					}
				} catch (CodecException e1) {
					return;
				}
				/* チェック用に事前にHTTPアクセステスト */
				if (HttpManager.isAccessibleUrl("http://cv-tracker.example/sp.socket.check")) {
					/* ブラウザ起動フラグを保存 */
					try {
						// The flag "1" is written after the reachability check passes but before
						// the access, so it stays set even when accessURL then fails.
						FileStorage.writeFile(context,
								"KEY_BROWSER_LAUNCH_FLAG", "1");
					} catch (StorageException e) {
					}
					/* 作成できればURLを渡してアクセス。 */
					try {
						// A status or network failure ends the call silently; nothing is retried
						// or recorded.
						HttpManager.accessURL(url);
					} catch (HttpStatusException e) {
						return;
					} catch (HttpNetworkException e) {
						return;
					}

				} else {
					/* HTTPアクセスが無理な場合処理しない */
				}
				// The first-launch path ends here and never reaches the period check below.
				return;

			} else {
				/* 他の場合、すなわちLTVファイルもCVパラメータファイルも無い場合 */
				/* トラッキング用パラメータを新規に作成する（保存はしない） */
				targetTrackingParamMap = new HashMap();
				String newLtvTrackingId = IdGenerator
						.generateId();
				// This ID and date are not saved, so each call with neither file sends a different
				// i4sa. The period check then starts at today's Tokyo midnight, which the current
				// time is normally past, so it passes.
				targetTrackingParamMap.put("i4sa", newLtvTrackingId);
				/* LTV計測開始日として本日の日付を設定 */
				String startLtvDate = formatTodayDate();
				targetTrackingParamMap.put("CAMP_APP_DL_DATE", startLtvDate);
			}
		}

		/* アプリケーションキーを読み出す */
		String appliKey = loadApplicationKey(context);
		// This check runs for both the LTV-file branch and the no-file branch.
		if (appliKey == null) {
			// アプリケーションキーを取得できなかった場合は、処理を中断する
			return;
		}

		/* CV有効期間内か、CV有効期間判定を行う */
		if (isWithinCvPeriod(context, (String) targetTrackingParamMap.get("CAMP_APP_DL_DATE"))) {
			/* 作成して送信 */
			CvUrlBuilder urlBuilder = new CvUrlBuilder(cvId, appliKey,
					(String) targetTrackingParamMap.get("i4sa"), "2.2.1",
					"sendConversion");
			/* URLの作成 */
			String url;
			// This applies the same URL checks as the first-launch path, but there is no
			// reachability test or launch flag before the access.
			try {
				url = urlBuilder.buildUrl();
				if (url == null) {
					return;
				} else if (!url.substring(0, 4).equals("http")) {
					return;
				}
			} catch (CodecException e1) {
				return;
			}
			/* URLにアクセスする */
			/* 作成できればURLを渡してアクセス。 */
			try {
				HttpManager.accessURL(url);
			} catch (HttpStatusException e) {
				return;
			} catch (HttpNetworkException e) {
				return;
			}
		} else {
			/* 有効期間内でない場合処理しない */
		}
	}

	/**
	 * Encodes the map as JSON and writes it under the target key. An encode failure and a write
	 * failure both surface as MissingKeyException, and every caller here catches and ignores it.
	 */
	private static final void saveParamMap(Context context, Map paramMap, String target)
			throws MissingKeyException {

		try {

			String paramMapSource = JsonConverter.encode(paramMap);

			FileStorage.writeFile(context, target, paramMapSource);

		} catch (JsonEncodeException e) {

			throw new MissingKeyException();

		} catch (StorageException e) {

			throw new MissingKeyException();

		}

	}

	/**
	 * The period is read from the KEY_CV_PERIOD asset and accepted only in the range 1 to 180
	 * days. A missing asset, text that is not a number, or an out-of-range value leaves the
	 * default of 90.
	 */
	private static boolean isWithinCvPeriod(Context context,
			String campAppDlDate) {

		/* 有効期間設定を取得し、無い場合はデフォルト値を使う */

		// デフォルトは90日とする
		int cvPeriodDays = 90;

		// 有効期間設定を読み込む
		try {

			if (FileStorage.isAssetAvailable(context, "KEY_CV_PERIOD")) {

				String cvPeriodSource = FileStorage.readAsset(context,
						"KEY_CV_PERIOD");

				if (cvPeriodSource != null) {
					// For example, an asset holding " 30\t" gives 30 days, while "200" is out of
					// range and resets to 90.
					cvPeriodDays = Integer.parseInt(stripWhitespace(cvPeriodSource));

					if (!(cvPeriodDays > 0 && cvPeriodDays <= 180)) {
						cvPeriodDays = 90; // フォールバック
					}
				}

			}

			// ファイル自体が存在しなければ、デフォルトをとる

		} catch (NumberFormatException e) {

			// 数値に変換できなかった場合も、デフォルトをとる

		}

		Date cvStartDate, cvEndDateCalc, cvEndDate;

		SimpleDateFormat cvPeriodDateFormat = new SimpleDateFormat(
				"yyyyMMdd", CampConstants.locale);
		cvPeriodDateFormat.setTimeZone(CampConstants.timeZone);

		// 比較を行う
		try {

			// The date parses to midnight Tokyo time on that day. The end is that instant plus
			// cvPeriodDays calendar days, so with 90 days the window closes at midnight 90 days
			// later.
			cvStartDate = cvPeriodDateFormat.parse(campAppDlDate);
			cvEndDateCalc = cvPeriodDateFormat.parse(campAppDlDate);

			// 有効期間満了日を求める
			Calendar cal = Calendar.getInstance(CampConstants.timeZone,
					CampConstants.locale);

			cal.setTime(cvEndDateCalc);
			cal.add(Calendar.DATE, cvPeriodDays);

			cvEndDate = cal.getTime();

		} catch (ParseException e) {

			// 日付の変換に失敗した場合は、CV有効期間外にあるとみなして処理する
			return false;

		}

		// 様々な条件で現状を判定する
		Date nowDate = new java.util.Date();

		// Both bounds are strict: a current time exactly at the start or end instant counts as
		// outside. An unparseable date has already returned false above.
		if (nowDate.after(cvStartDate) && nowDate.before(cvEndDate)) {
			// 現在日時がCV計測開始日より後ろ、かつ現在日時がCV計測期間満了日より手前の場合
			// 条件に合致しているので、trueを返す
			return true;
		} else {
			// 日時の条件が合わないので、falseを返す
			return false;
		}

	}

}
