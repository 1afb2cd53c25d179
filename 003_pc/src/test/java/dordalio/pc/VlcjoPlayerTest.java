package dordalio.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Test;

/**
 * The older player on a PNG, which VLC plays as a 10 s video of the PNG's size.
 */
public class VlcjoPlayerTest {

    @Test(timeout = 120000)
    public void playedPngReportsItsSize() throws Exception {
        File png = new File(Files.createTempDirectory("vlcjo").toFile(), "clip.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        vlcjo vlc = new vlcjo();
        vlc._initialize(main.ba);
        vlc._initializeplayer("");
        assertTrue(vlc._isvlcinstalled());
        vlc._setviewsize(320, 240);
        // asked for before play, so the frame that play creates is shown
        vlc._showvideoframe(true);
        assertTrue(vlc._play(png.getPath()));
        JFrame first = vlcjo.vlcplayer.frame;
        try {
            assertTrue(first.isVisible());
            long deadline = System.currentTimeMillis() + 60000;
            while (!vlc._getsize()) {
                assertTrue("no video size", System.currentTimeMillis() < deadline);
                Thread.sleep(100);
            }
            assertEquals(64, vlc.videoWidth);
            assertEquals(48, vlc.videoHeight);
            // playing again lets the first frame go
            assertTrue(vlc._play(png.getPath()));
            assertFalse(first.isDisplayable());
        } finally {
            vlc._close();
        }
    }
}
