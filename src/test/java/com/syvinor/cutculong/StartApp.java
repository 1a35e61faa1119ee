package com.syvinor.cutculong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.RingtoneManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import adconfig.AdConfigServer;

/**
 * The start command (see README), not a test: runs the app under Robolectric as a phone would,
 * with the MP3 files of -Dsongs="path[|title[|artist]],..." in the media store and the ad-config
 * stand-in serving -Dfull. -Dtap=N taps Music List row N, cuts the song in the editor and saves it;
 * -Dtone=ringtone|notification|alarm then sets the first saved cut from the Saved tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        AdConfigServer server = new AdConfigServer();
        if (System.getProperty("full") != null)
            server.putId("com.syvinor.cutculong", "full", System.getProperty("full"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        for (String song : System.getProperty("songs", "").split(",")) {
            if (song.isEmpty())
                continue;
            String[] parts = song.split("\\|");
            String name = new File(parts[0]).getName().replaceFirst("\\.[^.]*$", "");
            TestSongs.add(RuntimeEnvironment.getApplication(), new FileInputStream(parts[0]),
                    parts.length > 1 ? parts[1] : name, parts.length > 2 ? parts[2] : "", true);
        }
        MainActivity first = showMain("main-screen");
        MainActivity main = first;
        if (System.getProperty("tap") != null) {
            TestSongs.list(first.findViewById(R.id.pager), 0)
                    .getChildAt(Integer.parseInt(System.getProperty("tap"))).performClick();
            waitUntil(() -> shadowOf(first).peekNextStartedActivity() != null);
            Intent intent = shadowOf(first).getNextStartedActivity();
            System.out.println("Started " + intent.getComponent().getShortClassName() + " uri=" + intent.getStringExtra("uri")
                    + " notifi=" + intent.getStringExtra("notifi") + " id=" + intent.getStringExtra("id"));
            System.out.println("The stand-in served " + server.requests());
            SongEditActivity editor = Robolectric.buildActivity(SongEditActivity.class, intent).setup().get();
            waitUntil(() -> editor.findViewById(R.id.btnSave).isEnabled()
                    || text(editor, R.id.tvTimes).startsWith("Cannot"));
            MarkerView start = editor.findViewById(R.id.startMarker);
            MarkerView end = editor.findViewById(R.id.endMarker);
            for (int i = 0; i < 20; i++) {
                start.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
                end.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
            }
            editor.findViewById(R.id.btnPlay).performClick();
            System.out.println("Editor: " + text(editor, R.id.tvSongTitle) + " / " + text(editor, R.id.tvSongArtist)
                    + " / " + text(editor, R.id.tvAdStatus).replace('\n', ' ') + " / " + text(editor, R.id.tvTimes)
                    + " / play button: " + text(editor, R.id.btnPlay));
            screenshot(editor, "editor");
            editor.findViewById(R.id.btnSave).performClick();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
            main = showMain("main-screen-again");
        }
        if (System.getProperty("tone") != null) {
            TestSongs.list(main.findViewById(R.id.pager), 1).getChildAt(0).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            String tone = System.getProperty("tone");
            int item = tone.equals("alarm") ? R.id.idSetAlam : tone.equals("notification") ? R.id.idSetNotification : R.id.idSetRingtone;
            int type = tone.equals("alarm") ? RingtoneManager.TYPE_ALARM : tone.equals("notification")
                    ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE;
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast() + "; default " + tone + ": "
                    + RingtoneManager.getActualDefaultRingtoneUri(main, type));
        }
        server.stop();
    }

    private static MainActivity showMain(String png) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        if (shadowOf(main).getLastRequestedPermission() != null) {
            // The user grants the storage permission that the screen asks for.
            String[] permissions = shadowOf(main).getLastRequestedPermission().requestedPermissions;
            shadowOf(main).getNextStartedActivity();
            shadowOf(main.getApplication()).grantPermissions(permissions);
            main.onRequestPermissionsResult(1, permissions, new int[permissions.length]);
        }
        ViewPager pager = main.findViewById(R.id.pager);
        waitUntil(() -> pager.getAdapter() != null);
        System.out.println(text(main, R.id.tvNotifi));
        for (int page = 0; page < 2; page++)
            System.out.println("[" + pager.getAdapter().getPageTitle(page) + "] " + TestSongs.rows(pager, page));
        screenshot(main, png);
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Lets the main looper and the background threads run until the condition holds, 20 s at most. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
