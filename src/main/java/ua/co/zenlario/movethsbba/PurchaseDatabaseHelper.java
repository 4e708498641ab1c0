package ua.co.zenlario.movethsbba;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper for PurchaseDatabase: every order in history (keyed by order id) and the count
 * bought of each product in purchased (keyed by the hashed product id).
 */
final class PurchaseDatabaseHelper extends SQLiteOpenHelper {
    PurchaseDatabaseHelper(PurchaseDatabase database, Context context) {
        super(context, "purchase.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id TEXT PRIMARY KEY, productId TEXT, state INTEGER, purchaseTime INTEGER, developerPayload TEXT)");
        db.execSQL("CREATE TABLE purchased (_id TEXT PRIMARY KEY, quantity INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
