/*
 * Decodes a whole MP3 file into memory with JLayer and keeps the interleaved 16-bit samples
 * together with the sample rate and channel count. Callers share the one ShortBuffer:
 * SongEditActivity passes it to AudioPlayer and reads a duplicate of it when saving, and
 * getNumFrames divides its length by the channel count.
 */
package com.syvinor.cutculong.audio;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ShortBuffer;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * A whole song decoded into interleaved 16-bit PCM. A frame is one sample per channel.
 */
public class AudioConfig {
    /**
     * Starts at index 0 and its limit is the number of valid samples, because decode slices it
     * that way.
     */
    private final ShortBuffer samples;
    private final int sampleRate;
    private final int channels;

    private AudioConfig(ShortBuffer samples, int sampleRate, int channels) {
        this.samples = samples;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /**
     * Decodes an MP3 file with JLayer. Throws IOException when the file holds no MP3 frame or a
     * frame cannot be decoded.
     */
    public static AudioConfig decode(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            // Starts at 65536 samples and at least doubles when full, so appending stays linear
            // overall: 65536 samples plus a 2304-sample frame that does not fit grows the array to
            // 131072.
            short[] pcm = new short[1 << 16];
            int length = 0;
            int sampleRate = 0;
            int channels = 0;
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                // count is the number of samples for this frame across all its channels.
                int count = output.getBufferLength();
                if (length + count > pcm.length)
                    pcm = Arrays.copyOf(pcm, Math.max(pcm.length * 2, length + count));
                System.arraycopy(output.getBuffer(), 0, pcm, length, count);
                length += count;
                // Rate and channels are overwritten on every frame, so the values kept are the
                // last frame's.
                sampleRate = output.getSampleFrequency();
                channels = output.getChannelCount();
                // closeFrame ends each decoded frame before the next readFrame.
                bitstream.closeFrame();
            }
            // An empty or non-MP3 file yields no frame; throwing here also keeps getNumFrames from
            // dividing by a channel count of 0.
            if (length == 0)
                throw new IOException("No MP3 audio in " + file);
            // wrap(pcm, 0, length) limits the view to the valid samples, and slice() rebases it to
            // position 0 and limit length, hiding the unused tail of the array.
            return new AudioConfig(ShortBuffer.wrap(pcm, 0, length).slice(), sampleRate, channels);
        } catch (JavaLayerException ex) {
            // JLayer failures become IOException so callers handle a single type, and the finally
            // block closes the stream in every case.
            throw new IOException("Cannot decode " + file, ex);
        } finally {
            in.close();
        }
    }

    public ShortBuffer getSamples() {
        return samples;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumFrames() {
        // 882000 stereo samples give 441000 frames.
        return samples.limit() / channels;
    }
}
