package com.syvinor.cutculong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.a.a.data.ContentRecord;
import com.syvinor.cutculong.audio.AudioConfig;
import com.syvinor.cutculong.data.AppInitializer;
import com.syvinor.cutculong.data.SongFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongEditActivityTest {

    private static void touch(MarkerView marker, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
        marker.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void cutsTheChosenFramesIntoTheSavedList() throws Exception {
        String path = TestSongs.add(RuntimeEnvironment.getApplication(), TestSongs.tone(), "Tone", "Maker", true);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongEditActivity.class)
                .putExtra("uri", path).putExtra("notifi", "No fill").putExtra("id", "Id: x");
        SongEditActivity activity = Robolectric.buildActivity(SongEditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tone", ((TextView) activity.findViewById(R.id.tvSongTitle)).getText().toString());
        assertEquals("No fill\nId: x", ((TextView) activity.findViewById(R.id.tvAdStatus)).getText().toString());

        AudioConfig audio = AudioConfig.decode(new File(path));
        int frames = audio.getNumFrames();
        int width = activity.findViewById(R.id.track).getWidth();
        MarkerView start = activity.findViewById(R.id.startMarker);
        MarkerView end = activity.findViewById(R.id.endMarker);
        start.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        touch(end, MotionEvent.ACTION_DOWN, 200);
        touch(end, MotionEvent.ACTION_MOVE, 100);
        touch(end, MotionEvent.ACTION_UP, 100);
        // The tone is mono: a frame is one sample.
        int startFrame = (int) (1f * frames / width);
        int endFrame = frames + (int) (-100f * frames / width);
        assertEquals(String.format(java.util.Locale.US, "Start %.2f s   End %.2f s", startFrame / 22050f, endFrame / 22050f),
                ((TextView) activity.findViewById(R.id.tvTimes)).getText().toString());

        activity.findViewById(R.id.btnPlay).performClick();
        assertEquals("Pause", ((TextView) activity.findViewById(R.id.btnPlay)).getText().toString());
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Saved Tone.wav", ShadowToast.getTextOfLatestToast());
        ContentRecord saved = AppInitializer.getSavedSongs().get(0);
        assertEquals("Tone", saved.getValue(SongFields.TITLE));

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(saved.getValue(SongFields.PATH)).toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(22050, wav.getInt(24));
        short[] data = new short[wav.getInt(40) / 2];
        ((ByteBuffer) wav.position(44)).asShortBuffer().get(data);
        short[] expected = new short[endFrame - startFrame];
        ((ShortBuffer) audio.getSamples().position(startFrame)).get(expected);
        assertArrayEquals(expected, data);
    }

    @Test
    public void markerKeyStepGrowsWithHeldRepeats() {
        final List<Integer> steps = new ArrayList<>();
        MarkerView marker = new MarkerView(RuntimeEnvironment.getApplication(), null);
        marker.setListener((MarkerView.MarkerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MarkerView.MarkerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onLeft"))
                        steps.add((Integer) args[1]);
                    return null;
                }));
        KeyEvent left = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        for (int i = 0; i < 16; i++)
            marker.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, left);
        marker.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, left);
        marker.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, left);
        assertEquals(Integer.valueOf(1), steps.get(0));
        assertEquals(Integer.valueOf(2), steps.get(5));
        assertEquals(Integer.valueOf(3), steps.get(15));
        assertEquals(Integer.valueOf(1), steps.get(16));
    }

    @Test
    public void playerSeekClampsToEndAndPositionIsInMs() {
        AudioPlayer player = new AudioPlayer(ShortBuffer.allocate(88200), 44100, 2, 44100);
        player.seekTo(500);
        assertEquals(500, player.getPosition());
        player.seekTo(1500);
        assertEquals(1000, player.getPosition());
        player.release();
    }

    @Test
    public void playAfterPauseResumesTheSameWriter() throws Exception {
        AudioPlayer player = new AudioPlayer(ShortBuffer.allocate(88200), 44100, 2, 44100);
        Field writer = AudioPlayer.class.getDeclaredField("playThread");
        writer.setAccessible(true);
        player.play();
        Object first = writer.get(player);
        player.pause();
        player.play();
        assertTrue(player.isPlaying());
        assertSame(first, writer.get(player));
        player.release();
    }

    @Test
    public void songInfoFallsBackToFileName() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        SongInfo info = new SongInfo(activity, "/sdcard/Music/my song.mp3");
        assertEquals("my song", info.title);
        assertEquals("", info.artist);
        assertEquals("ringtone", new SongInfo(activity, "/sdcard/my.music/ringtone").title);
    }
}
