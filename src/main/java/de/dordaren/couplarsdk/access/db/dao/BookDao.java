/*
 * Room DAO for book rows, which are read or deleted by id lists or read by parent ids.
 */
package de.dordaren.couplarsdk.access.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.dordaren.couplarsdk.models.Book;

import java.util.List;

@Dao
public interface BookDao {
    /**
     * Saving a book whose primary key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveBooks(List<Book> books);

    /**
     * Room expands the list into one bind parameter per id, and an empty list matches no row.
     */
    @Query("SELECT * FROM books WHERE id IN (:ids)")
    List<Book> getBooks(List<String> ids);

    @Query("SELECT * FROM books WHERE parentId IN (:parentIds)")
    List<Book> getBooksByParentId(List<String> parentIds);

    @Query("DELETE FROM books WHERE id IN (:ids)")
    void deleteBooks(List<String> ids);

    @Query("DELETE FROM books")
    void deleteAllBooks();
}
