/*
 * A plain value object, not a Room entity, carried inside a BookPageContent; every value, the
 * dates included, stays a string as received, with no parsing here.
 */
package de.dordaren.couplarsdk.models;

import java.io.Serializable;

/**
 * What a content's player needs: its URL or address, how it is shown and, for calendar
 * contents, the event.
 */
public class Meta implements Serializable {
    private String url;
    /**
     * mode is the only field with a setter; the others are filled by code that writes fields
     * directly, such as a JSON or Java deserializer.
     */
    private String mode;
    private String orientation;
    private String screenTitle;
    private String title;
    private String description;
    private String startDate;
    private String endDate;
    private String remindMeBefore;
    private String place;

    public String getUrl() { return url; }
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    public String getOrientation() { return orientation; }
    public String getScreenTitle() { return screenTitle; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getStartDate() { return startDate; }
    public String getEndDate() { return endDate; }
    public String getRemindMeBefore() { return remindMeBefore; }
    public String getPlace() { return place; }
}
