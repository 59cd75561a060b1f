/*
 * Loads and stores rows of the sound table, mostly publishing results into the static tracksList
 * array and categoryparentInerstedID rather than returning them. A caller constructs it with a
 * Context, calls open(), runs one of the loaders and then reads tracksList; each loader replaces
 * the array outright, so the last one called wins. Tracks are matched to favorites by the shared
 * manid column.
 */
package com.fenrozo.hozaifytchrvivox.database;

import static com.fenrozo.hozaifytchrvivox.database.MySQLiteHelper.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.fenrozo.hozaifytchrvivox.MediaPlayerActivity;

import java.io.File;
import java.util.ArrayList;

public class TracksDataSource {
	// Database fields
	  private SQLiteDatabase database;
	  private MySQLiteHelper dbHelper;
	  
	  public static Track[] tracksList=new Track[0];
	  /**
	   * Holds the category of the last row read by any loader that sets it, or 0 before any has.
	   */
	  public static int categoryparentInerstedID=0;

	  public TracksDataSource(Context context) {
	    dbHelper = new MySQLiteHelper(context);
	  }

	  
	  /**
	   * Leaves dbHelper unset, so open() and close() only work on instances built with a Context.
	   */
	  public TracksDataSource() {
	    
	  }
	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	  }

	   
	  // insert
	  public long insertTrack(String title, String url,String category,int noOfAya,int trID) {
	    ContentValues values = new ContentValues();
	   
		values.put(MySQLiteHelper.SOUND_COLUMN_TITLE, title);
	    values.put(MySQLiteHelper.SOUND_COLUMN_URL, url);
	    // The category arrives as text and goes into an integer column; SQLite's type affinity
	    // stores a numeric string as an integer.
	    values.put(MySQLiteHelper.SOUND_COLUMN_CATEGORY, category);
	    values.put(MySQLiteHelper.SOUND_COLUMN_NO_OF_AYA, noOfAya);
	    values.put(MySQLiteHelper.SOUND_COLUMN_MANUALLYID, trID);
	 
	    long insertId = database.insert(TABLE_SOUND, null,
	        values);
	    return insertId;
	  }
	  public void truncateTracks(){
		  open();
		  // Drops and recreates the table, then closes the helper; call open() again before using
		  // this instance further.
		  database.execSQL("DROP TABLE sound");
		  database.execSQL(MySQLiteHelper.SOUND_TABLE_CREATE);
		  close();
	  }
	  	 	 
	  public void getAllTracks(){
		  Cursor cursor = database.query(TABLE_SOUND,
			        new String[] { SOUND_COLUMN_TITLE,SOUND_COLUMN_URL,SOUND_COLUMN_CATEGORY,SOUND_COLUMN_MANUALLYID,SOUND_COLUMN_NO_OF_AYA}, null, null, null, null, null);
			tracksList=new Track[cursor.getCount()];
			cursor.moveToFirst();
	        int i=0;
	        while (!cursor.isAfterLast()) {
	        	// Overwritten on every row, so it ends as the category of the final row.
	        	categoryparentInerstedID=cursor.getInt(2);
	        	// Columns are passed as manid, title, an empty string, url, category, the aya
	        	// count read as text, and the row index i as position.
	        	Track currentTrack=new Track(cursor.getInt(3), cursor.getString(0), "",cursor.getString(1), cursor.getInt(2), cursor.getString(4), i);
	        	tracksList[i]=currentTrack; 
	        cursor.moveToNext();
	        	i++;
	        }
	         
	        // make sure to close the cursor
	        cursor.close();
	  }
	  
	  /**
	   * Unlike the other loaders this returns a fresh array and leaves tracksList and
	   * categoryparentInerstedID untouched; only id, title, url and position are set on each
	   * Track.
	   */
	  public Track[] getAllTracksForDownload(){
		  Track[] trackMyList = null;
		  Cursor cursor = database.query(TABLE_SOUND,
			        new String[] { SOUND_COLUMN_TITLE,SOUND_COLUMN_URL,SOUND_COLUMN_CATEGORY,SOUND_COLUMN_MANUALLYID,SOUND_COLUMN_NO_OF_AYA}, null, null, null, null, null);
			trackMyList=new Track[cursor.getCount()];
			cursor.moveToFirst();
	        int i=0;
	        while (!cursor.isAfterLast()) {
	        	Track currentTrack=new Track();
	        	currentTrack.setId(cursor.getInt(3));
	        	currentTrack.setTitle(cursor.getString(0));
	        	currentTrack.setUrl(cursor.getString(1));
	        	currentTrack.setPosition(i);
	        	trackMyList[i]=currentTrack; 
	        cursor.moveToNext();
	        	i++;
	        }
	         
	        // make sure to close the cursor
	        cursor.close();
	        return trackMyList;
	  }
	  
	  public void getFavoraiteSongs(){
		  Cursor cursor = database.query(TABLE_SOUND,
			        new String[] { SOUND_COLUMN_TITLE,SOUND_COLUMN_URL,SOUND_COLUMN_CATEGORY,SOUND_COLUMN_MANUALLYID,SOUND_COLUMN_NO_OF_AYA}, SOUND_COLUMN_MANUALLYID+" in (SELECT manid FROM favorite)", null, null, null, null);
			tracksList=new Track[cursor.getCount()];
			cursor.moveToFirst();
	        int i=0;
	        while (!cursor.isAfterLast()) {
	        	categoryparentInerstedID=cursor.getInt(2);
	        	Track currentTrack=new Track(cursor.getInt(3), cursor.getString(0), "",cursor.getString(1), cursor.getInt(2), cursor.getString(4), i);
	    		tracksList[i]=currentTrack; 
	    		  
	        cursor.moveToNext();
	        	i++;
	        }
	         
	        // make sure to close the cursor
	        cursor.close();
	  }
	  public void getDownloadedSongs(){
		  File SDCardRoot = Environment.getExternalStorageDirectory();
		  Cursor cursor = database.query(TABLE_SOUND,
			        new String[] { SOUND_COLUMN_TITLE,SOUND_COLUMN_URL,SOUND_COLUMN_CATEGORY,SOUND_COLUMN_MANUALLYID,SOUND_COLUMN_NO_OF_AYA}, null, null, null, null, null);
	        ArrayList<String> list_media = new ArrayList<String>();
	        ArrayList<String> list_urls = new ArrayList<String>();
	        ArrayList<Integer> list_no_aya = new ArrayList<Integer>();
	        ArrayList<Integer> list_trackid = new ArrayList<Integer>();
	        ArrayList<Integer> list_category = new ArrayList<Integer>();
	      cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {

	        	// The downloaded file name is the last path segment of the url, so a url ending in
	        	// a/b/c.mp3 is looked for as c.mp3 under the external storage root and
	        	// MediaPlayerActivity.downloadFolder; rows whose file is missing are skipped.
	        	String[]temp=cursor.getString(1).split("/");
	        	String filename=temp[temp.length-1];
	        	File file=new File(SDCardRoot.getAbsolutePath()+"/"+MediaPlayerActivity.downloadFolder+"/"+filename);
	        	if (file.exists()) {
	        		list_media.add(cursor.getString(0));
	        		list_urls.add(cursor.getString(1));
	        		categoryparentInerstedID=cursor.getInt(2);
	        		list_category.add(cursor.getInt(2));
	        		list_trackid.add(cursor.getInt(3));
	        		list_no_aya.add(cursor.getInt(4));
				}
	        	
	        cursor.moveToNext();
	        }
         // Built from the parallel lists after the scan, so positions j run from 0 up to the count
         // of files found, not the original row indexes.
         tracksList=new Track[list_media.size()];
	        for (int j = 0; j < list_media.size(); j++) {
          Track currentTrack=new Track(list_trackid.get(j), list_media.get(j), "",list_urls.get(j), list_category.get(j), String.valueOf(list_no_aya.get(j)), j);
    		tracksList[j]=currentTrack; 
    		 
			}
	         
	        // make sure to close the cursor
	        cursor.close();
	  }
	  
	  public int getCategory(int trackID){
		  // Returned as is when no sound row has this manid; with several matches the first row's
		  // category wins.
		  int returncat=-1;
		  Cursor cursor = database.query(TABLE_SOUND,
			        new String[] { SOUND_COLUMN_CATEGORY}, SOUND_COLUMN_MANUALLYID+"="+trackID, null, null, null, null);
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				returncat=cursor.getInt(0);	        	
			}
	        cursor.close();
	        return returncat;
	  }

}
