/*
 * Runs vlcjo against a real player on a generated 64x48 black PNG. The test instance is the event
 * owner, so the player's events land in _vlc_event and are recorded by name. await polls a
 * condition every 50 ms for up to 60 s; WebcamIpCamTest reuses it. Each video test starts through
 * startVideo, which waits for "isplaying" and a known size. The tests close the player directly in
 * finally. Further tests cover _close zipping main's capture folder and hiding its controls, and
 * an audio-only player on a generated WAV.
 */
package dordalio.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipFile;

import javafx.application.Platform;
import javafx.scene.Node;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/**
 * Drives vlcjo as main does, with this test as the owner of the player's events, on a PNG that VLC
 * plays as a 10 s video.
 */
public class VlcjoTest {
    /**
     * Events are added asynchronously while the test thread polls contains() and clear(), so the
     * list is synchronized.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Has the same parameters as main._vlc_event. Only the event name is recorded; the time is
     * ignored.
     */
    public void _vlc_event(String event, long time) {
        events.add(event);
    }

    static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        // The condition is always evaluated at least once. The deadline is checked only after a
        // false result, and failing it ends the test with "timed out".
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    private void awaitEvent(final String event) throws Exception {
        await(() -> events.contains(event));
    }

    private static File clip() throws Exception {
        // Each call uses a new temp directory, so a second clip is a different media path for
        // playingOtherMediaDisposesThePreviousFrame.
        File png = new File(Files.createTempDirectory("vlcjo").toFile(), "clip.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        return png;
    }

    private vlcjo startVideo() throws Exception {
        File png = clip();
        vlcjo vlc = new vlcjo();
        vlc._initialize(main.ba, this, "vlc", 0);
        assertTrue(vlc._checkvlcinstalled());
        vlc._setviewsize(320, 240);
        assertTrue(vlc._play(png.getPath()));
        awaitEvent("isplaying");
        // The video size is known only some time after playing starts, so _checkvideosize is
        // polled before the width and height fields are read.
        await(() -> vlc._checkvideosize());
        return vlc;
    }

    @Test
    public void playReportsSizeAndStopThenPlayResumes() throws Exception {
        vlcjo vlc = startVideo();
        try {
            assertEquals(64, vlc._videowidth);
            assertEquals(48, vlc._videoheight);
            // _stop pauses rather than stops, reporting "ispaused", so _play("") resumes the
            // current media. Events are cleared first so the next wait needs a fresh "isplaying".
            vlc._stop();
            awaitEvent("ispaused");
            assertFalse(vlc._isplaying());
            events.clear();
            assertTrue(vlc._play(""));
            awaitEvent("isplaying");
            assertTrue(vlc._isplaying());
        } finally {
            // The player is closed through _callplayer rather than _close, which, as
            // closeHidesControlsAndZipsTheCaptures shows, also hides main's controls and zips its
            // capture folder.
            vlc._callplayer("close", null);
        }
    }

    @Test
    public void playingOtherMediaDisposesThePreviousFrame() throws Exception {
        vlcjo vlc = startVideo();
        try {
            vlc._showvideoframe(true);
            // The player's "frame" field holds the Swing window that shows the video; playing
            // other media must dispose it.
            JFrame first = (JFrame) vlc._player.GetField("frame");
            assertTrue(first.isDisplayable());
            assertTrue(vlc._play(clip().getPath()));
            assertFalse(first.isDisplayable());
        } finally {
            vlc._callplayer("close", null);
        }
    }

    @Test
    public void getvideoinfoCompletesWithItsString() throws Exception {
        vlcjo vlc = startVideo();
        try {
            final AtomicReference<Object> info = new AtomicReference<Object>();
            // An anonymous ResumableSub stands in for a waiting sub: its resume stores result[0],
            // which is filled in later and polled below.
            Common.WaitFor("complete", main.ba, new BA.ResumableSub() {
                @Override
                public void resume(BA ba, Object[] result) {
                    info.set(result[0]);
                }
            }, vlc._getvideoinfo());
            await(() -> info.get() != null);
            // The info reads as duration, frame rate, playback rate and size; for example "10s
            // 25.0fps >>1X 64x48" matches.
            assertTrue(info.get().toString(), info.get().toString().matches("10s [0-9.,]+fps >>1X 64x48"));
        } finally {
            vlc._callplayer("close", null);
        }
    }

    @Test
    public void closeHidesControlsAndZipsTheCaptures() throws Exception {
        try {
            // main's controls are JavaFX nodes, so the toolkit must be running. startup throws
            // IllegalStateException when another test has already started it.
            Platform.startup(() -> {
            });
        } catch (IllegalStateException e) {
            // already started by another test
        }
        File dir = Files.createTempDirectory("captures").toFile();
        // Two files of 2 and 1 bytes, whose sizes are checked inside the zip. _capturefolder is
        // static, so this folder remains main's for the rest of the JVM.
        Files.write(new File(dir, "capture_1.jpg").toPath(), new byte[] {1, 2});
        Files.write(new File(dir, "capture_2.jpg").toPath(), new byte[] {3});
        main._capturefolder = dir.getPath();
        // Initializes main's buttons and slider so that _close has real nodes to hide.
        main._createcontrols();
        vlcjo vlc = startVideo();
        vlc._close();
        // Both conditions are needed: the zip file exists before zipping ends, and _zipping is
        // false before zipping starts.
        await(() -> !main._zipping && dir.list((d, n) -> n.endsWith(".zip")).length == 1);
        assertFalse(((Node) main._btnplay.getObject()).isVisible());
        assertFalse(((Node) main._btnstop.getObject()).isVisible());
        assertFalse(((Node) main._slidermedia.getObject()).isVisible());
        File zip = dir.listFiles((d, n) -> n.endsWith(".zip"))[0];
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals(2, z.size());
            assertEquals(2, z.getEntry("capture_1.jpg").getSize());
            assertEquals(1, z.getEntry("capture_2.jpg").getSize());
        }
    }

    @Test
    public void audioPlayerPlaysWav() throws Exception {
        File wav = new File(Files.createTempDirectory("audio").toFile(), "tone.wav");
        byte[] pcm = new byte[48000];
        for (int i = 0; i < pcm.length; i++)
            pcm[i] = (byte) (Math.sin(i / 4.0) * 100);
        AudioFormat format = new AudioFormat(8000, 8, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length), AudioFileFormat.Type.WAVE, wav);
        vlcjo vlc = new vlcjo();
        vlc._initialize(main.ba, this, "vlc", 1);
        assertTrue(vlc._checkvlcinstalled());
        assertTrue(vlc._play(wav.getPath()));
        // The volume is set after play has started and reads back unchanged.
        vlc._setvolume(50);
        assertEquals(50, vlc._getvolume());
        await(() -> vlc._isplaying());
        vlc._stop();
        await(() -> !vlc._isplaying());
        assertTrue(vlc._play(""));
        await(() -> vlc._isplaying());
        vlc._callplayer("close", null);
        assertFalse(vlc._isplaying());
    }
}
