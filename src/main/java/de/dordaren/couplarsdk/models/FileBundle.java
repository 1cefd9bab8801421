/*
 * Room entity for file_bundles and the common shape of IconBundle and ZipBundle, which inherit all
 * its columns and getters but map to their own tables. Each row points to its owner through
 * parentId; being Serializable, a bundle can be serialized along with the BookPageContent that
 * holds it.
 */
package de.dordaren.couplarsdk.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * A file of a content: where it is fetched from (url), its name (filePath), version and size.
 */
@Entity(tableName = "file_bundles")
public class FileBundle implements Serializable {
    @PrimaryKey
    @NonNull
    private String id = "";
    private String parentId;
    private String url;
    private String filePath;
    private String fileVersion;
    /**
     * Primitive, so it reads 0 rather than null when never set.
     */
    private long fileSize;

    @NonNull
    public String getId() { return id; }
    public void setId(@NonNull String id) { this.id = id; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getFileVersion() { return fileVersion; }
    public void setFileVersion(String fileVersion) { this.fileVersion = fileVersion; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }

    @Override
    public String toString() {
        // fileSize is left out of the text.
        return getClass().getSimpleName() + "{id=" + id + ", parentId=" + parentId + ", url=" + url + ", filePath=" + filePath + ", fileVersion=" + fileVersion + "}";
    }
}
