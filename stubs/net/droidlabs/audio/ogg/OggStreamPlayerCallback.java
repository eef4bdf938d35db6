// Stand-in for the Ogg stream player library's net.droidlabs.audio.ogg.OggStreamPlayerCallback.
package net.droidlabs.audio.ogg;

/** Told of an {@link OggStreamPlayer}'s progress; called on the player's thread. */
public interface OggStreamPlayerCallback {

    /** Playback started: the audio output plays. */
    void playerStarted();

    /** The stream ended or stop() ended it. */
    void playerStopped();

    /** Reading, decoding or playing failed; the player has stopped. */
    void playerException(Throwable t);

    /** A set of Vorbis headers was read: getTitle() and getArtist() are its comments'. */
    void readHeader();
}
