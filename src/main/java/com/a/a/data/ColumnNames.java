/*
 * Holds three column-name strings in one array and exposes each as its own constant, picked by its
 * position in that array.
 */
package com.a.a.data;

public class ColumnNames {
    public static final String[] COLUMNS;

    public static final String URL;
    public static final String TIME_UPDATE;
    public static final String NET_RESPONSE;

    static {
        COLUMNS = new String[]{
                "url",
                "time_update",
                "net_response",
        };

        URL = COLUMNS[0];
        TIME_UPDATE = COLUMNS[1];
        NET_RESPONSE = COLUMNS[2];
    }
}
