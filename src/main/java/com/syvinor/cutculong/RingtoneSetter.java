/*
 * Finds a saved cut by title among AppInitializer.getSavedSongs(), adds a new audio row for it to
 * the external media store flagged for one RingtoneManager type, copies the file's bytes into that
 * row, and makes the row's URI the system default for the type. The order matters: the row must
 * exist before its output stream can be opened, and the default is set only after the copy has
 * finished.
 */
package com.syvinor.cutculong;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.a.a.data.ContentRecord;
import com.syvinor.cutculong.data.AppInitializer;
import com.syvinor.cutculong.data.SongFields;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Makes a saved cut the default ringtone, notification or alarm sound.
 */
public class RingtoneSetter {

    /**
     * Enters the saved cut with that title into the media store, flagged for the given
     * RingtoneManager type, and makes it that type's default. Throws when no cut has the title.
     */
    public static void setTone(Context context, String title, int type) throws IOException {
        File file = null;
        // Every record is scanned with no break, so when two cuts share a title the last one in
        // the list's name order wins.
        for (ContentRecord record : AppInitializer.getSavedSongs()) {
            if (record.getValue(SongFields.TITLE).equals(title))
                file = new File(record.getValue(SongFields.PATH));
        }
        if (file == null)
            throw new FileNotFoundException("No saved cut named " + title);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The MIME type is WAV whatever the file's extension.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        // At most one of these flags is true: one each for TYPE_RINGTONE, TYPE_NOTIFICATION and
        // TYPE_ALARM, and any other type leaves all three false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        // The copy moves up to 8192 bytes per read until read returns -1, and the finally block
        // closes both streams when a read or write throws.
        InputStream in = new FileInputStream(file);
        OutputStream out = resolver.openOutputStream(uri);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            in.close();
            out.close();
        }
        // Reached only after the whole file has been copied and both streams closed.
        RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
    }
}
