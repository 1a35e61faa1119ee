/*
 * Binds ContentRecord songs to rows, and what a row click does depends on the list type given to
 * setSongs(). In a "TYPE_DANHSACH" list, a click copies bundled assets when the song has no path,
 * stores its URI in selectedUri and starts AdsLoadTask. That task fetches ad ids over HTTP, loads
 * an interstitial and finally opens SongEditActivity with the URI and a status. In any other list,
 * a click opens a popup that sets the song as a ringtone, notification or alarm tone. The ad flow
 * shares state across tasks through selectedUri, reloadCount, adDeletePending and the static ids
 * in StatusMessages.
 */
package com.syvinor.cutculong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.data.ContentRecord;
import com.syvinor.cutculong.R;
import com.syvinor.cutculong.RingtoneSetter;
import com.syvinor.cutculong.SongEditActivity;
import com.syvinor.cutculong.ads.AdCallbacks;
import com.syvinor.cutculong.ads.AdLoader;
import com.syvinor.cutculong.ads.HttpFetcher;
import com.syvinor.cutculong.ads.OneSignalNotifier;
import com.syvinor.cutculong.ads.StatusMessages;
import com.syvinor.cutculong.network.ConnectionHelper;
import com.syvinor.cutculong.data.SongFields;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class SongListAdapter extends RecyclerView.Adapter {
    Activity activity;
    /**
     * The adapter's own list, refilled by setSongs(); rows are bound by position in it.
     */
    ArrayList<ContentRecord> songs =new ArrayList<>();
    String listType ="";
    /**
     * Shown while an AdsLoadTask is running and hidden when it posts its result.
     */
    TextView progressView;
    /**
     * Set when the ad id is reported blocked; the next loadAds() first sends a delete request for
     * it and clears the flag.
     */
    boolean adDeletePending =false;

    public SongListAdapter(Activity activity,TextView progressView) {
        this.activity = activity;
        this.progressView =progressView;
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongRow(parent,viewType);
    }

    /**
     * Copies every file under the "mp3" asset folder into external Music, and stores as the
     * record's PATH the location of the copy whose name, less its extension, is the record's title.
     */
    private void copyAssetsToMusic(Context context,ContentRecord record) {
        // Any exception is printed and ends the loop, so later files are not copied and PATH keeps
        // whatever was set before it.
        AssetManager assets = context.getAssets();

        try {
            String[] files = assets.list("mp3");

            for (int i = 0; i < files.length; i++) {
                InputStream in = assets.open("mp3/" + files[i]);

                // FileOutputStream replaces any file of the same name, so each call copies every
                // asset again.
                OutputStream out =     new FileOutputStream(Environment.getExternalStorageDirectory() + "/Music/" + files[i]);
                // The regex strips the last extension, so "ring.mp3" matches a record titled
                // "ring".
                if (files[i].replaceFirst("\\.[^.]*$", "").equals(record.getValue(SongFields.TITLE)))
                record.putValue(SongFields.PATH,Environment.getExternalStorageDirectory() + "/Music/" + files[i]);
                copyStream(in, out);

                in.close();
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. An IOException is printed and leaves a
     * partial copy, and the caller still closes both streams.
     */
    private static void copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[1024];
            int read;

            read = in.read(buffer);

            while (read != -1) {
                out.write(buffer, 0, read);
                read = in.read(buffer);
            }
        } catch (IOException exIO) {
            exIO.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSongRow((SongViewHolder) holder,position);
    }

    public void bindSongRow(final SongViewHolder holder, final int position) {
        final ContentRecord record = songs.get(position);
        holder.titleView.setText(record.getValue(SongFields.TITLE));
        holder.artistView.setText(record.getValue(SongFields.ARTIST));
        // Scissors icon for the song list, menu icon for any other list type.
        if (listType.equals("TYPE_DANHSACH"))
            holder.optionsButton.setImageResource(R.drawable.ic_scissors);
        else holder.optionsButton.setImageResource(R.drawable.ic_line_menu);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks do nothing while isConnected() reports no connection.
                ConnectionHelper.checkConnection(activity);
                if (!ConnectionHelper.isConnected())
                    return;
                if (listType.equals("TYPE_DANHSACH"))
                {
                    // Only songs without a PATH are copied from assets, and PATH is filled in only
                    // when an asset name matches the title.
                    if (record.getValue(SongFields.PATH).isEmpty())
                    copyAssetsToMusic(activity,record);

                    selectedUri=String.valueOf(Uri.parse(record.getValue(SongFields.PATH)));
                    // Each click starts a fresh series of at most five attempts to get an ad id.
                    reloadCount =0;
                    new AdsLoadTask(activity).execute();

                }
                else {
                    PopupMenu popupMenu = new PopupMenu(activity,holder.optionsButton);
                    popupMenu.getMenuInflater().inflate(R.menu.setring_option,popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Looked up again by position when the menu item is chosen.
                            final ContentRecord record = songs.get(position);
                            switch (item.getItemId()) {
                                // Đặt làm nhạc chuông
                                case R.id.idSetRingtone:
                                    try {
                                        // RingtoneSetter receives the title, not the path; any
                                        // Throwable shows the failure toast instead.
                                        RingtoneSetter.setTone(activity, record.getValue(SongFields.TITLE), RingtoneManager.TYPE_RINGTONE);
                                        Toast.makeText(activity, "Set as a successful ringtone!", Toast.LENGTH_LONG).show();
                                    } catch (Throwable e) {
                                        Toast.makeText(activity, "cài đặt thất bại!", Toast.LENGTH_LONG).show();
                                    }

                                    return true;
                                // Đặt làm thông báo
                                case R.id.idSetNotification:
                                    try {
                                        RingtoneSetter.setTone(activity, record.getValue(SongFields.TITLE), RingtoneManager.TYPE_NOTIFICATION);
                                        Toast.makeText(activity, "Set the tone to be successful", Toast.LENGTH_LONG).show();
                                    } catch (Throwable e) {
                                        Toast.makeText(activity, "cài đặt thất bại!", Toast.LENGTH_LONG).show();
                                    }
                                    return true;
                                // Đặt làm báo thức
                                case R.id.idSetAlam:
                                    try {
                                        RingtoneSetter.setTone(activity, record.getValue(SongFields.TITLE), RingtoneManager.TYPE_ALARM);
                                        Toast.makeText(activity, "Set as an alarm bell!", Toast.LENGTH_LONG).show();
                                    } catch (Throwable e) {
                                        Toast.makeText(activity, "cài đặt thất bại!", Toast.LENGTH_LONG).show();
                                    }
                                    return true;

                                default: return true;

                            }
                        }
                    });
                    popupMenu.show();

                }

            }
        });

    }
    /**
     * Counts AdsLoadTask runs that ended without an ad id since the last click.
     */
    private int reloadCount =0;
// Sự kiện load quảng cáo trước khi cắt nhạc
    public class AdsLoadTask extends AsyncTask <Void,Void,Void>{

        private Context context;
        /**
         * Lets onPostExecute act only once per task; the interstitial callbacks set it back to
         * false.
         */
        boolean loaded =false;
        public AdsLoadTask(Context context) {
            this.context = context;
            // Each retry constructs a new task after the previous one hid the view, so it stays
            // visible until the last task posts.
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The network calls run here, off the main thread.
            loadAds();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressView.setVisibility(View.GONE);
            Log.d("Ads", "idAds lay API: " + StatusMessages.fullId);

            if (loaded)
                return;
            loaded =true;
            if (StatusMessages.fullId ==null)
            {
                // Without an id the task retries. The first four misses each start a new task, and
                // the fifth opens the editor with status "kLoadDuocId" and extra "Id: null".
                reloadCount++;
                if (reloadCount <5)
                    new AdsLoadTask(context).execute();
                Log.d("Ads", "maxReload: " + reloadCount);
                if (reloadCount==5)
                    startSongEdit(context,selectedUri,"kLoadDuocId","Id: null");
            } else
                AdLoader.loadInterstitial(context, StatusMessages.fullId, new AdCallbacks.Callback() {
                    @Override
                    public void onError(String msg, String extra) {
                        loaded =false;
                        Log.d("Ads", "msg: "+ msg);
                        String status = OneSignalNotifier.toStatusMessage(msg);
                        Log.d("Ads", "getMsg: "+ status);

                        // A blocked id is reported, flagged for deletion and followed by a new
                        // task whose loadAds() deletes it and fetches another id; the editor is
                        // not opened on this path.
                        if (status.equals(StatusMessages.blockId))//Nếu lỗi quá nhiều thì vô hiệu hóa Id này
                        {
                            OneSignalNotifier.notifyBlockId(new OneSignalNotifier.Listener() {
                                @Override
                                public void onComplete(String serverResp) {}
                            });
                            adDeletePending = true;
                            new AdsLoadTask(context).execute();
                            return;
                        }
                        // blockApp and noId only send a notice and then fall through, so the
                        // editor still opens with the status and extra.
                        if (status.equals(StatusMessages.blockApp))
                        {
                            OneSignalNotifier.notifyBlockApp(new OneSignalNotifier.Listener() {
                                @Override
                                public void onComplete(String serverResp) {}
                            });
                        }
                        if (status.equals(StatusMessages.noId))//chưa có appId
                        {
                            OneSignalNotifier.notifyNoId(new OneSignalNotifier.Listener() {
                                @Override
                                public void onComplete(String serverResp) {
                                }
                            });
                        }
                        startSongEdit(context,selectedUri,status,extra);
                    }

                    @Override
                    public void onResult(String msg, String extra) {
                        // onResult also opens the editor, with the status mapped from msg.
                        loaded =false;
                        String status = OneSignalNotifier.toStatusMessage(msg);
                        startSongEdit(context,selectedUri,status,extra);
                    }
                });

        }
    }
    /**
     * Runs on the task's background thread and blocks: first an optional delete request and a
     * five-second pause, then a request for this package's ad ids.
     */
    public void loadAds() {

        HttpFetcher httpFetcher = new HttpFetcher();

        //chặn ID -> delete
        if (adDeletePending) {
            String httpDeleteIdAds = "http://ads-config.example/api/deleteads?adsid=" +StatusMessages.fullId;
            String jsonStrDeleteIdAds = httpFetcher.fetch(httpDeleteIdAds);
            Log.d("Ads", "url delete: " + httpDeleteIdAds);
            Log.d("Ads", "data: " + jsonStrDeleteIdAds);
            // Cleared before the pause, so one block leads to one delete request.
            adDeletePending = false;
            // waiting 5 seconds after deleting the ad id
            try {
                Thread.sleep(5000);
                Log.d("Ads", "Dừng 5 giây sau khi xóa id ads");
            } catch (Exception ex) {
                Log.d("Ads", "Exception: " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        //lay idads tu api
        String httpIdAds = "http://ads-config.example/api/getads?packagename=com.syvinor.cutculong";
        String jsonStrIdAds = httpFetcher.fetch(httpIdAds);
        String idAds = null;
        try {
            Log.d("Ads","jsonStrIdAds: " + jsonStrIdAds);
            Log.d("Ads","urlIdAds: " + httpIdAds);
            // The JSON's "banner", "full" and "video" values go into the static ids; an absent key
            // leaves null.
            JSONObject jsonObjectIdAds = new JSONObject(jsonStrIdAds);
            idAds = jsonObjectIdAds.optString("full", "");
            Log.d("Ads","id_full: " + idAds);
            StatusMessages.bannerId =jsonObjectIdAds.optString("banner", null);
            StatusMessages.fullId =jsonObjectIdAds.optString("full", null);
            StatusMessages.videoId =jsonObjectIdAds.optString("video", null);

        } catch (Exception ex) {
            ex.printStackTrace();
            StatusMessages.videoId =null;
            StatusMessages.bannerId =null;
            StatusMessages.fullId =null;
        }
    }

    /**
     * Opens SongEditActivity with the selected URI under "uri", the status under "notifi" and the
     * extra under "id".
     */
    public static void startSongEdit(Context context, String selectedUri, String status, String extra) {

        Log.d("Ads", "StartSongEdit: ");
        Intent intent = new Intent(context, SongEditActivity.class);
        intent.putExtra("uri", selectedUri);
        intent.putExtra("notifi", status);
        intent.putExtra("id", extra);
        context.startActivity(intent);
    }

    /**
     * Holds the row's title, artist and options views, looked up once per inflated row.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        TextView artistView;
        TextView titleView;
        ImageView optionsButton;

        public SongViewHolder(View itemView) {
            super(itemView);
            artistView = itemView.findViewById(R.id.row_artist);
            titleView = itemView.findViewById(R.id.row_title);
            optionsButton = itemView.findViewById(R.id.row_options_button);

        }
    }
    /**
     * Set on each song-list click and read by every later callback of the ad flow, including
     * retries.
     */
    String selectedUri;
    public void setSongs(ArrayList<ContentRecord> songs, String listType) {
        // The list type is set before notifyDataSetChanged() so rebound rows use it. addAll copies
        // the references into the adapter's own list, so later changes to the caller's list do not
        // reach it.
        this.listType =listType;
        this.songs.clear();
        this.songs.addAll(songs);
        notifyDataSetChanged();
    }
    public SongViewHolder createSongRow(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the parent only supplies layout params.
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_select_row, parent, false);
        return new SongViewHolder(layout);
    }

}
