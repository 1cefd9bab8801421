/*
 * Builds one Room SdkDatabase named couplarsdk-db on the first getInstance call and hands out that
 * same instance afterwards.
 */
package de.dordaren.couplarsdk.access.db;

import android.content.Context;

import androidx.room.Room;

/**
 * Creates sdk database with name couplarsdk-db
 */
public class DatabaseWrapper {

  private static DatabaseWrapper mInstance;
  private static final String DATABASE_NAME = "couplarsdk-db";
  private SdkDatabase mDatabase;
  private Context mContext;

  public DatabaseWrapper(final Context context) {
    mContext = context;
    // allowMainThreadQueries lets DAO calls run on the UI thread instead of making Room throw.
    mDatabase = Room.databaseBuilder(context, SdkDatabase.class, DATABASE_NAME)
        .allowMainThreadQueries()
        .build();
  }

  public static synchronized DatabaseWrapper getInstance(final Context context) {
    // Synchronization keeps two threads from building two separate database instances.
    if (mInstance == null) {
      mInstance = new DatabaseWrapper(context);
    }
    return mInstance;
  }

  public SdkDatabase getCouplarSdkDatabase() {
    return mDatabase;
  }
}
