/*
 * Decodes the MP3 named by the intent on a background task, lets two MarkerView markers pick a
 * frame range, plays that range through AudioPlayer and writes it out as a WAV file. startFrame
 * and endFrame are the shared state: marker callbacks change them through moveMarker, showMarkers
 * shows them on screen, and play and writeWav read them. Until DecodeTask's onPostExecute sets
 * audio, the audio == null checks make marker events and play do nothing.
 */
package com.syvinor.cutculong;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syvinor.cutculong.audio.AudioConfig;
import com.syvinor.cutculong.data.AppInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Locale;

/**
 * Cuts a song: the extra "uri" is the file's path, "notifi" and "id" the ad status. Two markers
 * choose the start and end frames along the track, whose width stands for the song's length; Play
 * plays the selection and Save writes it as a WAV file into AppInitializer.getSaveDir().
 */
public class SongEditActivity extends AppCompatActivity implements MarkerView.MarkerListener {
    private String path;
    private SongInfo songInfo;
    private AudioConfig audio;
    /**
     * The current playback, replaced on each play and released in onDestroy.
     */
    private AudioPlayer player;
    private View track;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView timesView;
    private Button playButton;
    private Button saveButton;
    /**
     * The selected range in frames, kept by moveMarker within 0 <= startFrame <= endFrame <=
     * audio.getNumFrames().
     */
    private int startFrame;
    private int endFrame;
    /**
     * Screen x and marker frame recorded by onStart; onMove measures each drag from this fixed
     * origin, so rounding in pxToFrames does not build up over a drag.
     */
    private float touchX;
    private int touchFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_edit);
        path = getIntent().getStringExtra("uri");
        songInfo = new SongInfo(this, path);
        ((TextView) findViewById(R.id.tvSongTitle)).setText(songInfo.title);
        ((TextView) findViewById(R.id.tvSongArtist)).setText(songInfo.artist);
        ((TextView) findViewById(R.id.tvAdStatus)).setText(getIntent().getStringExtra("notifi")
                + "\n" + getIntent().getStringExtra("id"));
        track = findViewById(R.id.track);
        startMarker = findViewById(R.id.startMarker);
        endMarker = findViewById(R.id.endMarker);
        startMarker.setListener(this);
        endMarker.setListener(this);
        timesView = findViewById(R.id.tvTimes);
        playButton = findViewById(R.id.btnPlay);
        saveButton = findViewById(R.id.btnSave);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause keeps the player, but the next press builds a new one from startFrame
                // rather than resuming.
                if (player != null && player.isPlaying()) {
                    player.pause();
                    playButton.setText("Play");
                } else {
                    play(startFrame);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        // Started last, so every view field is set before onPostExecute uses it.
        new DecodeTask().execute();
    }

    private class DecodeTask extends AsyncTask<Void, Void, AudioConfig> {
        @Override
        protected AudioConfig doInBackground(Void... params) {
            try {
                // Any exception, including AudioConfig's IOException for a file with no MP3
                // frames, becomes null and is shown as an error in onPostExecute.
                return AudioConfig.decode(new File(path));
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(AudioConfig config) {
            if (config == null) {
                timesView.setText("Cannot decode this file");
                return;
            }
            audio = config;
            // The selection starts as the whole song, and Play and Save are enabled only once
            // audio is set.
            startFrame = 0;
            endFrame = audio.getNumFrames();
            playButton.setEnabled(true);
            saveButton.setEnabled(true);
            showMarkers();
        }
    }

    /**
     * Frames that a move of px pixels along the track stands for.
     */
    private int pxToFrames(float px) {
        if (audio == null)
            return 0;
        // Scales by frames per track pixel: 441000 frames on a 1000-pixel track give 441 frames
        // per pixel, so a 10-pixel drag moves 4410 frames. The max(1, ...) avoids dividing by zero
        // before the track is laid out.
        return (int) (px * audio.getNumFrames() / Math.max(1, track.getWidth()));
    }

    private int frameOf(MarkerView marker) {
        // Any marker other than startMarker counts as the end marker.
        return marker == startMarker ? startFrame : endFrame;
    }

    /**
     * Sets the marker's frame within the song, the start never past the end.
     */
    private void moveMarker(MarkerView marker, int frame) {
        if (audio == null)
            return;
        // The start is clamped into [0, endFrame] and the end into [startFrame, numFrames], so a
        // marker dragged past the other stops there and the two never swap.
        if (marker == startMarker)
            startFrame = Math.max(0, Math.min(frame, endFrame));
        else
            endFrame = Math.max(startFrame, Math.min(frame, audio.getNumFrames()));
        showMarkers();
    }

    private void showMarkers() {
        // The scale leaves one end-marker width free so that the end marker at the last frame
        // stays inside the track. A 1000-pixel track, a 40-pixel marker and 441000 frames give
        // 960/441000 pixels per frame, and at 44100 Hz frame 88200 shows as 2.00 s.
        float scale = (float) (track.getWidth() - endMarker.getWidth()) / audio.getNumFrames();
        startMarker.setTranslationX(startFrame * scale);
        endMarker.setTranslationX(endFrame * scale);
        timesView.setText(String.format(Locale.US, "Start %.2f s   End %.2f s",
                startFrame / (float) audio.getSampleRate(), endFrame / (float) audio.getSampleRate()));
    }

    /**
     * Plays from the given frame to the end marker.
     */
    private void play(int fromFrame) {
        if (audio == null)
            return;
        // The old player is released before a new one is built, so only one player exists at a
        // time.
        if (player != null)
            player.release();
        // endFrame is fixed into the player when it is built, so moving the end marker during
        // playback does not change where it stops.
        player = new AudioPlayer(audio.getSamples(), audio.getSampleRate(), audio.getChannels(), endFrame);
        player.setListener(new AudioPlayer.PlaybackListener() {
            @Override
            public void onFinished() {
                // The button is updated on the UI thread, whatever thread calls onFinished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setText("Play");
                    }
                });
            }
        });
        // Converts frames to milliseconds with a long product so large frame numbers cannot
        // overflow an int: frame 88200 at 44100 Hz seeks to 2000 ms.
        player.seekTo((int) (fromFrame * 1000L / audio.getSampleRate()));
        player.play();
        playButton.setText("Pause");
    }

    private void save() {
        // The file is named after the song's title, so saving the same song again overwrites the
        // earlier cut; an IOException becomes a toast instead of a crash.
        File file = new File(AppInitializer.getSaveDir(), songInfo.title + ".wav");
        try {
            writeWav(file);
            Toast.makeText(this, "Saved " + file.getName(), Toast.LENGTH_LONG).show();
        } catch (IOException ex) {
            Toast.makeText(this, "Save failed: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the frames from the start marker to the end marker as a 16-bit PCM WAV file.
     */
    private void writeWav(File file) throws IOException {
        int channels = audio.getChannels();
        int rate = audio.getSampleRate();
        // Two bytes per 16-bit sample: 441000 stereo frames give 1764000 data bytes.
        int dataSize = (endFrame - startFrame) * channels * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // The 44-byte header, little-endian as WAV requires: RIFF size 36 + data, a 16-byte fmt
        // chunk with format 1 (PCM), the channels, the rate, a byte rate of rate*channels*2, a
        // block align of channels*2 and 16 bits per sample, then the data chunk's size.
        wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + dataSize).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) channels).putInt(rate)
                .putInt(rate * channels * 2).putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes("US-ASCII")).putInt(dataSize);
        // duplicate() has its own position and limit, so narrowing it to the selected samples
        // (frame times channels) leaves the shared buffer from AudioConfig untouched.
        ShortBuffer selection = audio.getSamples().duplicate();
        selection.limit(endFrame * channels).position(startFrame * channels);
        // asShortBuffer starts at wav's current position, just past the header, and keeps its
        // little-endian order, so the samples follow the header in WAV byte order.
        wav.asShortBuffer().put(selection);
        FileOutputStream out = new FileOutputStream(file);
        try {
            // The backing array holds exactly the header plus the samples, because the buffer was
            // allocated to that size.
            out.write(wav.array());
        } finally {
            out.close();
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null)
            player.release();
        super.onDestroy();
    }

    @Override
    public void onStart(MarkerView markerView, float rawX) {
        touchX = rawX;
        touchFrame = frameOf(markerView);
    }

    @Override
    public void onMove(MarkerView markerView, float rawX) {
        // The offset is taken from the drag's start, not from the previous move event.
        moveMarker(markerView, touchFrame + pxToFrames(rawX - touchX));
    }

    @Override
    public void onRelease(MarkerView markerView) {
    }

    @Override
    public void onLeft(MarkerView markerView, int repeatCount) {
        // repeatCount is used as a pixel count, so each key step moves the marker by that many
        // track pixels' worth of frames; a repeatCount of 0 leaves it in place.
        moveMarker(markerView, frameOf(markerView) - pxToFrames(repeatCount));
    }

    @Override
    public void onRight(MarkerView markerView, int repeatCount) {
        moveMarker(markerView, frameOf(markerView) + pxToFrames(repeatCount));
    }

    @Override
    public void onCenter(MarkerView markerView) {
        // Plays from the marker's own frame; for the end marker that is endFrame, where the player
        // also stops.
        play(frameOf(markerView));
    }

    @Override
    public void onFocus(MarkerView markerView) {
    }

    @Override
    public void onDrawing() {
    }

    @Override
    public void onKeyReleased() {
    }
}
