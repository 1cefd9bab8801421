/*
 * Room DAO that saves barriers and reads or removes them by the book they refer to.
 */
package de.dordaren.couplarsdk.access.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.dordaren.couplarsdk.models.Barrier;

import java.util.List;

@Dao
public interface BarrierDao {
    /**
     * REPLACE deletes any row with the same primary key before inserting, so saving again
     * overwrites a barrier.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveBarriers(List<Barrier> barriers);

    @Query("SELECT * FROM barriers WHERE bookRefId = :bookRefId")
    List<Barrier> getBarriersByBookRefId(String bookRefId);

    /**
     * Removes every barrier of that book, not a single row.
     */
    @Query("DELETE FROM barriers WHERE bookRefId = :bookRefId")
    void deleteBarrier(String bookRefId);

    @Query("DELETE FROM barriers")
    void deleteAllBarriers();
}
