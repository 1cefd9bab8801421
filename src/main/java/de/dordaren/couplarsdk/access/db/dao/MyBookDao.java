/*
 * Room access to my_books: one MyBook row per listed book id, with its added time.
 */
package de.dordaren.couplarsdk.access.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import de.dordaren.couplarsdk.models.MyBook;

import java.util.List;

@Dao
public interface MyBookDao {
    /**
     * REPLACE means saving an id already in the list overwrites its row, so its added time is
     * reset.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveMyBooks(List<MyBook> myBooks);

    @Query("SELECT * FROM my_books WHERE id IN (:ids)")
    List<MyBook> getMyBooks(List<String> ids);

    @Query("DELETE FROM my_books WHERE id IN (:ids)")
    void deleteMyBooks(List<String> ids);

    @Query("DELETE FROM my_books")
    void deleteAllMyBooks();
}
