/*
 * Room entity for book_pages: one row per page, tied to its book by parentId.
 */
package de.dordaren.couplarsdk.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A page (couple) of a book; its contents are kept as JSON in one column.
 */
@Entity(tableName = "book_pages")
public class BookPage {
    @PrimaryKey
    @NonNull
    private String id = "";
    /**
     * Holds the book's id; the tests find book-1's two pages through it.
     */
    private String parentId;
    private String title;
    private List<BookPageContent> contents = new ArrayList<>();

    @NonNull
    public String getId() { return id; }
    public void setId(@NonNull String id) { this.id = id; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<BookPageContent> getContents() { return contents; }
    public void setContents(List<BookPageContent> contents) { this.contents = contents; }
}
