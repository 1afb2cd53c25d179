package dordalio.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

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
        assertTrue(vlc._play(png.getPath()));
        try {
            long deadline = System.currentTimeMillis() + 60000;
            while (!vlc._getsize()) {
                assertTrue("no video size", System.currentTimeMillis() < deadline);
                Thread.sleep(100);
            }
            assertEquals(64, vlc.videoWidth);
            assertEquals(48, vlc.videoHeight);
        } finally {
            vlc._close();
        }
    }
}
