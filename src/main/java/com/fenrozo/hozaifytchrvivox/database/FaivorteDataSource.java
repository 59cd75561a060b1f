/*
 * Reads and writes the favorite table through a MySQLiteHelper's writable database, keyed by the
 * manid track number. open() must run before the insert, delete, lookup and listing methods, since
 * they all use the database field it sets. Both getAllFavorites variants rebuild the three static
 * arrays favMedia, favUrls and favTrackID together, so index i in each belongs to the same row,
 * and both return favMedia.
 */
package com.fenrozo.hozaifytchrvivox.database;

import static com.fenrozo.hozaifytchrvivox.database.MySQLiteHelper.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class FaivorteDataSource {
	/**
	 * Shared across instances and replaced wholesale by each getAllFavorites call; they start
	 * empty so readers see length 0 before any load.
	 */
	public static String[] favMedia=new String[0];
	public static String[] favUrls=new String[0];
	public static int[] favTrackID=new int[0];
	// Database fields
	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  

	  public FaivorteDataSource(Context context) {
	    dbHelper = new MySQLiteHelper(context);
	  }

	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }

	  
	 
	  // insert
	  public long insertFaviroteTrack(String title, String url,int trID) {
	    ContentValues values = new ContentValues();
	   
		values.put(MySQLiteHelper.FAVORITE_COLUMN_TITLE, title);
	    values.put(MySQLiteHelper.FAVORITE_COLUMN_URL, url);
	    values.put(MySQLiteHelper.FAVORITE_COLUMN_MANUALLYID, trID);
	 
	    // Returns the new row id, or -1 when SQLite rejects the row, for instance a null url,
	    // which the table declares not null.
	    long insertId = database.insert(TABLE_FAVORITE, null,
	        values);
	    return insertId;
	  }
	  /**
	   * Empties the table by dropping and recreating it, opening and closing the helper itself;
	   * afterwards call open() again before further queries on this instance.
	   */
	  public void truncateFavorite(){
		  open();
		  database.execSQL("DROP TABLE favorite");
		  database.execSQL(MySQLiteHelper.FAVORITE_TABLE_CREATE);
		  close();
	  }
	  	 	 
	  
	  
	  public boolean deleteFavoriteItem(int trackID){
		  // True when at least one row with this manid was removed; duplicate rows with the same
		  // manid are all deleted together.
		  return database.delete(TABLE_FAVORITE, FAVORITE_COLUMN_MANUALLYID+"="+trackID,null)>0;
	  } 
	  
	  public boolean isFavoriteItemExist(int trackID){
		  Cursor cursor = database.query(TABLE_FAVORITE,
			        new String[] { FAVORITE_COLUMN_TITLE}, FAVORITE_COLUMN_MANUALLYID+"="+trackID, null, null, null, null);

		  if(cursor.getCount()>0){
			  cursor.close();
			  return true;
		  }
		  cursor.close();
		  return false;
	  }
	  
	  public boolean returnCorresbandingTrackindex(String iurl){
		  // the url is bound as an argument; a null url matches nothing
		  String selection = iurl == null ? FAVORITE_COLUMN_URL+"=null" : FAVORITE_COLUMN_URL+"=?";
		  String[] selectionArgs = iurl == null ? null : new String[] { iurl };
		  Cursor cursor = database.query(TABLE_FAVORITE,
			        new String[] { FAVORITE_COLUMN_TITLE}, selection, selectionArgs, null, null, null);

		  if(cursor.getCount()>0){
			  cursor.close();
			  return true;
		  }
		  cursor.close();
		  return false;
	  }

	  public String[] getAllFavorites(){
		  
		        try {
					Cursor cursor = database.query(TABLE_FAVORITE,
					        new String[] { FAVORITE_COLUMN_TITLE, FAVORITE_COLUMN_URL, FAVORITE_COLUMN_MANUALLYID}, null, null, null, null, null);
							// All three arrays are sized from the row count first, so an empty
							// table yields empty arrays and the loop below never runs.
							favMedia=new String[cursor.getCount()];
							favUrls=new String[cursor.getCount()];
							favTrackID=new int[cursor.getCount()];
							cursor.moveToFirst();
					        int i=0;
					        while (!cursor.isAfterLast()) {
					        	favMedia[i]=cursor.getString(0);
					        	favUrls[i]=cursor.getString(1);
					        	favTrackID[i]=cursor.getInt(2);
					        	cursor.moveToNext();
					        	i++;
					        }
					         
					        // make sure to close the cursor
					        cursor.close();
		        } catch (Exception e) {
				}
		return favMedia;
	  }
	 
	  
	  
	  public String[] getAllFavorites(int category){
		  Cursor cursor = database.query(TABLE_FAVORITE,
			        new String[] { FAVORITE_COLUMN_TITLE,FAVORITE_COLUMN_URL,FAVORITE_COLUMN_MANUALLYID}, FAVORITE_COLUMN_MANUALLYID+" in (SELECT "+SOUND_COLUMN_MANUALLYID+" FROM "+TABLE_SOUND+" WHERE "+SOUND_COLUMN_CATEGORY+"=?)", new String[] { String.valueOf(category) }, null, null, null);
					favMedia=new String[cursor.getCount()];
					favUrls=new String[cursor.getCount()];
					favTrackID=new int[cursor.getCount()];
					cursor.moveToFirst();
			        int i=0;
			        while (!cursor.isAfterLast()) {
			        	favMedia[i]=cursor.getString(0);
			        	favUrls[i]=cursor.getString(1);
			        	favTrackID[i]=cursor.getInt(2);
			        cursor.moveToNext();
			        	i++;
			        }
			         
			        // make sure to close the cursor
			        cursor.close();
		
		return favMedia;
	  }

}
