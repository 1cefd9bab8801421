/*
 * Room entity for books. Only id, parentId, title, iconUrl and inMyList are columns; the barrier,
 * zip bundle and page lists are @Ignore and travel with the object, as when the tests turn a Book
 * to and from JSON with Gson.
 */
package de.dordaren.couplarsdk.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A printed book (couple package) of a collection. Its barriers, zip bundles and pages have tables
 * of their own.
 */
@Entity(tableName = "books")
public class Book {
    @PrimaryKey
    @NonNull
    private String id = "";
    private String parentId;
    private String title;
    private String iconUrl;
    /**
     * Starts false; the tests see it true once a book in the user's list is loaded again.
     */
    private Boolean inMyList = false;
    /**
     * The lists start empty, so a Book made by the no-arg constructor, as Gson makes it when the
     * JSON lacks the field, can be iterated without a null check.
     */
    @Ignore
    private List<Barrier> barriers = new ArrayList<>();
    @Ignore
    private List<ZipBundle> zipBundle = new ArrayList<>();
    @Ignore
    private List<BookPage> pages = new ArrayList<>();

    @NonNull
    public String getId() { return id; }
    public void setId(@NonNull String id) { this.id = id; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public Boolean getInMyList() { return inMyList; }
    public void setInMyList(Boolean inMyList) { this.inMyList = inMyList; }
    public List<Barrier> getBarriers() { return barriers; }
    public void setBarriers(List<Barrier> barriers) { this.barriers = barriers; }
    public List<ZipBundle> getZipBundle() { return zipBundle; }
    public void setZipBundle(List<ZipBundle> zipBundle) { this.zipBundle = zipBundle; }
    public List<BookPage> getPages() { return pages; }
    public void setPages(List<BookPage> pages) { this.pages = pages; }
}
