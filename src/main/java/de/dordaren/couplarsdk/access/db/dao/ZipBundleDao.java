/*
 * Room access to zip_bundles, the recognition zip files of books, keyed by id and read back per
 * parent.
 */
package de.dordaren.couplarsdk.access.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.dordaren.couplarsdk.models.ZipBundle;

import java.util.List;

@Dao
public interface ZipBundleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveZipBundles(List<ZipBundle> zipBundles);

    /**
     * Unlike the icon lookup, this returns every row of the parent, and an empty list when there
     * are none.
     */
    @Query("SELECT * FROM zip_bundles WHERE parentId = :parentId")
    List<ZipBundle> getZipBundlesByParentId(String parentId);

    @Query("DELETE FROM zip_bundles WHERE id IN (:ids)")
    void deleteZipBundles(List<String> ids);

    @Query("DELETE FROM zip_bundles")
    void deleteAllZipBundles();
}
