/*
 * Stores purchase records in a local SQLite database, one row per history id in accounting_m,
 * beside a cancel_m table with a single id column. The static helpers take an already open
 * database and insert, update or delete rows keyed by add_history_id or product_id. loadAll reads
 * every row back into AccountingEntry objects sorted by history id. res_flg is '0' after insert
 * because the column has that default and insertAccounting never sets it.
 */
package jp.co.cymemex.android.libs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public final class AccountingDbHelper extends SQLiteOpenHelper {

    /**
     * 3 is the schema version; raising it makes SQLiteOpenHelper call onUpgrade the next time the
     * database is opened.
     */
    public AccountingDbHelper(Context context) {
        super(context, 
                "accounting.db",
                null,
                3);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // "if not exists" lets onCreate also run from onUpgrade, and on an existing file, without
        // failing.
        database.execSQL("create table if not exists cancel_m("
                + "cancel_history_id text)");
        database.execSQL("create table if not exists accounting_m("
                + "add_history_id text, "
                + "product_id text, "
                + "purchase_time text, "
                + "order_id text, "
                + "json text, "
                + "signature text, "
                + "res_flg text DEFAULT '0')");
    }

    @Override
    public final void  onUpgrade(SQLiteDatabase database,
            int oldVersion, int newVersion) {
        // Rows are not migrated: any version increase wipes both tables and recreates them empty.
        database.execSQL("drop table if exists cancel_m");
        database.execSQL("drop table if exists accounting_m");
        onCreate(database);
    }
    
    /**
     * Deletes every row whose add_history_id equals historyId, bound as a parameter rather than
     * spliced into SQL; String.valueOf turns a null id into the text "null", which matches only
     * rows holding that literal text.
     */
    public static void deleteByHistoryId(SQLiteDatabase database, String historyId) {
		StringBuilder sb = new StringBuilder();
		sb.append("add_history_id");
		sb.append(" = ");
		sb.append("?");
		String whereClause = sb.toString();
		database.delete("accounting_m", whereClause, new String[] { String.valueOf(historyId) });
    }
    
    /**
     * Sets res_flg on every row with the given history id; if none match, nothing changes and no
     * error is raised.
     */
    public static void updateResFlg(SQLiteDatabase database, String historyId, String resFlg) {
    	ContentValues values = new ContentValues();
    	values.put("res_flg", resFlg);
    	StringBuilder sb = new StringBuilder();
    	sb.append("add_history_id");
    	sb.append(" = ");
    	sb.append("?");
    	String whereClause = sb.toString();
    	database.update("accounting_m", values, whereClause, new String[] { String.valueOf(historyId) });
    }
    
    /**
     * Adds a row without checking for an existing one with the same history id, so the same id can
     * appear on several rows; the "" null-column hack only matters for empty values, which never
     * happens here.
     */
    public static void insertAccounting(SQLiteDatabase database, String historyId, String productId,
    		String purchaseTime, String orderId, String json, String signature) {
    	ContentValues values = new ContentValues();
    	values.put("add_history_id", historyId);
    	values.put("product_id", productId);
    	values.put("purchase_time", purchaseTime);
    	values.put("order_id", orderId);
    	values.put("json", json);
    	values.put("signature", signature);
    	database.insert("accounting_m", "", values);
    }
    
    /**
     * Moves every row with the given product id onto the new history id and returns the number of
     * rows changed, so 0 means no purchase of that product is stored.
     */
    public static int updateHistoryIdByProductId(SQLiteDatabase database, String historyId, String productId) {
    	ContentValues values = new ContentValues();
    	values.put("add_history_id", historyId);
    	StringBuilder sb = new StringBuilder();
    	sb.append("product_id");
    	sb.append(" = ");
    	sb.append("?");
    	String whereClause = sb.toString();
    	return database.update("accounting_m", values, whereClause, new String[] { String.valueOf(productId) });
    }    

    /**
     * Overwrites every field except add_history_id and res_flg on rows matching historyId,
     * returning the affected row count, 0 for an unknown id.
     */
    public static int updateAccountingDetails(SQLiteDatabase database, String historyId, String productId,
    		String purchaseTime, String orderId, String json, String signature) {
    	ContentValues values = new ContentValues();
    	values.put("product_id", productId);
    	values.put("purchase_time", purchaseTime);
    	values.put("order_id", orderId);
    	values.put("json", json);
    	values.put("signature", signature);
    	StringBuilder sb = new StringBuilder();
    	sb.append("add_history_id");
    	sb.append(" = ");
    	sb.append("?");
    	String whereClause = sb.toString();
    	return database.update("accounting_m", values, whereClause, new String[] { String.valueOf(historyId) });
    }

    /**
     * Returns null rather than an empty list when the table is empty, so callers must check for
     * null before iterating.
     */
    public final List loadAll(SQLiteDatabase database) {

		String[] columns = {
				"add_history_id",
				"product_id",
				"purchase_time",
				"order_id",
				"json",
				"signature",
				"res_flg"
		};
		
		// Orders by add_history_id as text, so ids compare as strings: "10" sorts before "9".
		Cursor cursor = database.query(
				"accounting_m",
				columns,
				null,
				null,
				null,
				null,
				"add_history_id");
		
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		List entries = new ArrayList();
		
		while (cursor.moveToNext()) {
			// The getString indexes follow the order of the columns array; reordering that array
			// requires changing these indexes too.
			AccountingEntry entry = new AccountingEntry(this);
			entry.setHistoryId(cursor.getString(0));
			entry.setProductId(cursor.getString(1));
			entry.setPurchaseTime(cursor.getString(2));
			entry.setOrderId(cursor.getString(3));
			entry.setJson(cursor.getString(4));
			entry.setSignature(cursor.getString(5));
			entry.setResFlg(cursor.getString(6));
			entries.add(entry);
		}
		
		cursor.close();
		
		return entries;
	}
}
