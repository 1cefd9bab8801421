/*
 * Room DAO for book page contents: they are saved, read by their own ids or by parent ids, and
 * deleted by ids or all at once.
 */
package de.dordaren.couplarsdk.access.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.dordaren.couplarsdk.models.BookPageContent;

import java.util.List;

@Dao
public interface BookPageContentDao {
    /**
     * A content with an existing primary key replaces the stored one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveBookPageContents(List<BookPageContent> contents);

    @Query("SELECT * FROM book_page_contents WHERE id IN (:ids)")
    List<BookPageContent> getBookPageContents(List<String> ids);

    @Query("SELECT * FROM book_page_contents WHERE parentId IN (:parentIds)")
    List<BookPageContent> getBookPageContentByParentIds(List<String> parentIds);

    @Query("DELETE FROM book_page_contents WHERE id IN (:ids)")
    void deleteBookPageContents(List<String> ids);

    /**
     * Empties the whole table, while the other delete removes only the listed ids.
     */
    @Query("DELETE FROM book_page_contents")
    void deleteAllBookPageContents();
}
