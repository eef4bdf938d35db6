// Small replacement for the Ogg stream player library's net.droidlabs.audio.ogg.OggStreamPlayer;
// JOrbis decodes.
package net.droidlabs.audio.ogg;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads an Ogg Vorbis stream over HTTP on its own thread: either only its headers (title and
 * artist) or, playing, all of it to an AudioTrack. Chained streams (one logical stream per song)
 * give a new set of headers each.
 */
public class OggStreamPlayer {

    private static final int CHUNK = 4096;
    private static final int TIMEOUT_MS = 15000;

    private final OggStreamPlayerCallback callback;
    private volatile boolean running;
    private volatile String title;
    private volatile String artist;

    public OggStreamPlayer(OggStreamPlayerCallback callback) {
        this.callback = callback;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    /** Reads the first set of headers, calls readHeader() and closes the stream. */
    public void readHeaderAsync(String url) {
        start(url, false, true);
    }

    /**
     * Plays the stream until it ends or {@link #stop()}.
     *
     * @param reportHeaders whether readHeader() is called on each set of headers
     */
    public void playAsync(String url, boolean reportHeaders) {
        start(url, true, reportHeaders);
    }

    /**
     * Ends the reading thread at its next chunk of data (or read timeout); it then releases the
     * AudioTrack and calls playerStopped().
     */
    public void stop() {
        running = false;
    }

    private void start(final String url, final boolean play, final boolean reportHeaders) {
        running = true;
        new Thread("OggStreamPlayer") {
            @Override
            public void run() {
                Throwable failure = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    decode(connection.getInputStream(), play, reportHeaders);
                } catch (Throwable t) {
                    failure = t;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (failure != null && running) {
                    callback.playerException(failure);
                } else if (play) {
                    callback.playerStopped();
                }
                running = false;
            }
        }.start();
    }

    /** The decoding loop: Ogg pages to Vorbis packets to 16-bit PCM. */
    private void decode(InputStream in, boolean play, boolean reportHeaders) throws IOException {
        SyncState sync = new SyncState();
        StreamState stream = new StreamState();
        Page page = new Page();
        Packet packet = new Packet();
        Info info = null;
        Comment comment = null;
        DspState dsp = null;
        Block block = null;
        int headers = 0;
        float[][][] pcm = new float[1][][];
        int[] index = null;
        byte[] out = new byte[0];
        AudioTrack track = null;
        boolean started = false;
        try {
            while (running) {
                int result = sync.pageout(page);
                if (result == 0) {
                    int offset = sync.buffer(CHUNK);
                    int read = in.read(sync.data, offset, CHUNK);
                    if (read <= 0) {
                        return;
                    }
                    sync.wrote(read);
                    continue;
                }
                if (page.bos() != 0) {
                    // A new logical stream (first, or next song of a chained stream).
                    stream.init(page.serialno());
                    info = new Info();
                    comment = new Comment();
                    info.init();
                    comment.init();
                    headers = 0;
                }
                if (result < 0 || info == null || stream.pagein(page) < 0) {
                    continue;
                }
                while (running && stream.packetout(packet) == 1) {
                    if (headers < 3) {
                        if (info.synthesis_headerin(comment, packet) < 0) {
                            throw new IOException("Not a Vorbis stream");
                        }
                        if (++headers < 3) {
                            continue;
                        }
                        title = comment.query("TITLE");
                        artist = comment.query("ARTIST");
                        if (reportHeaders) {
                            callback.readHeader();
                        }
                        if (!play) {
                            return;
                        }
                        dsp = new DspState();
                        dsp.synthesis_init(info);
                        block = new Block(dsp);
                        index = new int[info.channels];
                        if (track != null && (track.getSampleRate() != info.rate
                                || track.getChannelCount() != info.channels)) {
                            track.release();
                            track = null;
                        }
                        if (track == null) {
                            track = newTrack(info.rate, info.channels);
                            track.play();
                        }
                        // Sound starts with the track; a player stopped meanwhile reports no start.
                        if (!started && running) {
                            started = true;
                            callback.playerStarted();
                        }
                    } else if (block.synthesis(packet) == 0) {
                        dsp.synthesis_blockin(block);
                        int samples;
                        while ((samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
                            // 16-bit little-endian samples, the channels interleaved.
                            int length = samples * info.channels * 2;
                            if (out.length < length) {
                                out = new byte[length];
                            }
                            for (int ch = 0; ch < info.channels; ch++) {
                                float[] channel = pcm[0][ch];
                                for (int i = 0; i < samples; i++) {
                                    float v = channel[index[ch] + i];
                                    int sample = v >= 1f ? 32767 : v <= -1f ? -32768 : (int) (v * 32767f);
                                    int at = (i * info.channels + ch) * 2;
                                    out[at] = (byte) sample;
                                    out[at + 1] = (byte) (sample >> 8);
                                }
                            }
                            track.write(out, 0, length);
                            dsp.synthesis_read(samples);
                        }
                    }
                }
            }
        } finally {
            if (track != null) {
                track.release();
            }
        }
    }

    private static AudioTrack newTrack(int rate, int channels) {
        int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int size = Math.max(AudioTrack.getMinBufferSize(rate, config, AudioFormat.ENCODING_PCM_16BIT),
                CHUNK * 4);
        return new AudioTrack(AudioManager.STREAM_MUSIC, rate, config,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
    }
}
