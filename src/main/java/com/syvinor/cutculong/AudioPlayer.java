/*
 * Plays 16-bit PCM samples from a ShortBuffer through a streaming AudioTrack, from startFrame up
 * to endFrame. play() starts a writer thread that copies the buffer into the track in
 * writeBuffer-sized chunks, while pause() only suspends the track and leaves that thread in place.
 * stop() clears running, stops the track and joins the thread. A notification marker at the last
 * frame calls stop() and then the listener. seekTo() stops playback, moves startFrame and the
 * marker, and resumes if playback was on.
 */
package com.syvinor.cutculong;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.syvinor.cutculong.audio.AudioConfig;

import java.nio.ShortBuffer;

class AudioPlayer {
    private ShortBuffer buffer;
    private int sampleRate;
    private int channels;
    /**
     * Frame indices, where a frame holds one sample per channel, so the writer reads samples from
     * startFrame * channels up to endFrame * channels.
     */
    private int startFrame;
    private int endFrame;
    /**
     * Chunk passed to each AudioTrack.write; its length in shorts is half the track buffer size in
     * bytes.
     */
    private short[] writeBuffer;
    private AudioTrack audioTrack;
    private Thread playThread;
    private boolean running;
    private PlaybackListener listener;

    public AudioPlayer(AudioConfig audioConfig) {
        this(audioConfig.getSamples(), audioConfig.getSampleRate(), audioConfig.getChannels(), audioConfig.getNumFrames());
    }

    public AudioPlayer(ShortBuffer buffer, int sampleRate, int channels, int frames) {
        this.buffer = buffer;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.endFrame = frames;
        startFrame = 0;
        int minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate,
                channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // at least one second of 16-bit samples
        int bufferSize = minBufferSize < 2 * channels * this.sampleRate ? 2 * channels * this.sampleRate : minBufferSize;
        // For example, stereo at 44100 Hz needs 2 * 2 * 44100 = 176400 bytes, so unless the
        // minimum is larger, writeBuffer holds 88200 shorts.
        writeBuffer = new short[bufferSize / 2];
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                this.sampleRate, channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, writeBuffer.length * 2, AudioTrack.MODE_STREAM);
        // The marker counts frames fed since the track was started, so with startFrame 0 the last
        // frame is frames - 1.
        audioTrack.setNotificationMarkerPosition(frames - 1);
        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
                stop();
                if (listener != null) listener.onFinished();
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
            }
        });
        playThread = null;
        running = true;
        listener = null;
    }

    public void seekTo(int msec) {
        boolean playing = isPlaying();
        stop();
        // For example, 1500 ms at 44100 Hz gives startFrame 66150; a seek past the end is clamped
        // to endFrame.
        startFrame = (int) (msec * (sampleRate / 1000.0));
        if (startFrame > endFrame) startFrame = endFrame;
        // Playback restarts from startFrame, so the marker is the end frame counted from there.
        audioTrack.setNotificationMarkerPosition(endFrame - 1 - startFrame);
        if (playing) play();
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPaused() {
        return audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED;
    }

    public void play() {
        if (isPlaying()) return;
        // After a pause the writer thread is still there: the track resumes and it writes on.
        if (isPaused()) {
            audioTrack.play();
            return;
        }
        running = true;
        audioTrack.flush();
        audioTrack.play();
        playThread = new Thread() {
            @Override
            public void run() {
                int startSample = startFrame * channels;
                buffer.position(startSample);
                int endSample = endFrame * channels;
                while (buffer.position() < endSample && running) {
                    int remainingSamples = endSample - buffer.position();
                    if (remainingSamples >= writeBuffer.length) {
                        buffer.get(writeBuffer);
                    } else {
                        // The last chunk is zero-padded so every write has the full length. With
                        // 11800 samples left and 44100-short chunks, shorts 11800 to 44099 are
                        // zeroed and 11800 samples are read.
                        for (int i = remainingSamples; i < writeBuffer.length; i++) {
                            writeBuffer[i] = 0;
                        }
                        buffer.get(writeBuffer, 0, remainingSamples);
                    }
                    // In streaming mode write blocks until the track takes the data, which paces
                    // the loop.
                    audioTrack.write(writeBuffer, 0, writeBuffer.length);
                }
            }
        };
        playThread.start();
    }

    public void pause() {
        if (isPlaying()) audioTrack.pause();
    }

    public void stop() {
        if (isPlaying() || isPaused()) {
            running = false;
            audioTrack.pause();
            audioTrack.stop();
            if (playThread != null) {
                try {
                    playThread.join();
                } catch (InterruptedException ex) {
                }
                playThread = null;
            }
            audioTrack.flush();
        }
    }

    public void release() {
        stop();
        audioTrack.release();
    }

    public int getPosition() {
        // For example, startFrame 66150 plus a head of 22050 frames at 44100 Hz gives 2000 ms.
        return (int) ((startFrame + audioTrack.getPlaybackHeadPosition()) * (1000.0 / sampleRate));
    }

    public interface PlaybackListener {
        public void onFinished();
    }
}
