package com.syvinor.cutculong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;

import com.syvinor.cutculong.data.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RingtoneSetterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the main screen, taps the first Saved row and chooses the menu item. */
    private void choose(int itemId, File deleteBeforeChoosing) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        TestSongs.list(activity.findViewById(R.id.pager), 1).getChildAt(0).performClick();
        if (deleteBeforeChoosing != null)
            deleteBeforeChoosing.delete();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    @Test
    public void eachItemMakesTheCutItsTypesDefault() throws Exception {
        File cut = new File(AppInitializer.getSaveDir(), "Cut.wav");
        Files.write(cut.toPath(), new byte[]{'R', 'I', 'F', 'F', 1, 2, 3, 4});
        int[][] items = {{R.id.idSetRingtone, RingtoneManager.TYPE_RINGTONE},
                {R.id.idSetNotification, RingtoneManager.TYPE_NOTIFICATION}, {R.id.idSetAlam, RingtoneManager.TYPE_ALARM}};
        String[] toasts = {"Set as a successful ringtone!", "Set the tone to be successful", "Set as an alarm bell!"};
        for (int i = 0; i < items.length; i++) {
            choose(items[i][0], null);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, items[i][1]);
            ByteArrayOutputStream stored = new ByteArrayOutputStream();
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                for (int b; (b = in.read()) != -1; )
                    stored.write(b);
            }
            assertArrayEquals(Files.readAllBytes(cut.toPath()), stored.toByteArray());
        }
    }

    @Test
    public void missingCutShowsFailureAndKeepsDefault() throws Exception {
        File cut = new File(AppInitializer.getSaveDir(), "Gone.wav");
        Files.write(cut.toPath(), new byte[]{1});
        choose(R.id.idSetAlam, cut);
        assertEquals("cài đặt thất bại!", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM));
    }
}
