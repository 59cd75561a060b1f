/*
 * Defines the schema of the sound, meta and favorite tables and opens the database file that the
 * data source classes share. onCreate builds all three tables and seeds meta with a last_update
 * row holding currentTimeStamp(); onUpgrade drops and rebuilds everything. The update checks read
 * that row back: isUpdateRequired compares it with the current timestamp, while
 * isUpdateRequiredforEStory tests for the value -55 that changeLastUpdate writes.
 */
package com.fenrozo.hozaifytchrvivox.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class MySQLiteHelper extends SQLiteOpenHelper {

  public static final String TABLE_SOUND = "sound";
  public static final String SOUND_COLUMN_ID = "_id";
  public static final String SOUND_COLUMN_TITLE = "title";
  public static final String SOUND_COLUMN_URL = "url";
  public static final String SOUND_COLUMN_CATEGORY = "category";
  public static final String SOUND_COLUMN_NO_OF_AYA = "noofaya";
  
  public static final String SOUND_COLUMN_MANUALLYID = "manid";
  
  public static final String SOUND_TABLE_CREATE = "create table "
            + TABLE_SOUND + "(" + SOUND_COLUMN_ID
            + " integer primary key autoincrement, "+SOUND_COLUMN_TITLE+" text null, "
            + SOUND_COLUMN_URL + " text not null, "+SOUND_COLUMN_CATEGORY+" integer not null, "+SOUND_COLUMN_MANUALLYID+" integer null, "+SOUND_COLUMN_NO_OF_AYA+" integer null);";

  
  
  public static final String TABLE_META = "meta";
  public static final String META_COLUMN_ID = "_id";
  public static final String META_COLUMN_VALUE = "item_value";
  public static final String META_COLUMN_NAME = "item_name";
  public static final String META_TABLE_CREATE = "create table "
          + TABLE_META + "(" + META_COLUMN_ID
          + " integer primary key autoincrement, "+META_COLUMN_NAME+" text null, "
          + META_COLUMN_VALUE + " text not null);";
  
  
  public static final String TABLE_FAVORITE = "favorite";
  public static final String FAVORITE_COLUMN_ID = "_id";
  public static final String FAVORITE_COLUMN_TITLE = "title";
  public static final String FAVORITE_COLUMN_URL = "url";
  public static final String FAVORITE_COLUMN_MANUALLYID = "manid";
  public static final String FAVORITE_TABLE_CREATE = "create table "
          + TABLE_FAVORITE + "(" + FAVORITE_COLUMN_ID
          + " integer primary key autoincrement, "+FAVORITE_COLUMN_TITLE+" text null, "
          + FAVORITE_COLUMN_URL + " text not null, "+FAVORITE_COLUMN_MANUALLYID+" integer null);";
  
  
  
  public static boolean successedupdatedatfirsttime=false;
  /**
   * Seconds since the start of the year, with day-of-year counted from 1: on day 2 at 01:00:05
   * this gives 2*86400 + 3600 + 5 = 176405. It restarts near zero each new year, so values only
   * compare meaningfully within one year.
   */
  public static int currentTimeStamp(){
	  Calendar c=Calendar.getInstance();
	  int days=c.get(Calendar.DAY_OF_YEAR);
	  int hours=c.get(Calendar.HOUR_OF_DAY);
	  int minutes=c.get(Calendar.MINUTE);  	  
	  int seconds=c.get(Calendar.SECOND);
	  int totalTime=(days*24*60*60)+(hours*60*60)+(minutes*60)+seconds;
	  return totalTime;
  }
  /**
   * Instance field, so its timestamp is taken when this helper is constructed, not when onCreate
   * runs.
   */
  public final String META_DEFAULT_RECORD = "insert into "
              +TABLE_META + " (item_name,item_value) VALUES ('last_update','"
              +currentTimeStamp()+"');";

  private static final String DATABASE_NAME = "vivoxhozfythr.db";
  private static final int DATABASE_VERSION = 1;

  public MySQLiteHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override  
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(SOUND_TABLE_CREATE);
    database.execSQL(META_TABLE_CREATE);
    database.execSQL(FAVORITE_TABLE_CREATE);
    // Runs after the meta table exists; this seeded row is the one the update checks look up by
    // name.
    database.execSQL(META_DEFAULT_RECORD);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    
	db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOUND);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_META);
    // Every version change discards all stored tracks, favorites and meta values, then reseeds
    // last_update.
    onCreate(db);
  }
  
  
  public boolean isUpdateRequired(){
	  
	  SQLiteDatabase db=this.getWritableDatabase();
	  boolean isUpdateRequired=false;

	  Cursor cursor = db.query(TABLE_META,
		        new String[] {META_COLUMN_VALUE}, META_COLUMN_NAME+"='last_update'", null, null, null, null);
	
	  cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
    	// The value column is text, so it is parsed back to int; a non-numeric value would throw
    	// NumberFormatException.
    	int lastUpdate=Integer.valueOf(cursor.getString(0));
    	Log.e("currentTimeStamp()-lastUpdate", String.valueOf((currentTimeStamp() - lastUpdate)));
    	int differance=currentTimeStamp() - lastUpdate;
    	// More than a day (86400 s) since the stored time, or under ten seconds, counts as due; a
    	// year rollover makes the difference negative and so lands here too, as does a row seeded
    	// moments ago. With no last_update row the result stays false.
    	if(differance>86400 || differance<10){
    		isUpdateRequired=true;
    	}
    cursor.moveToNext();
    }
     
    // make sure to close the cursor
    cursor.close();
    // Closes the helper's database, so a later caller must reopen it.
    this.close();
	return isUpdateRequired;
  }
  
  
  public boolean isUpdateRequiredforEStory(){
	  
	  SQLiteDatabase db=this.getWritableDatabase();
	  boolean isUpdateRequired=false;

	  Cursor cursor = db.query(TABLE_META,
		        new String[] {META_COLUMN_VALUE}, META_COLUMN_NAME+"='last_update'", null, null, null, null);
	
	  cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
    	int lastUpdate=Integer.valueOf(cursor.getString(0));
    	// Any stored value other than -55, the marker changeLastUpdate writes, means an update is
    	// still due.
    	if(lastUpdate!=-55)
    		isUpdateRequired=true;
    cursor.moveToNext();
    }
     
    // make sure to close the cursor
    cursor.close();
    this.close();
	return isUpdateRequired;
  }
  
  public void changeLastUpdate(){
	  SQLiteDatabase db=this.getWritableDatabase();
	  // Overwrites every last_update row with -55, after which isUpdateRequiredforEStory returns
	  // false.
	  db.execSQL("UPDATE meta SET item_value = -55 WHERE item_name = 'last_update'");
	  db.close();
  }


  
  
}
