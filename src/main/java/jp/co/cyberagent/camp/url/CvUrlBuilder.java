/*
 * Builds the conversion URL for the period-checked path. The campaign key goes into the path, and
 * cvId, i4sa, any allowed options, ver and method go into the query, each URL-encoded as UTF-8.
 * Callers construct it with the values, then call buildUrl, which throws only when the key is
 * null. The option section is added only when extraParams holds entries, and the constructor sets
 * it to null.
 */
package jp.co.cyberagent.camp.url;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import jp.co.cyberagent.camp.util.errors.CodecException;

public final class CvUrlBuilder {

	private int cvId;

	private String campaignId;

	private String i4sa;

	private String version;

	private String method;
	
	private Map extraParams;

	public CvUrlBuilder(int cvId, String campaignId, String i4sa,
			String version, String method) {
		this.cvId = cvId;
		this.campaignId = campaignId;
		this.i4sa = i4sa;
		this.version = version;
		this.method = method;

		this.extraParams = null;
	}

	/**
	 * A null value becomes an empty string, so the URL shows "name=" rather than "name=null". A
	 * value such as "a b" is encoded as "a+b".
	 */
	private static final String encodeUrlParam(String value) {
		String result = "";
		if (value != null) {
			try {
				result = java.net.URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				/* このエラーは発生しない */
			}
		}
		return result;
	}

	public final String buildUrl() throws CodecException {

		// sendConversion catches this CodecException and sends nothing.
		if (this.campaignId == null) {
			/* キャンペーンIDがnullの場合は発行不可 */
			throw new CodecException();
		}

		/* 各パラメータのエンコード */
		String encCampaignId = null;
		try {
			encCampaignId = java.net.URLEncoder.encode(this.campaignId,
					"UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new CodecException(ex);
		}
		/* 追加のCVオプションが書かれている場合、オプション部分作成 */
		boolean optionFlag = (this.extraParams == null || this.extraParams
				.isEmpty()) ? false : true;
		String cvOption = new String();
		if (optionFlag) {
			StringBuffer buf = new StringBuffer("");
			Iterator it = this.extraParams.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry optionEntry = (Map.Entry) it.next();
				String key = (String) optionEntry.getKey();
				// Only prc and ex1 to ex10 are kept; any other key is dropped. Kept options follow
				// the map's iteration order and sit between i4sa and ver.
				if (key.equals("prc") || key.equals("ex1") || key.equals("ex2")
						|| key.equals("ex3") || key.equals("ex4")
						|| key.equals("ex5") || key.equals("ex6")
						|| key.equals("ex7") || key.equals("ex8")
						|| key.equals("ex9") || key.equals("ex10")) {
					buf
							.append("&"
									+ key
									+ "="
									+ encodeUrlParam((String) optionEntry
											.getValue()));
				}
			}
			cvOption = buf.toString();
		}
		/* 引き数に渡されたパラメータと上記完成したURLを元にURLを作成し返す */
		return "http://cv-tracker.example/s/" + encCampaignId + "/?cv=" + this.cvId
				+ "&i4sa=" + encodeUrlParam(this.i4sa) + cvOption + "&ver="
				+ encodeUrlParam(this.version) + "&method="
				+ encodeUrlParam(this.method);
	}
}
