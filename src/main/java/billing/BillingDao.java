/*
 * Keeps the billing module's purchases and products in two SQLite tables and mirrors each table in
 * a LiveData. The constructor reads both tables once, synchronously, to seed the LiveData. After
 * that the LiveData change only through the two insert methods. Each insert wipes its table,
 * writes the new list inside one transaction, and then posts a copy of the list to observers, so
 * observers see the latest write without querying the database again.
 */
package billing;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.draranor.billing.db.BillingDb;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and replaces the stored purchases and products. Each insert replaces the whole table, so
 * the tables always hold the latest query; the LiveData then carry the new lists.
 */
public class BillingDao {
    private final BillingDb db;
    private final MutableLiveData<List<ProductItem>> products;
    /**
     * Backs both purchasesLiveData and historyLiveData, so observers of either one get the same
     * lists.
     */
    private final MutableLiveData<List<Purchase2>> purchases;

    public BillingDao(BillingDb db) {
        this.db = db;
        // Both table queries run on the constructing thread before the object is usable.
        this.products = new MutableLiveData<>(loadProducts());
        this.purchases = new MutableLiveData<>(loadPurchases());
    }

    /**
     * The products offered for sale.
     */
    public LiveData<List<ProductItem>> productsLiveData() {
        return products;
    }

    /**
     * The purchases the user owns (both names serve the same stored list).
     */
    public LiveData<List<Purchase2>> purchasesLiveData() {
        return purchases;
    }

    public LiveData<List<Purchase2>> historyLiveData() {
        // Returns the same object as purchasesLiveData; no separate history is kept.
        return purchases;
    }

    public void insertPurchases(List<Purchase2> list) {
        SQLiteDatabase database = db.getWritableDatabase();
        // The delete and all inserts share one transaction, so a failure partway rolls everything
        // back and the previous rows stay.
        database.beginTransaction();
        try {
            // Clears every row first, so purchases missing from list disappear; an empty list
            // leaves the table empty.
            database.delete("purchases", null, null);
            for (Purchase2 purchase : list) {
                ContentValues values = new ContentValues();
                values.put("purchase_token", purchase.getPurchaseToken());
                values.put("order_id", purchase.getOrderId());
                values.put("package_name", purchase.getPackageName());
                values.put("product_id", purchase.getProductId());
                values.put("purchase_time", purchase.getPurchaseTime());
                values.put("purchase_state", purchase.getPurchaseState());
                values.put("auto_renewing", purchase.isAutoRenewing() ? 1 : 0);
                values.put("acknowledged", purchase.isAcknowledged() ? 1 : 0);
                values.put("data", purchase.getData());
                // With CONFLICT_REPLACE, a row that clashes with an earlier row on a table
                // constraint replaces it instead of failing the whole transaction.
                database.insertWithOnConflict("purchases", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this call, endTransaction rolls back; an exception from any insert skips it.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Reached only after a commit, since an exception skips it. postValue delivers on the main
        // thread, so this method may run on a background thread. The copy keeps later edits to the
        // caller's list away from observers.
        purchases.postValue(new ArrayList<>(list));
    }

    public void insertProducts(List<ProductItem> list) {
        SQLiteDatabase database = db.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete("products", null, null);
            for (ProductItem product : list) {
                ContentValues values = new ContentValues();
                values.put("product_id", product.getProductId());
                values.put("title", product.getTitle());
                values.put("currency_code", product.getCurrencyCode());
                values.put("price_text", product.getPriceText());
                values.put("price_micros", product.getPriceMicros());
                values.put("intro_price_micros", product.getIntroPriceMicros());
                values.put("cycle_count", product.getCycleCount());
                values.put("premium", product.isPremium() ? 1 : 0);
                database.insertWithOnConflict("products", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        products.postValue(new ArrayList<>(list));
    }

    private List<Purchase2> loadPurchases() {
        List<Purchase2> list = new ArrayList<>();
        // Rows come back oldest purchase_time first; try-with-resources closes the cursor even
        // when getColumnIndexOrThrow throws for a missing column.
        try (Cursor cursor = db.getReadableDatabase().query("purchases", null, null, null, null, null, "purchase_time")) {
            while (cursor.moveToNext()) {
                // The argument order differs from the column order written in insertPurchases:
                // order id comes first and the token sixth. Flags read true only when stored as 1.
                list.add(new Purchase2(
                        cursor.getString(cursor.getColumnIndexOrThrow("order_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("package_name")),
                        cursor.getString(cursor.getColumnIndexOrThrow("product_id")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("purchase_time")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("purchase_state")),
                        cursor.getString(cursor.getColumnIndexOrThrow("purchase_token")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("auto_renewing")) == 1,
                        cursor.getInt(cursor.getColumnIndexOrThrow("acknowledged")) == 1,
                        cursor.getString(cursor.getColumnIndexOrThrow("data"))));
            }
        }
        // An empty table gives an empty list, never null, so both LiveData start with a value.
        return list;
    }

    private List<ProductItem> loadProducts() {
        List<ProductItem> list = new ArrayList<>();
        // No ordering is requested, so product order is whatever SQLite returns and may differ
        // from insertion order.
        try (Cursor cursor = db.getReadableDatabase().query("products", null, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // premium reads true only for a stored 1, matching the 1 or 0 that insertProducts
                // writes.
                list.add(new ProductItem(
                        cursor.getString(cursor.getColumnIndexOrThrow("product_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("title")),
                        cursor.getString(cursor.getColumnIndexOrThrow("currency_code")),
                        cursor.getString(cursor.getColumnIndexOrThrow("price_text")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("price_micros")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("intro_price_micros")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("cycle_count")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("premium")) == 1));
            }
        }
        return list;
    }
}
