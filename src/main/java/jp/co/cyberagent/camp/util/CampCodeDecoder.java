package jp.co.cyberagent.camp.util;

import java.io.UnsupportedEncodingException;

import jp.co.cyberagent.camp.util.errors.InvalidCodeException;

/**
 * キャンペーンIDを抽出するクラスです。
 */
public final class CampCodeDecoder {

	/**
	 * キャンペーンIDを抽出します
	 *
	 * @param encoded 16進数でエンコードされたコード
	 * @return キャンペーンID
	 * @throws InvalidCodeException コードの形式が不正な場合
	 */
	public static String decode(String encoded) throws InvalidCodeException {
		// Two hex digits form each byte, so "41" becomes 0x41. With an odd length the last digit
		// is ignored.
		byte[] buff = new byte[encoded.length()/2];
		try {
			for(int i=0; i < buff.length; i++) {
			  buff[i] = (byte)Integer.parseInt(encoded.substring(i*2, (i+1)*2), 16);
			}
			String str = new String(buff, "UTF-8");
			//camp_<id>_apl
			String[] strArray = str.split("_", -1);
			// A limit of -1 keeps trailing empty parts, so "camp_5_apl_" yields four parts and is
			// rejected.
			if (strArray.length != 3) {
				throw new InvalidCodeException();
			}
			if (!strArray[0].equals("camp")) {
				throw new InvalidCodeException();
			}
			if (!strArray[2].equals("apl")) {
				throw new InvalidCodeException();
			}
			// Parsing and printing again normalises the id: "007" returns "7". Text outside int
			// range or non-numeric text, like a non-hex digit above, becomes InvalidCodeException.
			int nid = Integer.parseInt(strArray[1]);
			String result = Integer.toString(nid);
			return result;
		} catch (UnsupportedEncodingException e) {
			throw new InvalidCodeException();
		} catch (NumberFormatException e) {
			throw new InvalidCodeException();
		}

	}

}
