/*
 * Shows the device's music tracks in swipeable tabs. onCreate binds the views and calls
 * loadTracks, which runs an AudioLoader. The loader shows the progress bar, queries the MediaStore
 * in the background and turns each row into a ContentRecord. On the UI thread it then hides the
 * bar and hands the list to a MainPagerAdapter for the ViewPager and TabLayout. A missing storage
 * permission is requested, and the answer triggers another load. A status line shows whether the
 * network is available, together with a fixed version string.
 */
package com.syvinor.cutculong;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.a.a.data.ContentRecord;
import com.syvinor.cutculong.ads.AdLoader;
import com.syvinor.cutculong.ads.StatusMessages;
import com.syvinor.cutculong.adapter.MainPagerAdapter;
import com.syvinor.cutculong.network.ConnectionHelper;
import com.syvinor.cutculong.data.SongFields;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    ViewPager viewPager;
    TabLayout tabLayout;
    MainPagerAdapter adapter;
    LinearLayout bannerView;
    ProgressBar progressBar;
    TextView versionText;

    /**
     * The query runs on a background thread and the view updates run back on the UI thread. Both
     * read and replace the activity's progressBar, adapter, viewPager and tabLayout fields, so the
     * task must run only after onCreate has bound them.
     */
    private class AudioLoader extends AsyncTask<Void, Void, ArrayList<ContentRecord>> {
        /**
         * The selection.
         */
        String selection;
        /**
         * The Selection args.
         */
        String[] selectionArgs;
        /**
         * The Context.
         */
        Context context;

        /**
         * Instantiates a new audio loader.
         *
         * @param selection     the selection
         * @param selectionArgs the selection args
         * @param context       the context
         */
        AudioLoader(String selection, String[] selectionArgs, Context context) {
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.context = context;
        }

        protected ArrayList<ContentRecord> queryTracks(Void... v) {
            ArrayList<ContentRecord> songList = new ArrayList<>();
            Cursor cursor = null;
            // The order of this projection matters: the loop reads indexes 1, 2 and 3 as artist,
            // title and file path, so reordering these entries would mislabel the fields.
            String[] columnsData = {
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.TITLE,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.DURATION,
            };

            try {
                Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                cursor = getContentResolver().query(audioUri, columnsData, selection, selectionArgs, null);

                if (cursor != null) {
                    // For an empty result, moveToFirst fails and isAfterLast is already true, so
                    // the loop is skipped and an empty list is returned.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        ContentRecord record = new ContentRecord();
                        record.putValue(SongFields.ARTIST, cursor.getString(1));
                        record.putValue(SongFields.TITLE, cursor.getString(2));
                        record.putValue(SongFields.DATA_PATH, cursor.getString(3));
                        songList.add(record);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return songList;
        }

        /**
         * Runs on the UI thread with the loaded list. context is cast to Activity, so the loader
         * must be given an Activity, as loadTracks does. Each load replaces any earlier adapter
         * with a new one.
         */
        protected void applyTracks(ArrayList<ContentRecord> tracksList) {
            super.onPostExecute(tracksList);
            progressBar.setVisibility(View.GONE);
            adapter = new MainPagerAdapter(getSupportFragmentManager(), (Activity) context, tracksList);
            viewPager.setAdapter(adapter);
            // Tabs are built from the pager's current adapter, so this call must come after
            // setAdapter.
            tabLayout.setupWithViewPager(viewPager);
        }

        @Override
        protected ArrayList<ContentRecord> doInBackground(Void... params) {
            return queryTracks(params);
        }

        @Override
        protected void onPostExecute(ArrayList<ContentRecord> tracksList) {
            applyTracks(tracksList);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void loadTracks() {
        ConnectionHelper.init(this);
        if (!ConnectionHelper.isConnected())
            return;
        // The selection keeps only rows the MediaStore flags as music; the selection arguments are
        // null because the clause has no placeholders.
        new AudioLoader(MediaStore.Audio.AudioColumns.IS_MUSIC + " != 0",
                null, this).execute();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabLayout = findViewById(R.id.tabs);
        bannerView = findViewById(R.id.viewBanner);
        versionText = findViewById(R.id.tvNotifi);
        // Find the view pager that will allow the user to swipe between fragments
        viewPager = findViewById(R.id.pager);
        progressBar = findViewById(R.id.progressBar);
        loadTracks();
        // The permission request comes after loadTracks has already started, so that first load
        // may find nothing; onRequestPermissionsResult loads again once the user answers.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        if (AdLoader.isNetworkAvailable(this)) {
            versionText.setText(StatusMessages.networkConnected + "\nVersion: " + "1.0.3");
        } else {
            versionText.setText(StatusMessages.networkDisconnected + "\nVersion: " + "1.0.3");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reloads for any request code and whatever the user chose, replacing the adapter built by
        // the earlier load.
        loadTracks();

    }
}
