/*
 * Provides one process-wide Room database holding UpdateVersion rows, created lazily by
 * getDatabase with double-checked locking on a volatile field. It is built from the application
 * context, drops and recreates tables when the schema version changes, allows queries on the main
 * thread and logs each open through a callback.
 */
package ua.tallerex.dio.minipos.db

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Creating Database by using Room
 * @see UpdateVersion
 */
@Database(entities = [UpdateVersion::class], version = 1, exportSchema = false)
abstract class MiniPosDatabase : RoomDatabase() {

    /**
     * Get Dao for work with [UpdateVersion.class]
     */
    abstract fun updateVersionDao(): UpdateVersionDao

    companion object {
        val TAG: String = MiniPosDatabase::class.java.simpleName
        //singleton
        @Volatile
        private var INSTANCE: MiniPosDatabase? = null

        /**
         * @param context application.getApplicationContext() != null
         */
        @JvmStatic
        fun getDatabase(context: Context): MiniPosDatabase? {
            // The first check skips locking once the database exists. The second check, made
            // inside the lock, ensures two threads that both passed the first check build only one
            // instance.
            if (INSTANCE == null) {
                synchronized(MiniPosDatabase::class.java) {
                    if (INSTANCE == null) {
                        INSTANCE = Room.databaseBuilder(context.applicationContext, MiniPosDatabase::class.java, "minipos_version_db")
                                .fallbackToDestructiveMigration()
                                .addCallback(roomDatabaseCallback)
                                //TODO this is bad solution , need to use reactive programming, rxJava
                                .allowMainThreadQueries()
                                .build()
                    }
                }
            }
            // Non-null once built; the nullable return type only mirrors the field.
            return INSTANCE
        }

        /**
         * Logs when the database is opened.
         */
        private val roomDatabaseCallback: RoomDatabase.Callback = object : RoomDatabase.Callback() {
            // Room calls this every time it opens the database; the base handling runs before the
            // log line.
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
                Log.d(TAG, "DB onOpen success")
            }
        }
    }
}
