/*
 * Starts main once for the whole class, as the command line would, with a PNG as media and the URL
 * of an MjpegCameraServer. All tests then check main's static state: playback, a capture, camera
 * selection and image conversion. startMain runs _appstart on the JavaFX thread through onFx, and
 * cam is main's own webcam, shared by every test. Camera state is global to the JVM, so
 * unregisterCamera closes the player, every window and every webcam, unregisters IP devices and
 * resets the driver before stopping the server.
 */
package dordalio.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.ImageViewWrapper;

import com.elvevo.stubs.ipcam.MjpegCameraServer;
import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamPanel;
import com.github.sarxos.webcam.ds.ipcam.IpCamDeviceRegistry;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * main started on a PNG and the IP camera stand-in's URL, and its webcam on that camera. All IP
 * camera tests are here, since the webcam driver is global to the JVM.
 */
public class WebcamIpCamTest {
    // a camera that sends no frames keeps its opening (and the window's) waiting for ever
    @ClassRule
    public static final Timeout TIMEOUT = Timeout.seconds(300);

    private static MjpegCameraServer camera;
    private static webcam cam;
    private static File png;

    /** Runs job on the JavaFX thread, as the window runs main's subs, and waits for it. */
    private static <T> T onFx(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<T>(job);
        Platform.runLater(task);
        // Blocks until the job has run on the JavaFX thread. An exception from the job is rethrown
        // wrapped in ExecutionException. Calling this from the JavaFX thread itself would
        // deadlock.
        return task.get();
    }

    @BeforeClass
    public static void startMain() throws Exception {
        // The capture tests expect 352x288 frames from this server.
        camera = new MjpegCameraServer(352, 288, 100);
        camera.start(0);
        png = new File(Files.createTempDirectory("main").toFile(), "clip.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        main._capturefolder = new File(png.getParentFile(), "captures").getPath();
        try {
            Platform.startup(() -> {
            });
        } catch (IllegalStateException e) {
            // already started by another test
        }
        onFx(() -> {
            // _appstart needs a form already bound to a stage, as start() provides. With a second
            // argument it selects the IP camera.
            main._mainform.initWithStage(main.ba, "mainform", new Stage(), 800, 600);
            return main._appstart(main._mainform, new String[] {png.getPath(), camera.getUrl()});
        });
        cam = main._cam;
    }

    @AfterClass
    public static void unregisterCamera() throws Exception {
        main._vlc._callplayer("close", null);
        // Disposing every AWT frame also closes the window showing the camera panel, before the
        // webcams are closed and the driver is reset.
        for (Frame f : Frame.getFrames())
            f.dispose();
        for (Webcam w : Webcam.getWebcams())
            w.close();
        IpCamDeviceRegistry.unregisterAll();
        Webcam.resetDriver();
        camera.stop();
    }

    /** The camera, open and delivering frames (the window's panel may be opening it too). */
    private static JavaObject openCamera() throws Exception {
        JavaObject selected = cam._selectcam(0);
        assertTrue(cam._opencam(selected));
        Webcam w = (Webcam) selected.getObject();
        // The panel may still be opening the same camera, so this waits until a frame is actually
        // available.
        VlcjoTest.await(() -> w.getImage() != null);
        return selected;
    }

    @Test
    public void playShowsTheVideoInfoAndStopCapturesTheCamera() throws Exception {
        // the rule that _selectcam keys device cameras by
        assertEquals("HD Cam ", main._replacetext("HD Cam /dev/video0", "", "/dev/"));
        assertEquals("video0", main._replacetext("HD Cam /dev/video0", "/dev/", ""));
        Stage stage = (Stage) main._mainform.getObject();
        onFx(() -> {
            // _btnplay_click returns while waiting for the video info, so the window title changes
            // only later and is polled.
            main._btnplay_click();
            return null;
        });
        VlcjoTest.await(() -> !stage.getTitle().equals("dordalio.pc"));
        // The title is the media path, two spaces, then the video info string.
        assertTrue(stage.getTitle(), stage.getTitle().matches(Pattern.quote(png.getPath()) + "  10s [0-9.,]+fps >>1X [0-9]+x[0-9]+"));
        onFx(() -> main._btnstop_click());
        // The capture folder is created on demand by _btnstop_click, and one JPEG is expected from
        // the selected camera.
        assertEquals(1, new File(main._capturefolder).list((d, n) -> n.endsWith(".jpg")).length);
        assertNotNull(((ImageView) main._imgcapture.getObject()).getImage());
    }

    @Test
    public void windowShowsTheCameraThatSelectcamFinds() throws Exception {
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isVisible() && f instanceof JFrame
                && ((JFrame) f).getContentPane().getComponent(0) instanceof WebcamPanel));
        JavaObject selected = cam._selectcam(0);
        // The name the server reports, keyed in camIndexes with a "Webcam " prefix at index 0.
        assertEquals("Lignano", ((Webcam) selected.getObject()).getName());
        assertEquals(1, main.camIndexes.getSize());
        assertEquals(0, main.camIndexes.Get("Webcam Lignano"));
    }

    @Test
    public void captureOfAnOpenCameraWritesTheFrameSizeInTheSuffixFormat() throws Exception {
        JavaObject selected = openCamera();
        // an open camera can't change its size: the size comes from CustomResolution
        assertTrue(cam._setdimension(selected, 640, 480));
        assertEquals(640, cam._camwidth);
        assertEquals(480, cam._camheight);
        File png = new File(Files.createTempDirectory("capture").toFile(), "shot.png");
        cam._captureimage(selected, png.getPath());
        // A PNG file starts with one signature byte followed by "PNG", so bytes 1 to 3 show that
        // the .png suffix chose the format.
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, StandardCharsets.US_ASCII));
        BufferedImage image = ImageIO.read(png);
        assertEquals(352, image.getWidth());
        assertEquals(288, image.getHeight());
    }

    @Test
    public void tofximageGivesTheFrame() throws Exception {
        ImageViewWrapper.ImageWrapper image = cam._tofximage(openCamera());
        assertTrue(image.IsInitialized());
        // Delta 0 makes this an exact comparison of the double width.
        assertEquals(352, ((Image) image.getObject()).getWidth(), 0);
    }
}
