/*
 * Opens the billing SQLite database through one shared helper. getInstance makes it once, and
 * billingDao() makes one BillingDao on it the first time it is asked for. onCreate builds both
 * tables when the database file is first created.
 */
package com.draranor.billing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import billing.BillingDao;

/**
 * The billing module's database: the current purchases and the products offered for sale.
 */
public class BillingDb extends SQLiteOpenHelper {
    private static final String NAME = "billing.db";
    private static final int VERSION = 1;
    /**
     * Shared for the whole process; getInstance is synchronized so two threads cannot each make
     * one.
     */
    private static BillingDb instance;
    private BillingDao billingDao;

    private BillingDb(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized BillingDb getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the helper never holds on to an activity.
            instance = new BillingDb(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized BillingDao billingDao() {
        if (billingDao == null) {
            billingDao = new BillingDao(this);
        }
        return billingDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // purchase_token is the key, so a plain INSERT of a token already present fails.
        db.execSQL("CREATE TABLE purchases (purchase_token TEXT PRIMARY KEY, order_id TEXT, package_name TEXT,"
                + " product_id TEXT, purchase_time INTEGER, purchase_state INTEGER, auto_renewing INTEGER,"
                + " acknowledged INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE products (product_id TEXT PRIMARY KEY, title TEXT, currency_code TEXT,"
                + " price_text TEXT, price_micros INTEGER, intro_price_micros INTEGER, cycle_count INTEGER,"
                + " premium INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
