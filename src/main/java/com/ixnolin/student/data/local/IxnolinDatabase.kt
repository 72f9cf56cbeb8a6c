/*
 * Defines the Room database, whose only table is attendance, and gives out one shared instance per
 * process through getDatabase.
 */
package com.ixnolin.student.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [AttendanceEntity::class], version = 1, exportSchema = false)
abstract class IxnolinDatabase : RoomDatabase() {
    abstract fun attendanceDao(): AttendanceDao

    companion object {
        @Volatile
        private var INSTANCE: IxnolinDatabase? = null

        fun getDatabase(context: Context): IxnolinDatabase {
            // The volatile read skips the lock once the database is built. The second check inside
            // the lock stops two threads from building two databases.
            return INSTANCE ?: synchronized(this) {
                // Uses the application context, so no activity is held.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    IxnolinDatabase::class.java,
                    "ixnolin_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
