/*
 * Fills in the title, artist, album, genre and year of an audio file path from the MediaStore,
 * defaulting to empty strings and year -1. The constructor first takes the title from the file
 * name and then runs loadInfo(), whose exceptions are swallowed, so a failed query leaves the
 * fields as they were set up to that point. loadInfo() maps genre ids to names, takes the first
 * genre whose members match the path, then reads the media row for the path.
 */
package com.syvinor.cutculong;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.util.HashMap;

public class SongInfo {
    public Uri genreUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
    public Activity activity = null;
    public String path = "";
    public String title = "";
    public String artist = "";
    public String album = "";
    public String genre = "";
    public int year = -1;

    SongInfo(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
        title = extractNameFromPath(path);// xử lý nếu lỗi
        try {
            loadInfo();
        } catch (Exception ex) {
        }
    }

    private Uri buildMembersUri(String genreID) {
        // For genre id 7 this gives the genres URI followed by /7/members.
        return Uri.parse(genreUri.toString() + "/" + genreID + "/members");
    }

    /**
     * Null or empty values become null so callers can fall back; a missing column throws.
     */
    private String getStringColumn(Cursor cursor, String col) {
        String value = cursor.getString(cursor.getColumnIndexOrThrow(col));
        if (value == null || value.length() <= 0) return null;
        return value;
    }

    private int getIntColumn(Cursor cursor, String col) {
        Integer value = cursor.getInt(cursor.getColumnIndexOrThrow(col));
        if (value == null) return -1;
        return value.intValue();
    }

    private String extractNameFromPath(String filepath) {
        Log.d("fffff", "filename : " + filepath);
        // The '.' is used only when it lies after the last '/', so a dot in a folder name is
        // ignored.
        int end = filepath.lastIndexOf('.') > filepath.lastIndexOf('/') ? filepath.lastIndexOf('.') : filepath.length();
        Log.d("fffff", "substring : " + filepath.substring(filepath.lastIndexOf('/') + 1, end));
        // For example, "/sdcard/Music/song.mp3" gives "song". A name without a '.' after its last
        // '/' is kept whole.
        return filepath.substring(filepath.lastIndexOf('/') + 1, end);

    }

    private void loadInfo() {
        HashMap<String, String> genres = new HashMap<String, String>();
        Cursor cur;
        cur = activity.getContentResolver().query(genreUri, new String[]{"_id", "name"}, null, null, null);
        cur.moveToFirst();
        while (!cur.isAfterLast()) {
            genres.put(cur.getString(0), cur.getString(1));
            cur.moveToNext();
        }
        cur.close();
        genre = "";
        // HashMap order is unspecified, so when a path belongs to several genres, which one is
        // chosen is not fixed.
        for (String genreID : genres.keySet()) {
            cur = activity.getContentResolver().query(buildMembersUri(genreID), new String[]{"_data"}, "_data LIKE ?", new String[]{path}, null);
            if (cur.getCount() != 0) {
                genre = genres.get(genreID);
                break;
            }
            cur.close();
        }

        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(path);
        cur = activity.getContentResolver().query(contentUri, new String[]{"_id", "title", "artist", "album", "year", "_data"}, "_data LIKE ?", new String[]{path}, null);
        // Without a matching media row, the title falls back to the file name and the other fields
        // are reset.
        if (cur.getCount() == 0) {
            title = extractNameFromPath(path);
            artist = "";
            album = "";
            year = -1;
            return;
        }

        cur.moveToFirst();
        title = getStringColumn(cur, "title");
        if (title == null || title.length() == 0) {
            title = extractNameFromPath(path);
        }
        artist = getStringColumn(cur, "artist");
        album = getStringColumn(cur, "album");
        year = getIntColumn(cur, "year");

        cur.close();
    }

}
