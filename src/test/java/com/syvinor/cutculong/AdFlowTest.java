/*
 * Drives the ad flow end to end under Robolectric against a local AdConfigServer that the HTTP
 * proxy properties route every request to. A tap on a song row must fetch the full id, try the
 * interstitial and start SongEditActivity with the path, status and id as extras. Further tests
 * cover the bundled-asset fallback, the mapping of SDK messages and the blocked-id report.
 */
package com.syvinor.cutculong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.a.a.data.ContentRecord;
import com.facebook.ads.AdError;
import com.syvinor.cutculong.adapter.SongListAdapter;
import com.syvinor.cutculong.ads.OneSignalNotifier;
import com.syvinor.cutculong.ads.StatusMessages;
import com.syvinor.cutculong.data.SongFields;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import adconfig.AdConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {
    private final AdConfigServer server = new AdConfigServer();

    @Before
    public void setUp() throws Exception {
        // Every plain-HTTP request goes to the local server through the proxy, whatever host its
        // URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        // Runs AsyncTask bodies inline on the calling thread, so fetches and reports have finished
        // by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM are not routed to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    /** Taps the first Music List row and returns the intent that the ad flow started. */
    private Intent tapFirstSong() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper builds the pager and its lists before the first row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TestSongs.list(activity.findViewById(R.id.pager), 0).getChildAt(0).performClick();
        // Advances the looper by one second so that work posted with a delay in that time also
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapFetchesIdLoadsInterstitialAndOpensEditor() throws Exception {
        server.putId("com.syvinor.cutculong", "full", "full-id-1");
        String path = TestSongs.add(RuntimeEnvironment.getApplication(), TestSongs.tone(), "Song", "Artist", true);
        Intent intent = tapFirstSong();
        assertEquals(SongEditActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(path, intent.getStringExtra("uri"));
        // The id extra carries AdLoader's "Id: " prefix.
        assertEquals("Id: full-id-1", intent.getStringExtra("id"));
        // The SDK cannot load under Robolectric; its message passes toStatusMessage unchanged.
        assertTrue(intent.getStringExtra("notifi").startsWith("Can't load Audience Network Dex"));
        // Exactly one getads request: once an id is found, fetching stops.
        assertEquals(Collections.singletonList("/api/getads?packagename=com.syvinor.cutculong"), server.requests());
    }

    @Test
    public void withoutIdGivesUpAfterFiveFetches() throws Exception {
        TestSongs.add(RuntimeEnvironment.getApplication(), TestSongs.tone(), "Song", "Artist", true);
        Intent intent = tapFirstSong();
        // With no id on the server, the status extra is "kLoadDuocId" and the id extra holds "Id:
        // null".
        assertEquals("kLoadDuocId", intent.getStringExtra("notifi"));
        assertEquals("Id: null", intent.getStringExtra("id"));
        // The flow tries the fetch five times before giving up.
        assertEquals(5, server.requests().size());
    }

    @Test
    public void songWithoutPathOpensItsOwnBundledAsset() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The expected uri lies in this Music folder, so the folder is created first.
        new File(Environment.getExternalStorageDirectory(), "Music").mkdirs();
        ContentRecord record = new ContentRecord();
        record.putValue(SongFields.TITLE, "Bell");
        // An empty path marks a song with no file of its own; the adapter must fall back to the
        // bundled asset named after the title.
        record.putValue(SongFields.PATH, "");
        SongListAdapter adapter = new SongListAdapter(activity, new TextView(activity));
        adapter.setSongs(new ArrayList<>(Collections.singletonList(record)), "TYPE_DANHSACH");
        // The row is built and bound directly, without a RecyclerView.
        SongListAdapter.SongViewHolder row = adapter.createSongRow(new FrameLayout(activity), 0);
        adapter.bindSongRow(row, 0);
        row.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The test assets hold mp3/Bell.mp3 and mp3/Chime.mp3.
        assertEquals(Environment.getExternalStorageDirectory() + "/Music/Bell.mp3",
                shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
    }

    @Test
    public void mapsSdkMessagesToStatuses() {
        // One case for each branch of toStatusMessage, plus an unmatched message that must come
        // back unchanged.
        assertEquals(StatusMessages.blockId, OneSignalNotifier.toStatusMessage(AdError.LOAD_TOO_FREQUENTLY.getErrorMessage()));
        assertEquals(StatusMessages.blockApp, OneSignalNotifier.toStatusMessage("This app is blocked"));
        assertEquals(StatusMessages.noId, OneSignalNotifier.toStatusMessage("Invalid placement id"));
        assertEquals("No fill", OneSignalNotifier.toStatusMessage("No fill"));
    }

    @Test
    public void reportsBlockedIdToServer() {
        // Set directly because the report reads this static field.
        StatusMessages.fullId = "full-id-2";
        final String[] answer = new String[1];
        OneSignalNotifier.notifyBlockId(serverResp -> answer[0] = serverResp);
        // One idle delivers onPostExecute, and through it the server's body, to the listener.
        shadowOf(Looper.getMainLooper()).idle();
        // The server's log of reports holds the query parameters, and answer holds the body it
        // returned.
        assertEquals(Collections.singletonList("{status=blockId, adsid=full-id-2, packagename=com.syvinor.cutculong}"), server.reports());
        assertEquals("{\"reports\":1}", answer[0]);
    }
}
