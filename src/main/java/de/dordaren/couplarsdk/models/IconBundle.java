package de.dordaren.couplarsdk.models;

import androidx.room.Entity;

/**
 * The icon file of a content.
 */
@Entity(tableName = "icon_bundles")
public class IconBundle extends FileBundle {
}
