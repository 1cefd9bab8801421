/*
 * Room DAO for book pages: saved with replace on conflict, read only by parent ids, deleted by ids
 * or all together.
 */
package de.dordaren.couplarsdk.access.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.dordaren.couplarsdk.models.BookPage;

import java.util.List;

@Dao
public interface BookPageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveBookPages(List<BookPage> bookPages);

    /**
     * Returns the pages of all listed parents in one list, so callers must group by parentId if
     * they need a list per parent.
     */
    @Query("SELECT * FROM book_pages WHERE parentId IN (:parentIds)")
    List<BookPage> getBookPagesByParentIds(List<String> parentIds);

    @Query("DELETE FROM book_pages WHERE id IN (:ids)")
    void deleteBookPages(List<String> ids);

    @Query("DELETE FROM book_pages")
    void deleteAllBookPages();
}
