/*
 * Room entity for barriers: one row per step a book requires, linked to the book by bookRefId and
 * flagged once resolved.
 */
package de.dordaren.couplarsdk.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Something the user must do before a book opens (LICENSE, SCAN), and whether it is resolved.
 */
@Entity(tableName = "barriers")
public class Barrier {
    @PrimaryKey
    @NonNull
    private String id = "";
    private String bookRefId;
    /**
     * A plain string; the tests find the LICENSE row with equals, so case matters.
     */
    private String barrierType;
    /**
     * Boxed, so it can be set to null; new barriers start unresolved.
     */
    private Boolean resolved = false;

    @NonNull
    public String getId() { return id; }
    public void setId(@NonNull String id) { this.id = id; }
    public String getBookRefId() { return bookRefId; }
    public void setBookRefId(String bookRefId) { this.bookRefId = bookRefId; }
    public String getBarrierType() { return barrierType; }
    public void setBarrierType(String barrierType) { this.barrierType = barrierType; }
    public Boolean getResolved() { return resolved; }
    public void setResolved(Boolean resolved) { this.resolved = resolved; }
}
