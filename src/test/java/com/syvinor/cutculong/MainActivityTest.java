/*
 * Starts MainActivity under Robolectric with AsyncTask work run inline and checks what the main
 * screen shows: the network and version line, the storage permission request, the Music List and
 * Saved tabs, and that nothing loads without a connection. Songs are added through TestSongs, and
 * saved cuts are written straight into AppInitializer.getSaveDir().
 */
package com.syvinor.cutculong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.syvinor.cutculong.ads.StatusMessages;
import com.syvinor.cutculong.data.AppInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // AsyncTask bodies run inline, so a single looper idle finishes the loading.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper runs the posted work, so the pager is filled before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsWithVersionLineAndReloadsAfterPermissionAnswer() throws Exception {
        MainActivity activity = start();
        assertEquals(StatusMessages.networkConnected + "\nVersion: 1.0.3", ((TextView) activity.findViewById(R.id.tvNotifi)).getText().toString());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        ViewPager pager = activity.findViewById(R.id.pager);
        // Before the permission answer the music tab has no rows.
        assertEquals(Collections.emptyList(), TestSongs.rows(pager, 0));

        // Added after start, so it can appear only because the permission answer reloads the list.
        TestSongs.add(context, TestSongs.tone(), "Late Song", "Singer", true);
        // Request code 1 with a granted result is what triggers the reload.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("Late Song / Singer"), TestSongs.rows(pager, 0));
    }

    @Test
    public void musicListShowsOnlyMusicRows() throws Exception {
        TestSongs.add(context, TestSongs.tone(), "First", "Artist A", true);
        // false marks a non-music entry, which the Music List leaves out.
        TestSongs.add(context, TestSongs.tone(), "Voice memo", "Me", false);
        TestSongs.add(context, TestSongs.tone(), "Second", "Artist B", true);
        ViewPager pager = start().findViewById(R.id.pager);
        assertEquals(Arrays.asList("First / Artist A", "Second / Artist B"), TestSongs.rows(pager, 0));
        // The page title has a trailing space, and the assertion matches it exactly.
        assertEquals("Music List ", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void withoutConnectionNothingLoads() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectionHelper.isConnected return false.
        shadowOf(manager).setActiveNetworkInfo(null);
        TestSongs.add(context, TestSongs.tone(), "First", "Artist A", true);
        MainActivity activity = start();
        // Offline, the pager gets no adapter at all.
        assertNull(((ViewPager) activity.findViewById(R.id.pager)).getAdapter());
        assertTrue(((TextView) activity.findViewById(R.id.tvNotifi)).getText().toString()
                .startsWith(StatusMessages.networkDisconnected));
    }

    @Test
    public void savedTabListsTheSavedCuts() throws Exception {
        // An empty file is enough, since getSavedSongs reads only file names.
        new FileOutputStream(new File(AppInitializer.getSaveDir(), "My cut.wav")).close();
        ViewPager pager = start().findViewById(R.id.pager);
        assertEquals("Saved", pager.getAdapter().getPageTitle(1));
        // Saved records have no artist, so the row shows the title and a slash with nothing after
        // it.
        assertEquals(Collections.singletonList("My cut / "), TestSongs.rows(pager, 1));
    }
}
