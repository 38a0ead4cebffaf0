package com.gartefen.util;

/**
 * Time since a view last loaded its data, in whole hours.
 */
public class RSSyncTimeSince {
    public int hours;

    public RSSyncTimeSince(int hours) {
        this.hours = hours;
    }
}
