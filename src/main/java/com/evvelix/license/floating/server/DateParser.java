/*
 * Turns a license date into a java.util.Date at local midnight; surrounding spaces are trimmed,
 * but "never" or other non-date text makes LocalDate.parse throw.
 */
package com.evvelix.license.floating.server;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * Parses the dates of licenses.
 */
public class DateParser {
    /**
     * Parses a yyyy-MM-dd date to the start of that day in this machine's time zone.
     */
    public static Date toUtilDate(String date) {
	return Date.from(LocalDate.parse(date.trim()).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
