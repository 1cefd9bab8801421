package de.dordaren.couplarsdk.models;

import androidx.room.Entity;

/**
 * The recognition collection of a book, a zip file.
 */
@Entity(tableName = "zip_bundles")
public class ZipBundle extends FileBundle {
}
