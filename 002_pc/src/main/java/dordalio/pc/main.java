package dordalio.pc;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.ButtonWrapper;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.ImageViewWrapper;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.SliderWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * The program's start, run as main <media> [<camera url>]. A window with Play, Stop, a position
 * slider and an image view drives a vlcjo for the media and a webcam for the camera (the IP camera
 * at the URL, else the default camera). Everything is static; the classes reach it through a null
 * _main.
 */
public class main extends Application {
    public static BA ba;

    public static JFX _fx = null;
    public static Form _mainform = null;
    public static ButtonWrapper _btnplay = null;
    public static ButtonWrapper _btnstop = null;
    public static SliderWrapper _slidermedia = null;
    public static ImageViewWrapper _imgcapture = null;
    public static vlcjo _vlc = null;
    public static webcam _cam = null;
    public static JavaObject _selectedcam = null;
    public static String _media = "";
    public static String _capturefolder = "";
    public static long _lasttime = 0L;
    public static boolean _zipping = false;
    // camera names as webcam._selectcam lists them, e.g. "[0] HD Cam " -> "/dev/video0"
    public static Map camIndexes = null;
    public static boolean useCustomCam = false;

    static {
        ba = new FxBA("dordalio.pc", "dordalio.pc.main", null);
        ba.loadHtSubs(main.class);
        _process_globals();
    }

    public static void main(String[] args) {
        launch(args);
    }

    /**
     * The window stays the program's until it closes: closing it closes the player, waits for the
     * zipping of the captures and ends the program.
     */
    @Override
    public void start(Stage stage) throws Exception {
        Platform.setImplicitExit(Common.False);
        _mainform.initWithStage(ba, "mainform", stage, 800, 600);
        _appstart(_mainform, getParameters().getRaw().toArray(new String[0]));
    }

    public static String _process_globals() {
        _fx = new JFX();
        _mainform = new Form();
        _btnplay = new ButtonWrapper();
        _btnstop = new ButtonWrapper();
        _slidermedia = new SliderWrapper();
        _imgcapture = new ImageViewWrapper();
        _vlc = new vlcjo();
        _cam = new webcam();
        _selectedcam = new JavaObject();
        _media = "";
        _capturefolder = new File("captures").getAbsolutePath();
        _lasttime = 0L;
        _zipping = Common.False;
        camIndexes = new Map();
        useCustomCam = Common.False;
        return "";
    }

    /**
     * The player is created as "vlc", so its events arrive in _vlc_event. With a camera URL the
     * IP camera is the selected camera, else the default camera (a null wrapper if there is none).
     */
    public static String _appstart(Form _form1, String[] _args) throws Exception {
        _mainform = _form1;
        _mainform.setTitle("dordalio.pc");
        _createcontrols();
        _mainform.getRootPane().AddNode((Node) (_btnplay.getObject()), 10, 10, 100, 30);
        _mainform.getRootPane().AddNode((Node) (_btnstop.getObject()), 120, 10, 100, 30);
        _mainform.getRootPane().AddNode((Node) (_slidermedia.getObject()), 230, 15, 560, 30);
        _mainform.getRootPane().AddNode((Node) (_imgcapture.getObject()), 10, 50, 780, 540);
        _mainform.Show();
        _media = _args[0];
        _vlc._initialize(ba, main.class, "vlc", (int) (0));
        _vlc._checkvlcinstalled();
        _vlc._setviewsize((int) (1280), (int) (720));
        _cam._initialize(ba);
        if (_args.length > 1) {
            _cam._setipcam(_args[1]);
            _selectedcam = _cam._selectcam((int) (0));
            _cam._setdimension(_selectedcam, (int) (640), (int) (480));
        } else {
            _selectedcam = _cam._getdefaultcam();
        }
        return "";
    }

    public static String _createcontrols() {
        _btnplay.Initialize(ba, "btnplay");
        _btnplay.setText("Play");
        _btnstop.Initialize(ba, "btnstop");
        _btnstop.setText("Stop");
        _slidermedia.Initialize(ba, "slidermedia");
        _imgcapture.Initialize(ba, "imgcapture");
        return "";
    }

    /**
     * Plays (or resumes) the media and shows its frame; the window title shows the video info
     * once it is known.
     */
    public static void _btnplay_click() throws Exception {
        new ResumableSub_btnplay_click().resume(ba, null);
    }

    public static class ResumableSub_btnplay_click extends BA.ResumableSub {
        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = -1;
                        if (_vlc._play(_media)) {
                            this.state = 1;
                        }
                        break;

                    case 1:
                        this.state = -1;
                        // the frame exists only once play has run
                        _vlc._showvideoframe(Common.True);
                        Common.WaitFor("complete", ba, this, _vlc._getvideoinfo());
                        this.state = 2;
                        return;

                    case 2:
                        this.state = -1;
                        _mainform.setTitle(_media + "  " + BA.ObjectToString(result[0]));
                        break;
                }
            }
        }
    }

    /**
     * With a selected camera one image is captured into the captures folder and shown.
     */
    public static String _btnstop_click() throws Exception {
        String _path = "";
        _vlc._stop();
        if (_selectedcam.IsInitialized()) {
            new File(_capturefolder).mkdirs();
            _path = new File(_capturefolder, "capture_" + System.currentTimeMillis() + ".jpg").getPath();
            _cam._captureimage(_selectedcam, _path);
            _imgcapture.SetImage((Image) (_cam._tofximage(_selectedcam).getObject()));
        }
        return "";
    }

    /**
     * The slider follows the playing time. Only a move of more than a second away from it (the
     * user's) seeks the player.
     */
    public static String _vlc_event(String _event, long _time) throws Exception {
        if ((_event).equals("timechanged")) {
            _lasttime = _time;
            _slidermedia.setMaxValue(_vlc._length);
            _slidermedia.setValue(_time);
        }
        return "";
    }

    public static String _slidermedia_valuechange(double _value) throws Exception {
        if (Math.abs(_value - _lasttime) > 1000) {
            _lasttime = (long) (_value);
            _vlc._callplayer("setTime", (Object) (new Object[] {(Object) ((long) (_value))}));
        }
        return "";
    }

    public static void _mainform_closed() throws Exception {
        new ResumableSub_mainform_closed().resume(ba, null);
    }

    public static class ResumableSub_mainform_closed extends BA.ResumableSub {
        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        _vlc._close();
                        break;

                    case 1:
                        // waits while close zips the captures
                        this.state = 3;
                        if (_zipping) {
                            this.state = 2;
                        }
                        break;

                    case 2:
                        Common.Sleep(ba, this, 100);
                        this.state = 1;
                        return;

                    case 3:
                        this.state = -1;
                        Common.ExitApplication();
                        break;
                }
            }
        }
    }

    /**
     * For "HD Cam /dev/video0": with ("", "/dev/") the text before "/dev/", "HD Cam "; with
     * ("/dev/", "") the text after it, "video0". An empty marker stands for the start or the end.
     */
    public static String _replacetext(String _text, String _replacement, String _target) throws Exception {
        int _start = 0;
        int _end = _text.length();
        if (_replacement.length() > 0) {
            _start = _text.indexOf(_replacement) + _replacement.length();
        }
        if (_target.length() > 0) {
            _end = _text.indexOf(_target);
        }
        return _text.substring(_start, _end);
    }

    /**
     * Completes with True once the captures are zipped, False if the zipping failed. _zipping is
     * True meanwhile.
     */
    public static Common.ResumableSubWrapper _startzipping() throws Exception {
        ResumableSub_startzipping rsub = new ResumableSub_startzipping();
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_startzipping extends BA.ResumableSub {
        boolean _done = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        _zipping = Common.True;
                        // the caller gets the wrapper before the zipping runs
                        Common.Sleep(ba, this, 0);
                        this.state = 1;
                        return;

                    case 1:
                        this.state = -1;
                        _done = zipfiles(_capturefolder);
                        _zipping = Common.False;
                        Common.ReturnFromResumableSub(this, _done);
                        return;
                }
            }
        }
    }

    /**
     * Zips the files of folder, except earlier archives, into captures_<time>.zip in the same
     * folder.
     */
    public static boolean zipfiles(String folder) {
        try {
            File[] files = new File(folder).listFiles();
            File zip = new File(folder, "captures_" + System.currentTimeMillis() + ".zip");
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
                for (File f : files) {
                    if (f.isFile() && !f.getName().endsWith(".zip")) {
                        out.putNextEntry(new ZipEntry(f.getName()));
                        Files.copy(f.toPath(), out);
                        out.closeEntry();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Common.LogImpl("029000001", "zipping: " + e, 0);
            return false;
        }
    }
}
