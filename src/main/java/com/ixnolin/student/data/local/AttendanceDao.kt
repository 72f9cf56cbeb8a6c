/*
 * Room queries for local attendance: save records, read the ones not yet synced, and write records
 * back.
 */
package com.ixnolin.student.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AttendanceDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecord(record: AttendanceEntity)

    /**
     * Room stores the Boolean as an integer, so 0 means not synced.
     */
    @Query("SELECT * FROM attendance WHERE isSynced = 0")
    suspend fun getUnsyncedRecords(): List<AttendanceEntity>

    /**
     * REPLACE keys on id, so a record with an existing id overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateRecords(records: List<AttendanceEntity>)
}
