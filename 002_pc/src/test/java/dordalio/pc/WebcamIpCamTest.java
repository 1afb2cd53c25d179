package dordalio.pc;

import static org.junit.Assert.assertEquals;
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

import javafx.scene.image.Image;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * webcam on the IP camera stand-in, registered as main does with a camera URL. All IP camera tests
 * are here, since the webcam driver is global to the JVM.
 */
public class WebcamIpCamTest {
    // a camera that sends no frames keeps its opening (and the window's) waiting for ever
    @ClassRule
    public static final Timeout TIMEOUT = Timeout.seconds(300);

    private static MjpegCameraServer camera;
    private static webcam cam;

    @BeforeClass
    public static void registerCamera() throws Exception {
        camera = new MjpegCameraServer(352, 288, 100);
        camera.start(0);
        cam = new webcam();
        cam._initialize(main.ba);
        assertTrue(cam._setipcam(camera.getUrl()));
    }

    @AfterClass
    public static void unregisterCamera() {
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
        long deadline = System.currentTimeMillis() + 60000;
        while (w.getImage() == null) {
            assertTrue("camera not open", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        return selected;
    }

    @Test
    public void windowShowsTheCameraThatSelectcamFinds() throws Exception {
        assertTrue(Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isVisible() && f instanceof JFrame
                && ((JFrame) f).getContentPane().getComponent(0) instanceof WebcamPanel));
        JavaObject selected = cam._selectcam(0);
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
        assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, StandardCharsets.US_ASCII));
        BufferedImage image = ImageIO.read(png);
        assertEquals(352, image.getWidth());
        assertEquals(288, image.getHeight());
    }

    @Test
    public void tofximageGivesTheFrame() throws Exception {
        ImageViewWrapper.ImageWrapper image = cam._tofximage(openCamera());
        assertTrue(image.IsInitialized());
        assertEquals(352, ((Image) image.getObject()).getWidth(), 0);
    }
}
