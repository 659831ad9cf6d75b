/*
 * SQLite storage for location rows held in one table with an autoincrement id, email, latitude,
 * longitude and status, all but the id stored as text. SQLiteOpenHelper creates the table on first
 * open and, on a version change, drops and recreates it. The insert, update and delete methods
 * write through the writable database. The two read methods map cursor rows onto LocationModel
 * objects.
 */
package com.renrono.friendtracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{
	// Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    public static String DATABASE_NAME = "Location";
    // Table Names
    private static final String TABLE_LOCATIONS = "locations";
    
 // Common column names
    public static final String KEY_ID = "id";
    /**
     * Log tag used when the read methods log their SQL.
     */
    public static String TAG = "tag";
    
 // Locations table - column names
    public static final String EMAIL = "email";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String STATUS = "status";
    // Locations table create statement
    private static final String CREATE_TABLE_LOCATIONS = "CREATE TABLE "
            + TABLE_LOCATIONS + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + EMAIL + " TEXT,"
            + LAT + " TEXT,"
            + LNG + " TEXT,"
            + STATUS + " TEXT"
            + ");";
    
    
	/**
	 * The version passed here is checked against the stored one on first open: no database runs
	 * onCreate, and a different version runs onUpgrade.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// creating required tables
        db.execSQL(CREATE_TABLE_LOCATIONS);
	}

	/**
	 * Dropping the table discards every stored row, so any upgrade starts with an empty table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		// on upgrade drop older tables
        _db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);

        // create new tables
        onCreate(_db);
	}
	
	
	//--------------------location functions--------------------------
	 /*
     * Creating a single location
     */
    public long addLocationDetails(ContentValues _map) {
        SQLiteDatabase db = this.getWritableDatabase();
 	   // SQLiteDatabase.insert returns the new row id, or -1 on failure; keys in _map should be
 	   // the column constants, and KEY_ID can be left out since it autoincrements.
 	   long locationId = db.insert(TABLE_LOCATIONS, null, _map);
       return locationId;
    }
    /*
     * update a single location details
     */
    public int updateEntry (ContentValues values , String idd)
    {
    	 SQLiteDatabase db = this.getWritableDatabase();
       // Returns how many rows changed; 0 means no row has that id. The id is bound as a string
       // parameter, not spliced into the SQL.
       return   db.update(TABLE_LOCATIONS, values, KEY_ID + " = ?",
               new String[] { idd });
    }
    
    
    
    /*
     * delete a single location
     */
    public void deleteEntry(String idd){
    	 SQLiteDatabase db = this.getWritableDatabase();
    // An id that matches no row deletes nothing and gives no signal.
    db.delete(TABLE_LOCATIONS, KEY_ID + " = ?",
            new String[] { idd });
    }
    
    
    
    /*
     * get single location details
     */

    public LocationModel getLocation(String loct_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_LOCATIONS + " WHERE "
                + KEY_ID + " = ?";

        Log.d(TAG, selectQuery);

        // The id is passed as a bound argument for the "?" placeholder.
        Cursor c = db.rawQuery(selectQuery, new String[] { loct_id });
        // No row with that id gives null.
        if (c != null && !c.moveToFirst()) {
            c.close();
            return null;
        }

        LocationModel location = new LocationModel();
        // Columns are looked up by name, so their order in the table does not matter.
        location.id = c.getInt(c.getColumnIndex(KEY_ID));
        location.email = c.getString(c.getColumnIndex(EMAIL));
        location.lat = c.getString(c.getColumnIndex(LAT));
        location.lng = c.getString(c.getColumnIndex(LNG));
        location.status = c.getString(c.getColumnIndex(STATUS));
        c.close();
        return location;
    }
    
    
    
   

    /**
     * getting all locations
     */
    public List<LocationModel> getAllTasksList() {
        List<LocationModel> locations = new ArrayList<LocationModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_LOCATIONS ;
       Log.d(TAG, selectQuery);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // An empty table makes moveToFirst false, so an empty list is returned, never null.
        if (c.moveToFirst()) {
            do {
            	LocationModel location = new LocationModel();
           	 location.id = c.getInt(c.getColumnIndex(KEY_ID));
           	 location.email = c.getString(c.getColumnIndex(EMAIL));
           	 location.lat = c.getString(c.getColumnIndex(LAT));
           	 location.lng = c.getString(c.getColumnIndex(LNG));
           	 location.status = c.getString(c.getColumnIndex(STATUS));
            // adding to location list
            locations.add(location);
            } while (c.moveToNext());
        }
        // The cursor is closed after the loop; the returned models hold copied values and do not
        // depend on it.
        c.close();
        return locations;
    }

}
