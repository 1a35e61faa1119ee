/*
 * String keys for ContentRecord values; because DATA_PATH equals PATH, a value stored under either
 * key can be read under the other.
 */
package com.syvinor.cutculong.data;

/**
 * Keys of a song's ContentRecord. DATA_PATH and PATH are one key: MainActivity stores the path
 * under the first and SongListAdapter reads it under the second.
 */
public class SongFields {
    public static final String TITLE = "title";
    public static final String ARTIST = "artist";
    public static final String PATH = "path";
    public static final String DATA_PATH = PATH;
}
