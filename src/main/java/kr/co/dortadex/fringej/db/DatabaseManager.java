/*
 * Keeps a local SQLite database of market and payment tables through a private SQLiteOpenHelper.
 * The helper creates both tables on first open; on any version change it drops and recreates them,
 * so stored rows do not survive an upgrade. The market methods store and read only idx and moddate
 * per row: insertMarket adds a row, updateMarketforModdate changes a moddate, and SelectIntoMarket
 * and getMarketList read rows back. Callers can wrap writes in beginTransaction,
 * setTransactionSuccessful and endTransaction, which all act on the helper's writable database.
 */
package kr.co.dortadex.fringej.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import kr.co.dortadex.fringej.model.Market;

public class DatabaseManager {
	private static final String TAG = "DatabaseManager";

	private SQLiteOpenHelper openHelper = null;

    private static final String ROOT_DIR = "/data/data/kr.co.dortadex.fringej/";
    private static final String DB_DIR = ROOT_DIR + "databases/";
	
	private static final String DATABASE_NAME = "fringej.db";
	private static final int DATABASE_VERSION = 7;

	public static final int STATE_NONE = 0;
	public static final int STATE_DELETED = 1;
	public static final int STATE_EXIST = 2;

	final static String TABLE_FRINGEJ = "fringe";
	final static String TABLE_PAGE = "page";
	final static String TABLE_STREET = "street";
	final static String TABLE_DETAIL = "detail";

	final static String TABLE_MARKET = "market";
	final static String TABLE_COMMENT = "comment";
	final static String TABLE_PAYMENT = "payment";

	/**
	 * These column names are shared by the CREATE statement and the projection. Their order in
	 * MARKET_PROJECTION must match the MARKET_* cursor indexes below.
	 */
	private class MarketColumns {
		public static final String IDX = "idx";
		public static final String NAME = "name";
		public static final String PICTURE = "picture";
		public static final String CONTENT = "content";
		public static final String MODDATE = "moddate";
	}

	private class PaymentColumns {
		public static final String IDX = "idx";
		public static final String NAME = "name";
		public static final String PHONENUMBER = "phonenumber";
		public static final String POSTCD = "postcd";
		public static final String ADDRESS = "address";
		public static final String REMAINDER_ADDRESS = "remainder_address";
	}

	/**
	 * These are cursor indexes into MARKET_PROJECTION and PAYMENT_PROJECTION. For example,
	 * MARKET_MODDATE is 4, which is the fifth projected column, moddate.
	 */
	private static final int MARKET_IDX = 0;
	private static final int MARKET_NAME = 1;
	private static final int MARKET_PICTURE = 2;
	private static final int MARKET_CONTENT = 3;
	private static final int MARKET_MODDATE = 4;
	private static final int PAYMENT_IDX = 0;
	private static final int PAYMENT_NAME = 1;
	private static final int PAYMENT_PHONENUMBER = 2;
	private static final int PAYMENT_POSTCD = 3;
	private static final int PAYMENT_ADDRESS = 4;
	private static final int PAYMENT_REMAINDER_ADDRESS = 5;

	final String[] MARKET_PROJECTION = { MarketColumns.IDX, MarketColumns.NAME,
			MarketColumns.PICTURE, MarketColumns.CONTENT, MarketColumns.MODDATE };

	final String[] PAYMENT_PROJECTION = { PaymentColumns.IDX,
			PaymentColumns.NAME, PaymentColumns.PHONENUMBER,
			PaymentColumns.POSTCD, PaymentColumns.ADDRESS,
			PaymentColumns.REMAINDER_ADDRESS };

	public DatabaseManager(Context context) {
		openHelper = new DatabaseHelper(context);
	}

	private final class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// MARKET
		@Override
		public void onCreate(SQLiteDatabase db) {
			// idx is UNIQUE, so a second market row with the same idx is refused rather than
			// added.
			String CREATE_MARKET = "CREATE TABLE " + TABLE_MARKET + " ("
					+ MarketColumns.IDX + " INTEGER UNIQUE,"
					+ MarketColumns.NAME + " TEXT," + MarketColumns.PICTURE
					+ " TEXT," + MarketColumns.CONTENT + " TEXT,"
					+ MarketColumns.MODDATE + " TEXT)";
			db.execSQL(CREATE_MARKET);
			String CREATE_PAYMENT = "CREATE TABLE " + TABLE_PAYMENT + " ("
					+ PaymentColumns.IDX + " INTEGER PRIMARY KEY,"
					+ PaymentColumns.NAME + " TEXT,"
					+ PaymentColumns.PHONENUMBER + " TEXT,"
					+ PaymentColumns.POSTCD + " TEXT,"
					+ PaymentColumns.ADDRESS + " TEXT,"
					+ PaymentColumns.REMAINDER_ADDRESS + " TEXT)";
			db.execSQL(CREATE_PAYMENT);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This runs for any stored version different from 7. Both tables and all their rows
			// are discarded before onCreate rebuilds them empty.
			db.execSQL("DROP TABLE if exists market");
			db.execSQL("DROP TABLE if exists payment");
			onCreate(db);
		}
	}

	/**
	 * condition is a raw WHERE clause with no bound arguments; null selects every row.
	 */
	public Map<Integer, Market> getMarketList(String condition) {

		final SQLiteDatabase db = openHelper.getReadableDatabase();

		final String sortOrder = String.format("%s DESC", MarketColumns.IDX);

		final Cursor cursor = db.query(TABLE_MARKET, MARKET_PROJECTION,
				condition, null, null, null, sortOrder);

		final Map<Integer, Market> marketList = new HashMap<Integer, Market>();
		// On an empty cursor, moveToFirst leaves isAfterLast true, so an empty or unmatched table
		// gives an empty map.
		cursor.moveToFirst();
		// Each row read keeps idx and moddate, and is keyed by its idx.
		while (!cursor.isAfterLast()) {
			Market market = new Market();
			market.idx = cursor.getInt(MARKET_IDX);
			market.moddate = cursor.getString(MARKET_MODDATE);
			marketList.put(market.idx, market);
			cursor.moveToNext();
		}
		cursor.close();

		return marketList;
	}

	public void updateMarketforModdate(int idx, String moddate) {

		final SQLiteDatabase db = openHelper.getWritableDatabase();

		// moddate is bound as an argument rather than formatted into the SQL
		String sql = String.format("UPDATE %s SET %s = ? WHERE %s = %d",
				TABLE_MARKET, MarketColumns.MODDATE,
				MarketColumns.IDX, idx);

		// An idx with no matching row updates nothing and raises no error.
		db.execSQL(sql, new Object[] { moddate });
	}

	public Market SelectIntoMarket(int idx) {

		final SQLiteDatabase db = openHelper.getReadableDatabase();

		// Only moddate is selected, which is why convertCursorToMarket reads column 0.
		String sql = String.format("SELECT %s FROM %s WHERE %s = %d",
				MarketColumns.MODDATE, TABLE_MARKET, MarketColumns.IDX, idx);

		Market market = null;
		final Cursor cursor = db.rawQuery(sql, null);
		cursor.moveToFirst();
		// If several rows match, the last one read wins. If none match, market stays null and null
		// is returned.
		while (!cursor.isAfterLast()) {
			market = convertCursorToMarket(cursor);
			cursor.moveToNext();
		}
		cursor.close();
		return market;
	}

	public void insertMarket(Market _market) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		final Market market = _market;

		values = new ContentValues();

		// Only idx and moddate are written; the other columns stay NULL. SQLiteDatabase.insert
		// returns -1 instead of throwing when idx clashes with the UNIQUE column, so a duplicate
		// leaves the existing row unchanged.
		values.put(MarketColumns.IDX, market.idx);
		values.put(MarketColumns.MODDATE, market.moddate);
		db.insert(TABLE_MARKET, null, values);

	}

	private Market convertCursorToMarket(final Cursor cursor) {
		final Market market = new Market();
		market.moddate = cursor.getString(0);
		return market;
	}

	/**
	 * SQLiteOpenHelper caches its writable database, so these three calls reach the same
	 * connection. endTransaction commits only if setTransactionSuccessful ran in between;
	 * otherwise it rolls back.
	 */
	public void beginTransaction() {
		openHelper.getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		openHelper.getWritableDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		openHelper.getWritableDatabase().endTransaction();
	}

	/**
	 * Closes the helper's open database. Later calls reopen it through getReadableDatabase or
	 * getWritableDatabase.
	 */
	public void closeDB() {
		openHelper.close();
	}
}
