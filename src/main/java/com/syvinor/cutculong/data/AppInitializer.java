/*
 * Stores the application context once, in init, and uses it to name the app's external Ringtones
 * folder. getSavedSongs turns that folder's files into ContentRecords for RingtoneSetter and the
 * Saved tab; init must run before either call, or appContext is null.
 */
package com.syvinor.cutculong.data;

import android.content.Context;
import android.os.Environment;

import com.a.a.data.ContentRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the application context from MyApplication and lists the cuts that the editor saved, all
 * in the one folder that getSaveDir() names.
 */
public class AppInitializer {
    private static Context appContext;

    public static void init(Context context) {
        // The application context is stored rather than the caller's, so this static never holds
        // on to an activity.
        appContext = context.getApplicationContext();
    }

    public static File getSaveDir() {
        // mkdirs on every call ensures the folder exists before it is listed or written to.
        File dir = appContext.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
        dir.mkdirs();
        return dir;
    }

    /**
     * One record per saved file, sorted by name: the title is the file name without its extension.
     */
    public static ArrayList<ContentRecord> getSavedSongs() {
        ArrayList<ContentRecord> songs = new ArrayList<>();
        File[] files = getSaveDir().listFiles();
        if (files == null)
            return songs;
        // Files sort by path, so the records come in name order, and that order also settles title
        // ties in RingtoneSetter.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            ContentRecord record = new ContentRecord();
            // Only a dot after the first character is cut off: "My cut.wav" gives "My cut", while
            // ".wav" stays ".wav".
            record.putValue(SongFields.TITLE, dot > 0 ? name.substring(0, dot) : name);
            record.putValue(SongFields.PATH, file.getAbsolutePath());
            songs.add(record);
        }
        return songs;
    }
}
