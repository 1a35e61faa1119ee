/*
 * Checks ContentRecord under Robolectric in two ways: a list of records must survive a trip
 * through a Bundle written to a Parcel and read back, and copy() must give a record whose values
 * are independent of the original's. Both tests also pin the empty case, where a fresh record
 * reports null values.
 */
package com.a.a.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContentRecordTest {

    @Test
    public void listSurvivesParcelInBundle() {
        ContentRecord song = new ContentRecord();
        song.putValue("title", "Song");
        song.putValue("path", "/Music/song.mp3");
        ArrayList<ContentRecord> songs = new ArrayList<>();
        songs.add(song);
        songs.add(new ContentRecord());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("songs", songs);

        Parcel parcel = Parcel.obtain();
        // Rewinding to position 0 after writing makes the same Parcel readable, and the class
        // loader lets the Bundle rebuild ContentRecord instances.
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(ContentRecord.class.getClassLoader());
        parcel.recycle();
        ArrayList<ContentRecord> back = read.getParcelableArrayList("songs");

        assertEquals(2, back.size());
        assertEquals("Song", back.get(0).getValue("title"));
        assertEquals("/Music/song.mp3", back.get(0).getValue("path"));
        // A record that never had a value comes back with null values.
        assertNull(back.get(1).getValues());
    }

    @Test
    public void copyDoesNotShareValues() {
        ContentRecord record = new ContentRecord();
        record.putValue("title", "A");
        ContentRecord copy = record.copy();
        copy.putValue("title", "B");
        // Both sides are changed after the copy, showing that neither one sees the other's later
        // values.
        record.putValue("artist", "X");
        assertEquals("A", record.getValue("title"));
        assertEquals("B", copy.getValue("title"));
        assertNull(copy.getValue("artist"));
        assertNull(new ContentRecord().copy().getValues());
    }
}
