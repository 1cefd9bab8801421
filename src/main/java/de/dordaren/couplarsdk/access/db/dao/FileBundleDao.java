/*
 * Room DAO for file bundles. Its lookups take one parent id or one id, while its deletes take a
 * list.
 */
package de.dordaren.couplarsdk.access.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.dordaren.couplarsdk.models.FileBundle;

import java.util.List;

@Dao
public interface FileBundleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveFileBundles(List<FileBundle> fileBundles);

    @Query("SELECT * FROM file_bundles WHERE parentId = :parentId")
    List<FileBundle> getFileBundlesByParentId(String parentId);

    /**
     * Returns a list, which is empty when no bundle has that id.
     */
    @Query("SELECT * FROM file_bundles WHERE id = :id")
    List<FileBundle> getFileBundlesById(String id);

    @Query("DELETE FROM file_bundles WHERE id IN (:ids)")
    void deleteFileBundles(List<String> ids);

    /**
     * Deletes every file bundle row; this query leaves files already on disk untouched.
     */
    @Query("DELETE FROM file_bundles")
    void deleteAllFileBundles();
}
