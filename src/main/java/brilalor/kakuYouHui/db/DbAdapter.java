/*
 * Keeps a local SQLite store for three kinds of records: saved search strings with a category,
 * coupon records keyed by coupon number, and stamp records keyed by stamp number. A caller must
 * call open() before anything else, because open() creates the helper and the shared writable
 * handle mDb that every query, insert, update and delete uses. open() then checks sqlite_master
 * and creates any of the three tables that is missing. Each update method first looks the key up,
 * then either inserts a full row or changes an existing one. The list-style getters return null
 * instead of an empty cursor.
 */
package brilalor.kakuYouHui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import brilalor.kakuYouHui.list.MyCpListFieldData;
import brilalor.kakuYouHui.list.MyStampListFieldData;

public class DbAdapter {
	private static final String TAG = "DbAdapter";
	/**
	 * Created anew on every open() and closed by close(); any use of close() before open() has no
	 * helper to close.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Writable handle taken from the helper in open(); every data method reads and writes through
	 * it.
	 */
	private SQLiteDatabase mDb;


	/**
	 * Raising this number makes the helper run onUpgrade on the next open, which drops all three
	 * tables.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * SQLite's catalog table, one row per schema object; open() queries its name column to see
	 * which tables already exist.
	 */
	private static final String DATABASE_MASTER_TABLE		= "sqlite_master";
	/**
	 * Database file name given to the helper.
	 */
	private static final String DATABASE_YHZX               = "YHZX";

	/********************************************************************
	 ** 검색 채널 번호 테이블
	 ********************************************************************/
	private static final String DATABASE_SCHINFO_TABLE		= "SCH_INFO";

    /**
     * The key column is named _id, the name Android's cursor adapters look for as the row id.
     */
    public static final String KEY_SCH_NO   = "_id";
    public static final String KEY_SCH_STR  = "schstr";
    public static final String KEY_SCH_CATE  = "schcate";

	/**
	 * Run by open() only when sqlite_master has no SCH_INFO entry; autoincrement ids start at 1,
	 * which the "> 0" insert checks below rely on.
	 */
	private static final String DATABASE_SCHINFO_TABLE_CREATE =
		"create table " + DATABASE_SCHINFO_TABLE + " ("
    			+ KEY_SCH_NO 		+ " integer primary key autoincrement"
    			+ ", " + KEY_SCH_STR 	+ " text not null"
    			+ ", " + KEY_SCH_CATE 	+ " integer"
    			+ ");";


	/********************************************************************
	 ** 쿠폰 테이블
	 ********************************************************************/
	private static final String DATABASE_CPINFO_TABLE		= "CP_INFO";

    /**
     * Row id of the coupon table; coupons are looked up by KEY_MYCP_CPNO, not by this id.
     */
    public static final String KEY_MYCP_ID		= "_cpid";
    /**
     * Coupon number used as the lookup key by every coupon query, update and single delete.
     */
    public static final String KEY_MYCP_CPNO	= "cpno";
    public static final String KEY_MYCP_COMPANYNO		= "companyno";
    public static final String KEY_MYCP_COMPANY	= "company";
    public static final String KEY_MYCP_ADDR1	= "addr1";
    public static final String KEY_MYCP_ADDR2	= "addr2";
    public static final String KEY_MYCP_PHONE	= "phone";
    public static final String KEY_MYCP_CONTENT	= "content";
    public static final String KEY_MYCP_CPTYPE	= "cptype";
    public static final String KEY_MYCP_USETIME	= "usetime";
    public static final String KEY_MYCP_CAUTION  = "caution";
    public static final String KEY_MYCP_CPSERNO  = "cpserno";
    /**
     * Status the update path overwrites; deleteCpInfoRecord(-1) keeps only rows whose status is 0.
     */
    public static final String KEY_MYCP_STATUS  = "status";
    public static final String KEY_MYCP_THUMB  = "thumb";
    public static final String KEY_MYCP_QRCODE  = "qrcode";

	/**
	 * Run by open() only when CP_INFO is missing; usetime, cpserno, status, cpno and companyno are
	 * NOT NULL, so an insert lacking any of them fails.
	 */
	private static final String DATABASE_CPINFO_TABLE_CREATE =
		"create table " + DATABASE_CPINFO_TABLE + " ("
    			+ KEY_MYCP_ID 		+ " integer primary key autoincrement"
    			+ ", " + KEY_MYCP_CPNO			+ " integer not null"
    			+ ", " + KEY_MYCP_COMPANYNO		+ " integer not null"
    			+ ", " + KEY_MYCP_COMPANY		+ " String"
    			+ ", " + KEY_MYCP_ADDR1			+ " String"
    			+ ", " + KEY_MYCP_ADDR2 		+ " String"
    			+ ", " + KEY_MYCP_PHONE			+ " String"
    			+ ", " + KEY_MYCP_CONTENT		+ " String"
    			+ ", " + KEY_MYCP_CPTYPE		+ " integer"
    			+ ", " + KEY_MYCP_USETIME		+ " String not null"
    			+ ", " + KEY_MYCP_CAUTION		+ " String"
    			+ ", " + KEY_MYCP_CPSERNO 		+ " String not null"
    			+ ", " + KEY_MYCP_STATUS		+ " integer not null"
    			+ ", " + KEY_MYCP_THUMB			+ " String"
    			+ "," + KEY_MYCP_QRCODE		+ " String"
    			+ ");";


	/********************************************************************
	 ** QR 코드 테이블
	 ********************************************************************/
	private static final String DATABASE_STAMPINFO_TABLE		= "STAMP_INFO";

    public static final String KEY_MYST_ID		= "_stampid";
    /**
     * Stamp number used as the lookup key by the stamp queries, the insert-only update and the
     * single delete.
     */
    public static final String KEY_MYST_STNO	= "stno";
    public static final String KEY_MYST_STCONTENT	= "stcontent";
    public static final String KEY_MYST_STCNT	= "stcnt";
    public static final String KEY_MYST_STCAUTION	= "stcaution";
    public static final String KEY_MYST_COMPANYNO	= "companyno";
    public static final String KEY_MYST_COMPANY	= "company";
    public static final String KEY_MYST_ADDR	= "address";
    public static final String KEY_MYST_CPTYPE	= "cptype";
    public static final String KEY_MYST_QRCODE	= "qrcode";

	/**
	 * Run by open() only when STAMP_INFO is missing; stcnt, cptype, stno and companyno must be
	 * non-null on insert.
	 */
	private static final String DATABASE_STAMPINFO_TABLE_CREATE =
		"create table " + DATABASE_STAMPINFO_TABLE + " ("
    			+ KEY_MYST_ID 		+ " integer primary key autoincrement"
    			+ ", " + KEY_MYST_STNO			+ " integer not null"
    			+ ", " + KEY_MYST_STCONTENT		+ " String"
    			+ ", " + KEY_MYST_STCNT			+ " integer not null"
    			+ ", " + KEY_MYST_STCAUTION		+ " String"
    			+ ", " + KEY_MYST_COMPANYNO 		+ " integer not null"
    			+ ", " + KEY_MYST_COMPANY		+ " String"
    			+ ", " + KEY_MYST_ADDR			+ " String"
    			+ ", " + KEY_MYST_CPTYPE		+ " integer not null"
    			+ ", " + KEY_MYST_QRCODE		+ " String"
    			+ ");";

	/**
	 * Kept from the constructor so that each open() can build a new helper.
	 */
	private final Context mCtx;

	/**
	 * Opens the YHZX file at DATABASE_VERSION; it does not create the tables itself.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_YHZX, null, DATABASE_VERSION);
		}

		/**
		 * Creates nothing; the tables come from open(), which runs after the helper hands back the
		 * database.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		/**
		 * Drops the three tables but does not recreate them; the open() call that triggered this
		 * upgrade then finds them gone in sqlite_master and creates them empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// searchtag
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_SCHINFO_TABLE);
			onCreate(db);

			// coupon
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_CPINFO_TABLE);
			onCreate(db);
			
			// qr code
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_STAMPINFO_TABLE);
			onCreate(db);
		}
	}

	/**
	 * Only stores the context; no database work happens until open().
	 */
	public DbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Returns this so a caller can write new DbAdapter(ctx).open() in one expression;
	 * getWritableDatabase may throw if the file cannot be opened.
	 */
	public DbAdapter open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();

		// 1. search tag
		Cursor mCursor = null;
		boolean bCheck = false;
		// A DISTINCT query on sqlite_master for this name gives 0 rows when the table is absent
		// and 1 row when it exists.
		mCursor = mDb.query(true, DATABASE_MASTER_TABLE, new String[] { "name" },
									"name='" + DATABASE_SCHINFO_TABLE + "'", null, null, null, null, null);
		if ( mCursor.getCount() == 0 ) {
			bCheck = false;
		} else {
			bCheck = true;
		}
		// Creates the table only when it is absent, so opening again keeps existing rows.
		if ( bCheck == false ) {
			mDb.execSQL(DATABASE_SCHINFO_TABLE_CREATE);
		}
		// Each check closes its cursor before the next check reuses the variable.
		mCursor.close();

		// 2. coupon
		bCheck = false;
		// Each table is checked on its own, so a database that lacks only CP_INFO gets just that
		// table created.
		mCursor = mDb.query(true, DATABASE_MASTER_TABLE, new String[] { "name" },
									"name='" + DATABASE_CPINFO_TABLE + "'", null, null, null, null, null);
		if ( mCursor.getCount() == 0 ) {
			bCheck = false;
		} else {
			bCheck = true;
		}
		if ( bCheck == false ) {
			mDb.execSQL(DATABASE_CPINFO_TABLE_CREATE);
		}
		mCursor.close();

		// 3. qr code
		bCheck = false;
		mCursor = mDb.query(true, DATABASE_MASTER_TABLE, new String[] { "name" },
									"name='" + DATABASE_STAMPINFO_TABLE + "'", null, null, null, null, null);
		if ( mCursor.getCount() == 0 ) {
			bCheck = false;
		} else {
			bCheck = true;
		}
		if ( bCheck == false ) {
			mDb.execSQL(DATABASE_STAMPINFO_TABLE_CREATE);
		}
		mCursor.close();

		// From here on, mDb is ready for the data methods.
		return this;
	}

	/**
	 * Closing the helper closes the database it handed out; call open() again before any further
	 * use.
	 */
	public void close() {
		mDbHelper.close();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 ** 검색 채널 정보 테이블
	 */
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     ** 검색어정보 반환
     */
	public Cursor getSchInfoCursor() {
		// Reads every search row in no set order.
		Cursor mCursor = mDb.query(DATABASE_SCHINFO_TABLE,
						   new String[] {KEY_SCH_NO, KEY_SCH_STR, KEY_SCH_CATE},
								null,
								null,
								null,
								null,
								null
						);
		// An empty table returns null rather than an empty cursor, so callers must test for null;
		// a non-null cursor is theirs to close.
		if ( mCursor == null || mCursor.getCount() == 0 ) {
			mCursor.close();
			mCursor = null;
		}
		return mCursor;
	}

    /**
     ** 검색어에 대한 category  update
     ** - mystr : 검색어
     */
	public boolean updateschcate(String mystr, int schcate) {
		// Works as an upsert keyed on the search string; it is true when the insert succeeds or at
		// least one row is updated.
		boolean bRet = false;
		// 검색어 확인
		Cursor mCursor = mDb.query(DATABASE_SCHINFO_TABLE,
									   new String[] {KEY_SCH_NO, KEY_SCH_STR, KEY_SCH_CATE},
									   KEY_SCH_STR + "=?",
									   new String[] { mystr },
									   null,
									   null,
									   null
									);
		// No row has this string, so a new row with the category is inserted.
		if ( mCursor == null || mCursor.getCount() == 0 ) { // 해당 데이터 존재하지 않음
			mCursor.close();
			// 데이터 삽입
			bRet = insertschcate(mystr, schcate);
		} else { // 데이터 존재
			mCursor.close();
			// 데이터 갱신수행
			ContentValues args = new ContentValues();
			args.put(KEY_SCH_CATE, schcate);
			// Changes only the category of every row holding the string; for example, "pizza"
			// stored with category 2 and called with 5 becomes 5, and the true result comes from
			// one row affected.
			bRet = mDb.update(DATABASE_SCHINFO_TABLE, args, KEY_SCH_STR + "=?", new String[] { mystr }) > 0;
		}
		return bRet;
	}

    /**
     ** 검색데이터 삽입
     ** - mystr : 검색어
     ** - schcate : 카테고리
     */
	public boolean insertschcate(String mystr, int schcate) {
		// The _id column is left out so SQLite assigns the next autoincrement value.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_SCH_STR, mystr);
		initialValues.put(KEY_SCH_CATE, schcate);
		// insert returns the new row id or -1 on failure; ids start at 1, so "> 0" means the row
		// was added.
		return mDb.insert(DATABASE_SCHINFO_TABLE, null, initialValues) > 0;
	}

    /**
     ** 검색  데이터 삭제
     */
	public void deleteschcate() {
		// Deletes every search row; the autoincrement counter is not reset.
		mDb.delete(DATABASE_SCHINFO_TABLE, null, null);
	}



	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 ** 쿠폰 정보 테이블
	 */
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 ** 쿠폰정보 반환
	 */
	public Cursor getCpInfoCursor() {
		// Lists every coupon row with all fifteen columns in the order of this array, which
		// callers use as column indexes.
		Cursor mCursor = mDb.query(DATABASE_CPINFO_TABLE,
						   new String[] {KEY_MYCP_ID, KEY_MYCP_CPNO, KEY_MYCP_COMPANYNO, KEY_MYCP_COMPANY,
										 KEY_MYCP_ADDR1, KEY_MYCP_ADDR2, KEY_MYCP_PHONE,
										 KEY_MYCP_CONTENT, KEY_MYCP_CPTYPE, KEY_MYCP_USETIME,
										 KEY_MYCP_CAUTION, KEY_MYCP_CPSERNO, KEY_MYCP_STATUS,
										 KEY_MYCP_THUMB, KEY_MYCP_QRCODE
						   },
								null,
								null,
								null,
								null,
								null
						);
		// As with the search table, an empty result becomes null.
		if ( mCursor == null || mCursor.getCount() == 0 ) {
			mCursor.close();
			mCursor = null;
		}
		return mCursor;
	}
	
	/**
	 ** 쿠폰 번호에 대한 쿠폰정보 반환
	 */
	public Cursor getCpInfoData(int myCpNo) {
		// Picks the rows whose cpno equals myCpNo; the quoted number is compared as a number
		// because the column has integer affinity.
		Cursor mCursor = mDb.query(DATABASE_CPINFO_TABLE,
						   new String[] {KEY_MYCP_ID, KEY_MYCP_CPNO, KEY_MYCP_COMPANYNO, KEY_MYCP_COMPANY,
										 KEY_MYCP_ADDR1, KEY_MYCP_ADDR2, KEY_MYCP_PHONE,
										 KEY_MYCP_CONTENT, KEY_MYCP_CPTYPE, KEY_MYCP_USETIME,
										 KEY_MYCP_CAUTION, KEY_MYCP_CPSERNO, KEY_MYCP_STATUS,
										 KEY_MYCP_THUMB, KEY_MYCP_QRCODE
						   },
								KEY_MYCP_CPNO + "='" + myCpNo + "'",
								null,
								null,
								null,
								null
						);
		// Returns null when no coupon has this number, so callers can tell "not stored" apart from
		// a row.
		if ( mCursor == null || mCursor.getCount() == 0 ) {
			mCursor.close();
			mCursor = null;
		}
		return mCursor;
	}
	
	/**
	 ** 쿠폰정보 유무 판별
	 */
	public boolean haveCpInfoCursorAt(int cpno) {
		boolean bRet = false;
		// Only the row count is used; the selected columns don't affect the result.
		Cursor mCursor = mDb.query(DATABASE_CPINFO_TABLE,
						   new String[] {KEY_MYCP_ID, KEY_MYCP_CPNO, KEY_MYCP_COMPANYNO, KEY_MYCP_COMPANY,
										 KEY_MYCP_ADDR1, KEY_MYCP_ADDR2, KEY_MYCP_PHONE,
										 KEY_MYCP_CONTENT, KEY_MYCP_CPTYPE, KEY_MYCP_USETIME,
										 KEY_MYCP_CAUTION, KEY_MYCP_CPSERNO, KEY_MYCP_STATUS,
										 KEY_MYCP_THUMB, KEY_MYCP_QRCODE
						   },
								KEY_MYCP_CPNO + "='" + cpno + "'",
								null,
								null,
								null,
								null
						);
		// True when at least one coupon with this number is stored.
		if ( mCursor == null || mCursor.getCount() == 0 ) {
			bRet = false;
		} else {
			bRet = true;
		}
		// The cursor is closed here because only the boolean leaves the method.
		mCursor.close();
		return bRet;
	}
	
	/**
     ** 쿠폰사용정보 update
     ** - mdata : I/F data object
     */
	public boolean updateCpInfo(MyCpListFieldData mdata) {
		boolean bRet = false;
		// 등록된 정보 확인
		Cursor mCursor = mDb.query(DATABASE_CPINFO_TABLE,
									   new String[] {KEY_MYCP_ID, KEY_MYCP_CPNO, KEY_MYCP_COMPANYNO, KEY_MYCP_COMPANY,
													 KEY_MYCP_ADDR1, KEY_MYCP_ADDR2, KEY_MYCP_PHONE,
													 KEY_MYCP_CONTENT, KEY_MYCP_CPTYPE, KEY_MYCP_USETIME,
													 KEY_MYCP_CAUTION, KEY_MYCP_CPSERNO, KEY_MYCP_STATUS,
													 KEY_MYCP_THUMB, KEY_MYCP_QRCODE
									   },
									   KEY_MYCP_CPNO + "='" + mdata.getCpNo() + "'",
									   null,
									   null,
									   null,
									   null
									);
		// No stored coupon has this number, so the full record from mdata is inserted.
		if ( mCursor == null || mCursor.getCount() == 0 ) { // 해당 데이터 존재하지 않음
			mCursor.close();
			// 새로운 정보를 추가
			bRet = insertCpInfo(mdata);
		} else { // 데이터 존재
			mCursor.close();
			// 데이터 갱신수행
			ContentValues args = new ContentValues();
			// Only status is written for a known coupon; for example, coupon 7 stored with status
			// 0 and passed with status 1 ends with status 1 and its other columns unchanged.
			args.put(KEY_MYCP_STATUS, mdata.getStatus());
			// True when at least one row with this coupon number had its status set.
			bRet = mDb.update(DATABASE_CPINFO_TABLE, args, KEY_MYCP_CPNO + "='" + mdata.getCpNo() + "'" , null) > 0;
		}
		return bRet;
	}

	/**
     ** 사용한 쿠폰내역 삽입
     ** - mdata : I/F data object
     */
	public boolean insertCpInfo(MyCpListFieldData mdata) {
		boolean bRet = false;
		// Copies every field of mdata; the autoincrement id is left for SQLite to assign.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MYCP_CPNO, mdata.getCpNo());
		initialValues.put(KEY_MYCP_COMPANYNO, mdata.getCompanyNo());
		initialValues.put(KEY_MYCP_COMPANY, mdata.getCompany());
		initialValues.put(KEY_MYCP_ADDR1, mdata.getAddress1());
		initialValues.put(KEY_MYCP_ADDR2, mdata.getAddress2());
		initialValues.put(KEY_MYCP_PHONE, mdata.getPhone());
		initialValues.put(KEY_MYCP_CONTENT, mdata.getContent());
		initialValues.put(KEY_MYCP_CPTYPE, mdata.getCpType());
		initialValues.put(KEY_MYCP_USETIME, mdata.getUseTime());
		initialValues.put(KEY_MYCP_CAUTION, mdata.getCaution());
		initialValues.put(KEY_MYCP_CPSERNO, mdata.getCpSerNo());
		// Status is taken from mdata, so a first updateCpInfo with status 1 stores 1.
		initialValues.put(KEY_MYCP_STATUS, mdata.getStatus());
		initialValues.put(KEY_MYCP_THUMB, mdata.getThumb());
		initialValues.put(KEY_MYCP_QRCODE, mdata.getQrCode());

		// As in insertschcate, a positive row id means the insert succeeded.
		if ( mDb.insert(DATABASE_CPINFO_TABLE, null, initialValues) > 0 ) {
			bRet = true;
		}
		return bRet;
	}
	
	/**
     ** 사용한 쿠폰내역 데이터 삭제
     */
	public void deleteCpInfoRecord(int seqNo) {
		// -1 selects a bulk delete instead of a single coupon number.
		if (seqNo == -1) {
			// Deletes every coupon whose status is not 0; for example, rows with status 0, 1 and 2
			// leave only the status-0 row.
			mDb.delete(DATABASE_CPINFO_TABLE, KEY_MYCP_STATUS + "<>'0'", null);			
		} else {
			// Deletes the rows whose cpno equals seqNo.
			mDb.delete(DATABASE_CPINFO_TABLE, KEY_MYCP_CPNO + "='" + seqNo + "'", null);
		}
	}

	/**
     ** 사용한 쿠폰내역 데이터 삭제
     */
	public void deleteCpInfo() {
		// Empties the coupon table whatever the status.
		mDb.delete(DATABASE_CPINFO_TABLE, null, null);
	}
	


	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 ** QR CODE 정보 테이블
	 */
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 ** QR CODE정보 반환
	 */
	public Cursor getStampInfoCursor() {
		// Lists every stamp row with all ten columns in the order of this array.
		Cursor mCursor = mDb.query(DATABASE_STAMPINFO_TABLE,
						   new String[] {KEY_MYST_ID, KEY_MYST_STNO, KEY_MYST_STCONTENT, KEY_MYST_STCNT,
										 KEY_MYST_STCAUTION, KEY_MYST_COMPANYNO, KEY_MYST_COMPANY,
										 KEY_MYST_ADDR, KEY_MYST_CPTYPE, KEY_MYST_QRCODE
						   },
								null,
								null,
								null,
								null,
								null
						);
		// An empty stamp table returns null, as the other list getters do.
		if ( mCursor == null || mCursor.getCount() == 0 ) {
			mCursor.close();
			mCursor = null;
		}
		return mCursor;
	}
	
	/**
	 ** 스탬프 번호에 대한 QRCODE정보 반환
	 */
	public Cursor getStampInfoData(int myStNo) {
		// Picks the rows whose stno equals myStNo.
		Cursor mCursor = mDb.query(DATABASE_STAMPINFO_TABLE,
						   new String[] {KEY_MYST_ID, KEY_MYST_STNO, KEY_MYST_STCONTENT, KEY_MYST_STCNT,
										 KEY_MYST_STCAUTION, KEY_MYST_COMPANYNO, KEY_MYST_COMPANY,
										 KEY_MYST_ADDR, KEY_MYST_CPTYPE, KEY_MYST_QRCODE
						   },
						   		KEY_MYST_STNO + "='" + myStNo + "'",
								null,
								null,
								null,
								null
						);
		// null means no stamp with this number is stored.
		if ( mCursor == null || mCursor.getCount() == 0 ) {
			mCursor.close();
			mCursor = null;
		}
		return mCursor;
	}
	
	/**
	 ** QR Code정보 유무 판별
	 */
	public boolean haveStampInfoCursorAt(int stNo) {
		boolean bRet = false;
		// Presence check by stamp number; only the count is read.
		Cursor mCursor = mDb.query(DATABASE_STAMPINFO_TABLE,
						   new String[] {KEY_MYST_ID, KEY_MYST_STNO, KEY_MYST_STCONTENT, KEY_MYST_STCNT,
										 KEY_MYST_STCAUTION, KEY_MYST_COMPANYNO, KEY_MYST_COMPANY,
										 KEY_MYST_ADDR, KEY_MYST_CPTYPE, KEY_MYST_QRCODE
						   },
								KEY_MYST_STNO + "='" + stNo + "'",
								null,
								null,
								null,
								null
						);
		// Both branches close the cursor, since only the boolean is returned.
		if ( mCursor == null || mCursor.getCount() == 0 ) {
			bRet = false;
			mCursor.close();
		} else {
			bRet = true;
			mCursor.close();
		}
		return bRet;
	}
	
	/**
     ** QR 코드정보 update
     ** - mdata : I/F data object
     */
	public boolean updateStampInfo(MyStampListFieldData mdata) {
		// Insert-only: a stamp already stored is never changed, and the result is false in that
		// case.
		boolean bRet = false;
		// 등록된 정보 확인
		Cursor mCursor = mDb.query(DATABASE_STAMPINFO_TABLE,
									   new String[] {KEY_MYST_ID, KEY_MYST_STNO, KEY_MYST_STCONTENT, KEY_MYST_STCNT,
													 KEY_MYST_STCAUTION, KEY_MYST_COMPANYNO, KEY_MYST_COMPANY,
													 KEY_MYST_ADDR, KEY_MYST_CPTYPE, KEY_MYST_QRCODE
									   },
									   KEY_MYST_STNO + "='" + mdata.getStNo() + "'",
									   null,
									   null,
									   null,
									   null
									);
		// Unknown stamp number: the full record from mdata is inserted.
		if ( mCursor == null || mCursor.getCount() == 0 ) { // 해당 데이터 존재하지 않음
			mCursor.close();
			// 새로운 정보를 추가
			bRet = insertStampInfo(mdata);
		} else { // 이미 등록된 정보는 그대로 둠
			// For example, a second call for stamp 3 with a new stcnt leaves the stored stcnt
			// unchanged and returns false.
			mCursor.close();
		}
		return bRet;
	}

	/**
     ** 확인한 QR 코드 내역 삽입
     ** - mdata : I/F data object
     */
	public boolean insertStampInfo(MyStampListFieldData mdata) {
		// Copies the nine data fields; the stamp id is left for SQLite to assign.
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_MYST_STNO, mdata.getStNo());
		initialValues.put(KEY_MYST_STCONTENT, mdata.getStContent());
		initialValues.put(KEY_MYST_STCNT, mdata.getStCnt());
		initialValues.put(KEY_MYST_STCAUTION, mdata.getStCaution());
		initialValues.put(KEY_MYST_COMPANYNO, mdata.getCompanyNo());
		initialValues.put(KEY_MYST_COMPANY, mdata.getCompany());
		initialValues.put(KEY_MYST_ADDR, mdata.getAddress());
		initialValues.put(KEY_MYST_CPTYPE, mdata.getCpType());
		initialValues.put(KEY_MYST_QRCODE, mdata.getQRCode());

		// A positive row id from insert means the stamp was stored.
		return mDb.insert(DATABASE_STAMPINFO_TABLE, null, initialValues) > 0;
	}
	
	/**
     ** 확인한 QR 코드 기록 부분 데이터 삭제
     */
	public void deleteStampInfoRecord(int seqNo) {
		// Deletes the rows for one stamp number; there is no -1 bulk case here.
		mDb.delete(DATABASE_STAMPINFO_TABLE, KEY_MYST_STNO + "='" + seqNo + "'" , null);
	}

	/**
     ** 확인한 QR 코드 기록전부 데이터 삭제
     */
	public void deleteStampInfo() {
		// Removes every stamp row.
		mDb.delete(DATABASE_STAMPINFO_TABLE, null, null);
	}

}
