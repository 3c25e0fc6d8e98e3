package rz2.mobilegames.khushboo.butterflyCatcher;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * One player per sound, each built from a MIDI resource: 0 the menu music, which loops, 1 the
 * catch and level start sound, 2 the jump and dash sound. Every sound plays at the volume the
 * canvas holds (0-100).
 */
public final class SoundManager {

    /**
     * A sound's number is its index in this array.
     */
    private static String[] files = {"/menu.mid", "/catch.mid", "/jump.mid"};
    Player[] players;
    private ButterflyCanvas game;

    public SoundManager(ButterflyCanvas game) {
        this.game = game;
        players = new Player[files.length];
        for (int i = 0; i < files.length; ++i) {
            // A sound that fails to load leaves its slot null; play, stop and setVolume then catch
            // and print the error instead of ending the game.
            try {
                players[i] = Manager.createPlayer(getClass().getResourceAsStream(files[i]), "audio/midi");
                players[i].realize();
                // Realized and prefetched here so the first play does not wait for loading.
                players[i].prefetch();
                if (i == 0) {
                    // -1 loops the menu music until it is stopped.
                    players[i].setLoopCount(-1);
                }
            } catch (Exception e) {
                System.out.println("caught in create sound " + e);
            }
        }
    }

    /**
     * Starts a sound from its beginning at the canvas's volume.
     */
    public final void play(int sound) {
        try {
            // Stop and rewind first, since start on a player already running would not restart it.
            players[sound].stop();
            players[sound].setMediaTime(0);
            // The volume is set on every play, so a change made while this sound was idle still
            // applies.
            setLevel(players[sound], game.volume);
            players[sound].start();
        } catch (Exception e) {
            System.out.println("caught in play sound " + e);
        }
    }

    /**
     * Stops every sound.
     */
    public final void stop() {
        for (int i = 0; i < players.length; ++i) {
            try {
                players[i].stop();
            } catch (Exception e) {
                System.out.println("caught in stop sound " + e);
            }
        }
    }

    /**
     * Applies a new volume (0-100) to every sound, including one that is playing.
     */
    public final void setVolume(int volume) {
        for (int i = 0; i < players.length; ++i) {
            setLevel(players[i], volume);
        }
    }

    private static void setLevel(Player player, int volume) {
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
        } catch (Exception e) {
            System.out.println("caught in set volume " + e);
        }
    }
}
