/*
 * Room access to icon_bundles: IconBundle rows keyed by id and looked up by the parentId of their
 * content.
 */
package de.dordaren.couplarsdk.access.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.dordaren.couplarsdk.models.IconBundle;

import java.util.List;

@Dao
public interface IconBundleDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveIconBundles(List<IconBundle> iconBundles);

    /**
     * Returns one row, or null if none matches; with several matches and no ORDER BY, which one
     * comes back is unspecified.
     */
    @Query("SELECT * FROM icon_bundles WHERE parentId = :parentId LIMIT 1")
    IconBundle getIconBundlesByParentId(String parentId);

    @Query("DELETE FROM icon_bundles WHERE id IN (:ids)")
    void deleteIconBundles(List<String> ids);

    @Query("DELETE FROM icon_bundles")
    void deleteAllIconBundles();
}
