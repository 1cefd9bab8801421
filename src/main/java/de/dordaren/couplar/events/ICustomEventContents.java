package de.dordaren.couplar.events;

import de.dordaren.couplarsdk.models.BookPageContent;

/**
 * Listener that plays a content the user chose.
 */
public interface ICustomEventContents {
    void OnContentExecuted(BookPageContent content);
}
