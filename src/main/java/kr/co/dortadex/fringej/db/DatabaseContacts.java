package kr.co.dortadex.fringej.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import kr.co.dortadex.fringej.util.Utils;

public class DatabaseContacts {

	private DatabaseHelper DBHelper;
	private SQLiteDatabase sql;

	// 생성자
	public DatabaseContacts(Context context) {
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the helper's init result, then opens and closes the copied file so it is checked as
	 * a readable database.
	 */
	public boolean initDatabase() {
		boolean bRet = DBHelper.initDatabase();
		DBHelper.openDataBase();//open & close
		return bRet;
	}
	
	// 쓰기전용
	public SQLiteDatabase dbwrite() throws SQLException {
		sql = DBHelper.getWritableDatabase();
		return sql;
	}

	// 읽기전용
	public SQLiteDatabase dbread() throws SQLException {
		sql = DBHelper.getReadableDatabase();
		return sql;
	}

	// 닫기
	public void closeDB() {
		DBHelper.close();
	}

	/**
	 * Serves a prebuilt database shipped in assets; the open-helper callbacks only set flags and
	 * the asset copy overwrites the file.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Hard-coded app data path; copyDatabase, openDataBase and hasDatabase ask the Context
		 * for the real database path instead.
		 */
		public static final String ROOT_DIR = "/data/data/kr.co.dortadex.fringej/";
		public static final String DB_PATH = ROOT_DIR + "databases/";
		
	    public static final String DB_NAME = "zipcode.db";// 사용할 DB 이름 설정
	    public static final int DB_VER = 1; // DB Version 기본값 설정

		private SQLiteDatabase sqlite;
		private final Context context;

		
		private boolean isCreateDatabase = false;
		private boolean isUpgradeDatabase = false;

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VER);
			// 자신이 어디에서 실행되었는지 context를 넘겨주어 저장
			this.context = context;
		}

		//db를 초기화 한다. (외부 db의 경우 onCreate , onUpgrade가 호출되지 않으므로 수동으로 호출해주어야한다.)
		public boolean initDatabase() {
			
			boolean isInit = false;
			// A copy failure is reported only when it throws; if nothing needed copying the result
			// is still true.
			boolean isCatchExcept = false;
			
			//getWritableDatabase를 호출해야 onCreate onUpgrade가 동작된다.
			getWritableDatabase();
			
			if(isCreateDatabase) {
				Utils.Log("isCreateDatabase="+isCreateDatabase);
				try {
					copyDatabase();
					isInit = true;
					close();
				} catch (Exception e) {
					isCatchExcept = true;
				}
			} else if(isUpgradeDatabase) {
				Utils.Log("isUpgradeDatabase="+isUpgradeDatabase);
				try {
					copyDatabase();
					isInit = true;
					close(); 
				} catch (Exception e) {
					isCatchExcept = true;
				}
				
			}
			
			if(!isCatchExcept) {
				isInit = true;
			}
			
			return isInit;
		}
		
	      /******************* 데이터베이스 처음 호출시 OR DB Version 변경시 *********************/
	      @Override
	      public void onCreate(SQLiteDatabase db) {
	    	  // The schema is not built here; the flag tells initDatabase to copy the asset file
	    	  // over the new empty one.
	    	  isCreateDatabase = true;
	      }

	      @Override
	      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	  // Any version change makes initDatabase copy the asset over the old file, discarding
	    	  // local changes.
	    	  isUpgradeDatabase = true;
	      }

		//create a emtpy database on the system and 
		// rewrites it with your own database. 
		public void createDatabase() throws IOException {
			// By calling this method and empty database will be created
			// into
			// the default system path of your application
			// so we are going to be able to overwrite that database
			// with our database.
			this.getReadableDatabase();

			try {
				copyDatabase();
				this.close();

			} catch (IOException e) {
				// An IOException becomes an Error, which ordinary Exception handlers do not catch.
				throw new Error("Error copying database");
			}
		}

		// check if the database exist
		public boolean hasDatabase() {
			File dbFile = context.getDatabasePath(DB_NAME);
			return dbFile.exists();
		}

		//copy your assets db to the new system DB
		private void copyDatabase() throws IOException {
			// Open your local db as the input stream
			InputStream myInput = context.getAssets().open(DB_NAME);
			
			// Path to the just created empty db
			String outFileName = context.getDatabasePath(DB_NAME).getPath();

			// Open the empty db as the output stream
			OutputStream myOutput;
			try {
				myOutput = new FileOutputStream(outFileName);
			} catch (IOException e) {
				myInput.close();
				throw e;
			}

			// transfer bytes from the input file to the output file
			
			ReadableByteChannel src = Channels.newChannel(myInput);
			WritableByteChannel dest = Channels.newChannel(myOutput);
			// A failed read or write is logged and rethrown, so callers see the failure when the
			// file is partial.
			if (src != null && dest != null) {
				try {
					// Compact after each write keeps unsent bytes when a write drains only part of
					// the buffer; the final flip and loop send what is left.
					ByteBuffer buffer = ByteBuffer.allocateDirect(8192);

					while (src.read(buffer) != -1) {
						// prepare buffer for draining
						buffer.flip();
						dest.write(buffer);

						// keep buffer ready for filling
						buffer.compact();
					}

					// prepare the leftover bytes for draining
					buffer.flip();

					// drain remaining bytes
					while (buffer.hasRemaining()) {
						dest.write(buffer);
					}
				} catch (Exception e) {
					Utils.Log("error occured copy channel" + e);
					throw new IOException("error occured copy channel", e);
				} finally {
					try {
						if (src != null)
							src.close();
						if (dest != null)
							dest.close();
						if(myOutput != null){
							myOutput.flush();
							myOutput.close();
						}
					} catch (Exception e) {
						Utils.Log("error occured copy channel" + e);
					}
				}
			}
		}

		//Open Database
		public void openDataBase() throws SQLException {
			
			String stringPathDB = context.getDatabasePath(DB_NAME).getPath();
			
			sqlite = SQLiteDatabase.openDatabase(stringPathDB, null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			
			// Closes the handle just opened, so this only checks the file can be opened.
			this.close();
		}

		// close the database
		@Override
		public synchronized void close() {
			// Closes the directly opened handle as well as the one the base helper manages.
			if (sqlite != null)
				sqlite.close();
			super.close();
		}
	}
}
