/*
 * Local purchase store with two tables: history, one row per order keyed by order id, and
 * purchased, one row per product with a derived quantity. Product ids are stored only in hashed
 * form: hashId turns the saved user id plus item id into an MD5 hex string, tying rows to that
 * user. recordOrder upserts the order, then recounts that product's history and rewrites or
 * deletes its purchased row.
 */
package ua.co.zenlario.movethsbba;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PurchaseDatabase {
    private static final String[] HISTORY_COLUMNS = {"_id", "productId", "state", "purchaseTime", "developerPayload"};
    private static final String[] PURCHASED_COLUMNS = {"_id", "quantity"};
    private SQLiteDatabase db;
    private PurchaseDatabaseHelper helper;
    private final String userId;

    public PurchaseDatabase(Context context) {
        this.helper = new PurchaseDatabaseHelper(this, context);
        this.db = this.helper.getWritableDatabase();
        // The user id is read once here, so a later change to the preference takes effect only in
        // a new instance.
        this.userId = context.getSharedPreferences("SideUpPrefs", 0).getString("userId", "");
    }

    /**
     * Synchronized so the upsert, recount and rewrite for one order do not interleave with another
     * call on this instance; returns the product's new owned count.
     */
    public final synchronized int recordOrder(String orderId, String itemId, int purchaseState, long purchaseTime, String payload) {
        int count;
        Object[] args = {"Product", itemId, "State", purchaseState};
        ContentValues values = new ContentValues();
        values.put("_id", orderId);
        values.put("productId", hashId(itemId));
        values.put("state", (Integer) purchaseState);
        values.put("purchaseTime", purchaseTime);
        values.put("developerPayload", payload);
        Log.w(getClass().getName(), "order: " + values.toString());
        // replace deletes any row with the same order id before inserting, so a repeated order id
        // updates that order's state instead of adding a row.
        this.db.replace("history", null, values);
        Cursor historyCursor = this.db.query("history", HISTORY_COLUMNS, "productId=?", new String[]{hashId(itemId)}, null, null, null, null);
        if (historyCursor == null) {
            count = 0;
        } else {
            try {
                int purchasedCount = 0;
                while (historyCursor.moveToNext()) {
                    int state = historyCursor.getInt(2);
                    // States 0 and 2 count as owned; orders in states 0, 1 and 2 give a count of
                    // 2.
                    if (state == 0 || state == 2) {
                        purchasedCount++;
                    }
                }
                if (purchasedCount == 0) {
                    // A product with no owned orders loses its purchased row entirely rather than
                    // keeping quantity 0.
                    this.db.delete("purchased", "_id=?", new String[]{hashId(itemId)});
                    count = purchasedCount;
                } else {
                    ContentValues purchasedValues = new ContentValues();
                    purchasedValues.put("_id", hashId(itemId));
                    purchasedValues.put("quantity", Integer.valueOf(purchasedCount));
                    Log.w(getClass().getName(), purchasedValues.toString());
                    // Replacing on the hashed id keeps at most one purchased row per product.
                    this.db.replace("purchased", null, purchasedValues);
                    count = purchasedCount;
                }
            } finally {
                if (historyCursor != null) {
                    historyCursor.close();
                }
            }
        }
        return count;
    }

    public final String hashId(String itemId) {
        String userIdItemId = this.userId + itemId;
        String hashId = null;
        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(userIdItemId.getBytes());
            // Signum 1 makes the digest a positive number; toString(16) drops leading zeros, so
            // the hex string can be shorter than 32 characters.
            hashId = new BigInteger(1, m.digest()).toString(16);
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable the result is null.
            e.printStackTrace();
        }
        return hashId;
    }

    public final void close() {
        // Closing the helper closes the database opened in the constructor, so this instance
        // cannot query afterwards.
        this.helper.close();
    }

    public final Cursor getPurchasedCursor() {
        return this.db.query("purchased", PURCHASED_COLUMNS, null, null, null, null, null);
    }
}
