package dordalio.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * webcam with no camera at all: the default driver finds none here.
 */
public class WebcamNoCameraTest {

    @Test(timeout = 120000)
    public void noCameraGivesTheNullWrapper() throws Exception {
        webcam cam = new webcam();
        cam._initialize(main.ba);
        assertFalse(cam._selectcam(0).IsInitialized());
        assertFalse(cam._getdefaultcam().IsInitialized());
        // a later rescan still lists the cameras, which starts camIndexes anew
        main.camIndexes.Put("stale", 0);
        assertFalse(cam._selectcam(0).IsInitialized());
        assertEquals(0, main.camIndexes.getSize());
    }
}
