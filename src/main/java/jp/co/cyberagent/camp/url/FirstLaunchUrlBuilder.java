/*
 * Builds the first-launch conversion URL. Beyond what CvUrlBuilder sends, it also carries sbr, i4u
 * and rf taken from the CV parameter file. Callers construct it with all eight values, then call
 * buildUrl, which URL-encodes each one as UTF-8 and throws only when the campaign key is null. The
 * option section is added only when extraParams holds entries, and the constructor sets it to
 * null.
 */
package jp.co.cyberagent.camp.url;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;

import jp.co.cyberagent.camp.util.errors.CodecException;

public final class FirstLaunchUrlBuilder {

	private int cvId;

	private String campaignId;

	private String sbr;

	private String i4sa;

	private String i4u;

	private String rf;

	private String version;

	private String method;

	private Map extraParams;

	public FirstLaunchUrlBuilder(int cvId, String campaignId, String sbr,
			String i4sa, String i4u, String rf, String version, String method) {
		this.cvId = cvId;
		this.campaignId = campaignId;
		this.sbr = sbr;
		this.i4sa = i4sa;
		this.i4u = i4u;
		this.rf = rf;
		this.version = version;
		this.method = method;

		this.extraParams = null;
	}

	/**
	 * A null value becomes an empty string, so for example a null rf still appears in the URL as
	 * "&rf=".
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

	/**
	 * The query order is fixed as cv, sbr, i4sa, i4u, rf, options, ver, method. With cvId 5 and an
	 * empty sbr, the query begins "?cv=5&sbr=&i4sa=".
	 */
	public final String buildUrl() throws CodecException {

		// sendConversion catches this CodecException and returns without writing the launch flag.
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
				// Only prc and ex1 to ex10 are kept. They are placed after rf and before ver, in
				// the map's iteration order.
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
				+ "&sbr=" + encodeUrlParam(this.sbr) + "&i4sa="
				+ encodeUrlParam(this.i4sa) + "&i4u=" + encodeUrlParam(this.i4u)
				+ "&rf=" + encodeUrlParam(this.rf) + cvOption + "&ver="
				+ encodeUrlParam(this.version) + "&method="
				+ encodeUrlParam(this.method);
	}
}
