/*
 * Holds one accounting_m row in memory as plain strings, filled by AccountingDbHelper.loadAll
 * through the setters. Every field starts as an empty string, but the setters accept null, so a
 * null database column comes back as null. The owner field keeps the helper that created the
 * entry; nothing in this class reads it.
 */
package jp.co.cymemex.android.libs;

public final class AccountingEntry {

	final AccountingDbHelper owner;
	
	private String historyId;
	private String productId;
	private String purchaseTime;
	private String orderId;
	private String json;
	private String signature;
	private String resFlg;

	public AccountingEntry(AccountingDbHelper owner) {
		this.owner = owner;
		// The empty defaults only survive in entries built by hand; loadAll overwrites every
		// field.
		this.historyId = "";
		this.productId = "";
		this.purchaseTime = "";
		this.orderId = "";
		this.json = "";
		this.signature = "";
		this.resFlg = "";
	}

	public final String getHistoryId() {
		return historyId;
	}

	public final void setHistoryId(String historyId) {
		this.historyId = historyId;
	}
	
	public final String getProductId() {
		return productId;
	}

	public final void setProductId(String productId) {
		this.productId = productId;
	}
	
	public final String getPurchaseTime() {
		return purchaseTime;
	}

	public final void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public final String getOrderId() {
		return orderId;
	}

	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public final String getJson() {
		return json;
	}

	public final void setJson(String json) {
		this.json = json;
	}

	public final String getSignature() {
		return signature;
	}

	public final void setSignature(String signature) {
		this.signature = signature;
	}

	public final String getResFlg() {
		return resFlg;
	}

	public final void setResFlg(String resFlg) {
		this.resFlg = resFlg;
	}

}
