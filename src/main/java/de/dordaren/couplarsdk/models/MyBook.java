package de.dordaren.couplarsdk.models;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.sql.Date;

/**
 * A book the user added to the list, with the time it was added.
 */
@Entity(tableName = "my_books")
public class MyBook {
    @PrimaryKey
    @NonNull
    private String id;
    private Date added;

    public MyBook(@NonNull String id, Date added) {
        this.id = id;
        this.added = added;
    }

    @NonNull
    public String getId() { return id; }
    public Date getAdded() { return added; }
}
