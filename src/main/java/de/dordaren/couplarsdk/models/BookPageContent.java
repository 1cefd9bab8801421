/*
 * Room entity for book_page_contents: one row per content, tied to its page by parentId, mixing
 * what the server describes (title, type, icon, meta) with fields the app updates as the user
 * acts. It is Serializable, as are Meta, FileBundle, IconBundle and the java.sql.Date it holds, so
 * a whole content with its bundles can be serialized as one object. Its bundle fields are @Ignore
 * and start empty or null.
 */
package de.dordaren.couplarsdk.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * A content of a page with its local state (stored, bookmarked, download status). Its file and
 * icon bundles have tables of their own.
 */
@Entity(tableName = "book_page_contents")
public class BookPageContent implements Serializable {
    @PrimaryKey
    @NonNull
    private String id = "";
    private String parentId;
    private String title;
    private String description;
    private String contentType;
    private String iconUrl;
    private Meta meta;
    /**
     * Becomes true once the content's files are downloaded.
     */
    private Boolean stored = false;
    private Boolean bookmarked = false;
    /**
     * In the tests, every type ending in ".native" is downloadable, and other types, except
     * web.local, are not.
     */
    private Boolean downloadable = false;
    /**
     * Boxed and may be null; the tests see 0 before a download, 1 while downloading, 2 when done,
     * and 0 again when a file fails.
     */
    private Integer downloadStatus;
    /**
     * Left null when bookmarked contents are cleared.
     */
    private Date addedDate;
    @Ignore
    private List<FileBundle> fileBundle = new ArrayList<>();
    @Ignore
    private IconBundle iconBundle;

    @NonNull
    public String getId() { return id; }
    public void setId(@NonNull String id) { this.id = id; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getContentType() { return contentType; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public Meta getMeta() { return meta; }
    public void setMeta(Meta meta) { this.meta = meta; }
    public Boolean getStored() { return stored; }
    public void setStored(Boolean stored) { this.stored = stored; }
    public Boolean getBookmarked() { return bookmarked; }
    public void setBookmarked(Boolean bookmarked) { this.bookmarked = bookmarked; }
    public Boolean getDownloadable() { return downloadable; }
    public void setDownloadable(Boolean downloadable) { this.downloadable = downloadable; }
    public Integer getDownloadStatus() { return downloadStatus; }
    public void setDownloadStatus(Integer downloadStatus) { this.downloadStatus = downloadStatus; }
    public Date getAddedDate() { return addedDate; }
    public void setAddedDate(Date addedDate) { this.addedDate = addedDate; }
    public List<FileBundle> getFileBundle() { return fileBundle; }
    public void setFileBundle(List<FileBundle> fileBundle) { this.fileBundle = fileBundle; }
    public IconBundle getIconBundle() { return iconBundle; }
    public void setIconBundle(IconBundle iconBundle) { this.iconBundle = iconBundle; }
}
