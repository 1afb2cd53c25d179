/*
 * Wraps the vlcj media player so the rest of the program can drive video or audio playback through
 * a single object. Initialization creates one of two nested player classes and reaches it only
 * through JavaObject.RunMethod and GetField by method or field name, so the name strings here must
 * match the nested classes exactly. The video player renders each frame into a BufferedImage shown
 * in a Swing window. Its playback events come back through ba.raiseEventFromUI into vlc_callback,
 * which forwards them to the host's "<callname>_event" sub. The _stopped and _currentmedia fields
 * are shared by play, stop and the callbacks, and they decide between resuming and restarting
 * media.
 */
package dordalio.pc;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.object.JavaObject;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.ImageViewWrapper;
import anywheresoftware.b4j.objects.JFX;

import b4j.example.cssutils;
import b4j.example.dateutils;
import b4j.example.pageorientation_static;
import b4j.example.paper_static;
import b4j.example.printer_static;
import b4j.example.printerjob_static;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import javafx.scene.image.Image;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import uk.co.caprica.vlcj.component.AudioMediaPlayerComponent;
import uk.co.caprica.vlcj.component.DirectMediaPlayerComponent;
import uk.co.caprica.vlcj.discovery.NativeDiscovery;
import uk.co.caprica.vlcj.player.MediaPlayer;
import uk.co.caprica.vlcj.player.MediaPlayerEventAdapter;
import uk.co.caprica.vlcj.player.direct.BufferFormat;
import uk.co.caprica.vlcj.player.direct.BufferFormatCallback;
import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;
import uk.co.caprica.vlcj.player.direct.RenderCallback;
import uk.co.caprica.vlcj.player.direct.RenderCallbackAdapter;
import uk.co.caprica.vlcj.player.direct.format.RV32BufferFormat;

/**
 * A B4J class instance: innerInitialize must run through _initialize before any other method,
 * because every call depends on ba and on the globals it resets.
 */
public class vlcjo extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Shared by every instance, so the reflective sub table is built once for the first instance
     * and then reused.
     */
    public static HashMap<String, Method> htSubs;

    /**
     * Creates the FxBA only on the first call for this instance. It then always re-runs
     * class_globals, so calling _initialize again resets every field to its default before the new
     * player is created.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new FxBA("dordalio.pc", "dordalio.pc.vlcjo", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode the globals sub is invoked by reflection; otherwise it is raised as the
        // "class_globals" event through ba.
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", dordalio.pc.vlcjo.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public Common __c = null;
    public JFX _jfx = null;
    /**
     * Holds either a vlcplayer or an AudioPlayer, chosen by the videostate passed to _initialize;
     * every call on it is by name, so a name missing from the chosen class throws and lands in the
     * caller's catch block.
     */
    public JavaObject _player = null;
    public Object _tag = null;
    /**
     * Stored with an "_event" suffix and used by the callbacks as the name of the host sub to call
     * on _tag.
     */
    public String _callname = "";
    /**
     * Both wrappers are set to null in class_globals and get their static Java class in
     * _initialize only while _vlcinstalled is still false.
     */
    public JavaObject _bufferedimage = null;
    public boolean _initialized = false;
    public JavaObject _swingfxutils = null;
    public int _videowidth = 0;
    public int _videoheight = 0;
    public JavaObject _mediaplayer = null;
    public String _currentmedia = "";
    /**
     * True after stop, pause, finish or error; play reads it to resume the same media with Start
     * instead of reloading it.
     */
    public boolean _stopped = false;
    /**
     * Cached result of checkvlcinstalled; once true, the native discovery is not run again.
     */
    public boolean _vlcinstalled = false;
    public float _fps = 0f;
    public float _rate = 0f;
    public long _length = 0L;
    public String _mediatitle = "";
    public String _medianame = "";
    public Object _sender = null;
    public cssutils _cssutils = null;
    public dateutils _dateutils = null;
    public paper_static _paper_static = null;
    public pageorientation_static _pageorientation_static = null;
    public printer_static _printer_static = null;
    public printerjob_static _printerjob_static = null;
    public main _main = null;
    public filechooserutils _filechooserutils = null;
    public inputbox _inputbox = null;
    public httputils2service _httputils2service = null;

    /**
     * Converts the player's last rendered frame into a JavaFX image. On any failure it logs the
     * error and returns an uninitialized image wrapper rather than throwing.
     */
    public ImageViewWrapper.ImageWrapper _captureimage() throws Exception {
        ImageViewWrapper.ImageWrapper _img = null;
        try {
            _bufferedimage = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _player.RunMethod("snapShot", (Object[]) (__c.Null)));
            _img = new ImageViewWrapper.ImageWrapper();
            // SwingFXUtils.toFXImage with a null second argument creates a new writable JavaFX
            // image from the BufferedImage returned by snapShot.
            _img = (ImageViewWrapper.ImageWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), (Image) (_swingfxutils.RunMethod("toFXImage", new Object[]{(Object) (_bufferedimage.getObject()), (Object) (__c.Null)})));
            if (_img.IsInitialized()) {
                return _img;
            } else {
                return (ImageViewWrapper.ImageWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), (Image) (__c.Null));
            }
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("028377095", "captureimage:" + __c.LastException(ba).getMessage(), 0);
            return (ImageViewWrapper.ImageWrapper) AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), (Image) (__c.Null));
        }
    }

    /**
     * Refreshes _videowidth and _videoheight from the player and reports whether the player knew
     * its video dimensions. It returns false without asking the player when the object is not
     * initialized.
     */
    public boolean _checkvideosize() throws Exception {
        boolean _ok = false;
        try {
            if (_initialized && _isinitialized()) {
                _ok = __c.False;
                if (BA.ObjectToBoolean(_player.RunMethod("getvideosize", (Object[]) (__c.Null)))) {
                    _ok = __c.True;
                    int _width = (int) (BA.ObjectToNumber(_player.RunMethod("getvideowidth", (Object[]) (__c.Null))));
                    // A zero or negative size keeps the previous value, so a momentary 0 does not
                    // wipe out a known size.
                    if (_width > 0) {
                        _videowidth = _width;
                    }
                    int _height = (int) (BA.ObjectToNumber(_player.RunMethod("getvideoheight", (Object[]) (__c.Null))));
                    if (_height > 0) {
                        _videoheight = _height;
                    }
                } else {
                    // When the player has no dimension yet, for example before any video has been
                    // decoded, both sizes are reset to 0 after the old values are logged.
                    __c.LogImpl("027328524", "checkvideosize falied! Previous videosize: " + BA.NumberToString(_videowidth) + " x " + BA.NumberToString(_videoheight), 0);
                    _videowidth = (int) (0);
                    _videoheight = (int) (0);
                }
                return _ok;
            } else {
                return __c.False;
            }
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("027328529", "videosize error:" + __c.LastException(ba).getMessage(), 0);
            return __c.False;
        }
    }

    /**
     * Resets every field to its default. The wrappers that are later filled by InitializeStatic or
     * by player calls start out wrapping null.
     */
    public String _class_globals() throws Exception {
        _jfx = new JFX();
        _player = new JavaObject();
        _tag = new Object();
        _callname = "";
        _bufferedimage = new JavaObject();
        _bufferedimage = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), __c.Null);
        _initialized = __c.False;
        _swingfxutils = new JavaObject();
        _swingfxutils = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), __c.Null);
        _videowidth = 0;
        _videoheight = 0;
        _mediaplayer = new JavaObject();
        _mediaplayer = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), __c.Null);
        _currentmedia = "";
        _stopped = __c.False;
        _vlcinstalled = __c.False;
        _fps = 0f;
        _rate = 0f;
        _length = 0L;
        _mediatitle = "";
        _medianame = "";
        _sender = new Object();
        return "";
    }

    /**
     * Starts the Close resumable sub. This call returns as soon as that sub first waits, not when
     * the zipping it starts has finished.
     */
    public void _close() throws Exception {
        new ResumableSub_Close(this).resume(ba, null);
    }

    /**
     * A state machine generated for a sub that waits. Each case runs one step and sets the next
     * state, and catchState names the case that handles an exception thrown while a step runs.
     */
    public static class ResumableSub_Close extends BA.ResumableSub {
        public ResumableSub_Close(dordalio.pc.vlcjo parent) {
            this.parent = parent;
        }

        dordalio.pc.vlcjo parent;
        boolean _mdone = false;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                try {
                    switch (state) {
                        case -1:
                            return;

                        case 0:
                            this.state = 1;
                            break;

                        // Enters the try region: any exception from this point on jumps to case 5,
                        // then ends in case 6.
                        case 1:
                            this.state = 6;
                            this.catchState = 5;
                            this.state = 3;
                            break;

                        // Stops playback before clearing _initialized and closing the player. Once
                        // _initialized is false, methods such as checkvideosize and hidevideoframe
                        // return early. The main module's play, stop and slider controls are then
                        // hidden, and its _zipping flag is set before _startzipping runs.
                        case 3:
                            this.state = 6;
                            this.catchState = 5;
                            parent._stop();
                            parent._initialized = parent.__c.False;
                            parent._player.RunMethod("close", (Object[]) (parent.__c.Null));
                            parent._main._btnplay.setVisible(parent.__c.False);
                            parent._main._btnstop.setVisible(parent.__c.False);
                            parent._main._slidermedia.setVisible(parent.__c.False);
                            parent._main._zipping = parent.__c.True;
                            // resumes in case 7 once main raises "complete"
                            parent.__c.WaitFor("complete", ba, this, parent._main._startzipping());
                            this.state = 7;
                            return;

                        // result[0] holds the boolean passed by the "complete" event; it is stored
                        // but nothing else reads it.
                        case 7:
                            this.state = 6;
                            _mdone = (Boolean) result[0];
                            break;

                        // Clears catchState first so that an exception thrown while logging is
                        // rethrown instead of looping back into this case.
                        case 5:
                            this.state = 6;
                            this.catchState = 0;
                            parent.__c.LogImpl("028246030", "Close:" + parent.__c.LastException(ba).getMessage(), 0);
                            break;

                        case 6:
                            this.state = -1;
                            this.catchState = 0;
                            break;
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    public void _complete(boolean _mdone) throws Exception {
    }

    /**
     * Returns the underlying vlcj media player as a JavaObject, or a wrapper of null after logging
     * if the call fails. On a vlcplayer that has not played yet, getMp returns null because mp is
     * only assigned in play.
     */
    public JavaObject _getmediaplayer() throws Exception {
        try {
            return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _player.RunMethod("getMp", (Object[]) (__c.Null)));
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("028114948", "vlcjo.getMp:" + BA.ObjectToString(__c.LastException(ba)), 0);
        }
        return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), __c.Null);
    }

    /**
     * Starts the info sub and hands back its wrapper, so the caller must wait for its Complete
     * result. The result is a one-line description string, or "" on error.
     */
    public Common.ResumableSubWrapper _getvideoinfo() throws Exception {
        ResumableSub_getvideoinfo rsub = new ResumableSub_getvideoinfo(this);
        rsub.resume(ba, null);
        return (Common.ResumableSubWrapper) AbsObjectWrapper.ConvertToWrapper(new Common.ResumableSubWrapper(), rsub);
    }

    public static class ResumableSub_getvideoinfo extends BA.ResumableSub {
        public ResumableSub_getvideoinfo(dordalio.pc.vlcjo parent) {
            this.parent = parent;
        }

        dordalio.pc.vlcjo parent;
        /**
         * Counts the 100 ms sleeps in case 4; it is reset twice in case 3 before the loop starts.
         */
        int _icount = 0;
        String _vdescription = "";

        @Override
        public void resume(BA ba, Object[] result) throws Exception {

            while (true) {
                try {
                    switch (state) {
                        case -1:
                            parent.__c.ReturnFromResumableSub(this, null);
                            return;

                        case 0:
                            this.state = 1;
                            break;

                        case 1:
                            this.state = 13;
                            this.catchState = 12;
                            this.state = 3;
                            break;

                        case 3:
                            this.state = 4;
                            this.catchState = 12;
                            _icount = (int) (0);
                            _icount = (int) (0);
                            break;

                        case 4:
                            // wait up to 10 x 100 ms for playback to start
                            this.state = 7;
                            if (_icount < 10 && parent.__c.Not(parent._isplaying())) {
                                this.state = 6;
                            }
                            break;

                        case 6:
                            this.state = 4;
                            parent.__c.Sleep(ba, this, 100);
                            this.state = 14;
                            return;

                        case 14:
                            this.state = 4;
                            _icount = (int) (_icount + 1);
                            break;

                        // Only a player that is actually playing is queried. These getters also
                        // store their values in the player's Fps, Rate and Duration fields, which
                        // case 10 then reads.
                        case 7:
                            this.state = 10;
                            if (parent._isplaying()) {
                                this.state = 9;
                            }
                            break;

                        case 9:
                            this.state = 10;
                            parent._fps = (float) (BA.ObjectToNumber(parent._player.RunMethod("getFps", (Object[]) (parent.__c.Null))));
                            parent._rate = (float) (BA.ObjectToNumber(parent._player.RunMethod("getRate", (Object[]) (parent.__c.Null))));
                            parent._length = BA.ObjectToLongNumber(parent._player.RunMethod("getLength", (Object[]) (parent.__c.Null)));
                            parent._checkvideosize();
                            break;

                        // Reads the cached public fields whether or not the player was queried. If
                        // playback never started, this returns whatever the player's playing event
                        // or earlier calls last stored.
                        case 10:
                            this.state = 13;
                            parent._fps = (float) (BA.ObjectToNumber(parent._player.GetField("Fps")));
                            parent._rate = (float) (BA.ObjectToNumber(parent._player.GetField("Rate")));
                            parent._length = BA.ObjectToLongNumber(parent._player.GetField("Duration"));
                            parent._videowidth = (int) (BA.ObjectToNumber(parent._player.GetField("videowidth")));
                            parent._videoheight = (int) (BA.ObjectToNumber(parent._player.GetField("videoheight")));
                            parent._mediatitle = BA.ObjectToString(parent._player.GetField("mediaTitle"));
                            parent._medianame = BA.ObjectToString(parent._player.GetField("mediaName"));
                            _vdescription = "";
                            // Example: a length of 125500 ms, an fps of 25, a rate of 1 and a
                            // 1280x720 video produce "125.5s 25fps >>1X 1280x720". NumberFormat
                            // keeps at least 1 integer digit and at most 3 decimals, so 23.976 fps
                            // stays "23.976".
                            _vdescription = BA.NumberToString(parent._length / (double) 1000) + "s " + parent.__c.NumberFormat(parent._fps, (int) (1), (int) (3)) + "fps >>" + BA.NumberToString(parent._rate) + "X " + BA.NumberToString(parent._videowidth) + "x" + BA.NumberToString(parent._videoheight);
                            parent.__c.ReturnFromResumableSub(this, _vdescription);
                            return;

                        // Any failure inside the try region, for example a field missing on the
                        // chosen player class, ends the sub with an empty string rather than an
                        // exception.
                        case 12:
                            this.state = 13;
                            this.catchState = 0;
                            parent.__c.LogImpl("027787292", "getvideoinfo error: " + parent.__c.LastException(ba).getMessage(), 0);
                            parent.__c.ReturnFromResumableSub(this, "");
                            return;

                        case 13:
                            this.state = -1;
                            this.catchState = 0;
                            break;
                    }
                } catch (Exception e) {
                    if (catchState == 0) {
                        throw e;
                    }
                    state = catchState;
                    ba.setLastException(e);
                }
            }
        }
    }

    /**
     * Returns the player's volume, or 0 after logging if the call fails.
     */
    public int _getvolume() throws Exception {
        try {
            return (int) (BA.ObjectToNumber(_player.RunMethod("GetVolume", (Object[]) (__c.Null))));
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("028049412", "vlcjo.GetVolume:" + BA.ObjectToString(__c.LastException(ba)), 0);
        }
        return (int) (0);
    }

    /**
     * The argument is ignored; this always marks the object as initialized.
     */
    public String _setinitialized(String _value) throws Exception {
        _initialized = __c.True;
        return "";
    }

    /**
     * videostate 0 creates the windowed video player and 1 creates the audio-only player. Any
     * other value leaves _player as the empty wrapper set in class_globals. On failure
     * _initialized is left false, so the guarded methods do nothing afterward.
     */
    public String _initialize(BA _ba, Object _tag1, String _callname1, int _videostate) throws Exception {
        innerInitialize(_ba);
        JavaObject _o = null;
        try {
            _o = new JavaObject();
            // vlcplayer is an inner class, so its constructor takes the enclosing vlcjo as its one
            // argument; that link is what lets it raise events through this object's ba.
            if (_videostate == 0) {
                _player = _o.InitializeNewInstance("dordalio.pc.vlcjo.vlcplayer", new Object[]{((JavaObject) (AbsObjectWrapper.ConvertToWrapper(new JavaObject(), this))).getObject()});
                // Makes the player raise its events under "vlc_callback", which maps to
                // _vlc_callback below. AudioPlayer gets no callback name and raises no events
                // here.
                _player.RunMethod("initializecallback", new Object[]{(Object) ("vlc")});
            }
            if (_videostate == 1) {
                _player = _o.InitializeNewInstance("dordalio.pc.vlcjo.AudioPlayer", (Object[]) (__c.Null));
            }
            if (__c.Not(_vlcinstalled)) {
                _bufferedimage.InitializeStatic("java.awt.image.BufferedImage");
                _swingfxutils.InitializeStatic("javafx.embed.swing.SwingFXUtils");
            }
            _tag = _tag1;
            // Example: a callname of "video" makes playback events call the host sub "video_event"
            // with the event name and a time in milliseconds.
            _callname = _callname1 + "_event";
            _initialized = __c.True;
            _currentmedia = "";
            // Fetched again after each successful play, because the vlcplayer creates a new media
            // player on every play.
            _mediaplayer = _getmediaplayer();
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("027066399", "Initialise error: " + BA.ObjectToString(__c.LastException(ba)), 0);
            _initialized = __c.False;
        }
        return "";
    }

    public boolean _isinitialized() throws Exception {
        return _initialized;
    }

    /**
     * Reads the public isPlaying field that both player classes keep up to date from their vlcj
     * event listeners.
     */
    public boolean _isplaying() throws Exception {
        try {
            return BA.ObjectToBoolean(_player.GetField("isPlaying"));
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("027852804", "isPlaying error:" + __c.LastException(ba).getMessage(), 0);
            return __c.False;
        }
    }

    /**
     * Hides the video window only when the player reports a video, and returns whether it did.
     * That result tells showvideoframe whether a frame exists to act on.
     */
    public boolean _hidevideoframe() throws Exception {
        if (__c.Not(_initialized)) {
            return __c.False;
        }
        if (BA.ObjectToBoolean(_player.GetField("videoavailable"))) {
            _player.RunMethod("showvideoframe", new Object[]{(Object) (__c.False)});
            return __c.True;
        } else {
            return __c.False;
        }
    }

    /**
     * Probes for the native VLC libraries only while the object is initialized and VLC has not yet
     * been found. After a true result, later calls return the cached value without probing.
     */
    public boolean _checkvlcinstalled() throws Exception {
        try {
            if (_isinitialized() && __c.Not(_vlcinstalled)) {
                _vlcinstalled = BA.ObjectToBoolean(_player.RunMethod("IsVLCInstalled", (Object[]) (__c.Null)));
                if (__c.Not(_vlcinstalled)) {
                    __c.LogImpl("027590660", "vlc is workable:" + BA.ObjectToString(_vlcinstalled), 0);
                }
            }
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("027590664", "IsVLCInstalled error:" + __c.LastException(ba).getMessage(), 0);
            _vlcinstalled = __c.False;
        }
        return _vlcinstalled;
    }

    /**
     * Returns true once playback has been started or resumed, and false for empty input or any
     * failure. Example: play("a.mp4") loads a.mp4. stop() then play("") resolves to a.mp4 with
     * _stopped true and calls Start. play("b.mp4") stops a.mp4 and then loads b.mp4.
     */
    public boolean _play(String _media) throws Exception {
        try {
            // An empty argument means replay or resume whatever was last played.
            if ((_media).equals("")) {
                _media = _currentmedia;
            }
            // With nothing to play, _stopped is cleared and false is returned without touching the
            // player.
            if ((_media).equals("")) {
                _stopped = __c.False;
                return __c.False;
            }
            if (_stopped && (_media).equals(_currentmedia)) {
                // resume the paused media
                _player.RunMethod("Start", (Object[]) (__c.Null));
            } else {
                // Stopping first sets _stopped and, on the vlcplayer, raises "isstopped" before
                // the new media is loaded.
                if (_isplaying() || (_currentmedia).equals("") == false) {
                    _stop();
                }
                _player.RunMethod("play", new Object[]{(Object) (_media)});
            }
            // Both the resume and the new-media paths update state and video size the same way,
            // but the size is often still unknown this soon after play.
            _stopped = __c.False;
            _currentmedia = _media;
            _mediaplayer = _getmediaplayer();
            _checkvideosize();
            return __c.True;
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("027721759", "vlcjo.play:" + BA.ObjectToString(__c.LastException(ba)), 0);
            return __c.False;
        }
    }

    /**
     * A pass-through for calling any player method by name. The parameter object is cast to an
     * argument array, and on failure the call logs and returns False as an Object.
     */
    public Object _callplayer(String _fx, Object _param) throws Exception {
        try {
            return _player.RunMethod(_fx, (Object[]) (_param));
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("027197445", "vlcjo " + _fx + " failed: " + __c.LastException(ba).getMessage(), 0);
            return (Object) (__c.False);
        }
    }

    /**
     * Only stores the size on the player. The window, frame image and render buffer are sized from
     * it at the next play, so the change has no effect on media already playing.
     */
    public String _setviewsize(int _width, int _height) throws Exception {
        JavaObject _o = null;
        if (__c.Not(_initialized)) {
            return "";
        }
        _o = new JavaObject();
        _player.RunMethod("setViewSize", new Object[]{(Object) (_o.InitializeNewInstance("java.awt.Dimension", new Object[]{(Object) (_width), (Object) (_height)}).getObject())});
        return "";
    }

    /**
     * Failures are logged and swallowed; the caller gets no sign of them.
     */
    public String _setvolume(int _volume) throws Exception {
        try {
            _player.RunMethod("SetVolume", new Object[]{(Object) (_volume)});
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("027918340", "vlcjo.setVolume:" + BA.ObjectToString(__c.LastException(ba)), 0);
        }
        return "";
    }

    /**
     * If a video frame is available, hidevideoframe first hides it and show is then applied.
     * Otherwise the visibility flag is set and applied only while playing or stopped. The flag
     * also decides whether rendered frames repaint the panel.
     */
    public String _showvideoframe(boolean _show) throws Exception {
        try {
            if (_hidevideoframe()) {
                _player.RunMethod("showvideoframe", new Object[]{(Object) (_show)});
            } else if (_isplaying() || _stopped) {
                _player.RunMethod("setshowvideoframe", new Object[]{(Object) (_show)});
                _player.RunMethod("showvideoframe", new Object[]{(Object) (_show)});
            }
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("028180490", "showvideoframe:" + __c.LastException(ba).getMessage(), 0);
        }
        return "";
    }

    /**
     * Returns the same BufferedImage that the render callback keeps overwriting, not a copy, so
     * its pixels change while playback continues.
     */
    public JavaObject _takesnapshot() throws Exception {
        try {
            return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _player.RunMethod("snapShot", (Object[]) (__c.Null)));
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("028311556", "snapShot:" + __c.LastException(ba).getMessage(), 0);
        }
        return (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), __c.Null);
    }

    /**
     * Asks the player to stop only if it is playing and not already stopped, but always marks the
     * object stopped. On both player classes Stop pauses rather than unloading, which is what
     * allows play to resume with Start.
     */
    public String _stop() throws Exception {
        try {
            if (_isplaying() && __c.Not(_stopped)) {
                _player.RunMethod("Stop", (Object[]) (__c.Null));
            }
            _stopped = __c.True;
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("027983883", "vlcjo.Stop:" + BA.ObjectToString(__c.LastException(ba)), 0);
        }
        return "";
    }

    /**
     * Target of the events that vlcplayer raises under "vlc_callback". The length is fetched
     * lazily on the first event after it was reset to 0.
     */
    public String _vlc_callback(String _event, long _idata) throws Exception {
        try {
            if (_length == 0) {
                _length = BA.ObjectToLongNumber(_player.RunMethod("getLength", (Object[]) (__c.Null)));
            }
            if (_event.length() > 0) {
                // The host sub runs before _stopped is updated, so the handler still sees the
                // state as it was before this event.
                __c.CallSubNew3(ba, _tag, _callname, (Object) (_event), (Object) (_idata));
                // The paused, finished, error and stopped events mark the object stopped. Any
                // other non-empty event, such as "isplaying" or "timechanged", clears the flag.
                if ((_event).equals("ispaused") || (_event).equals("isfinished") || (_event).equals("iserror") || (_event).equals("isstopped")) {
                    _stopped = __c.True;
                } else {
                    _stopped = __c.False;
                }
            }
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("027525135", "vlc_Event failed:" + _event + " -" + __c.LastException(ba).getMessage(), 0);
        }
        return "";
    }

    /**
     * Unlike vlc_callback, this reads the current play time itself, and it updates _stopped before
     * calling the host sub, so the handler sees the new state.
     */
    public String _xvlc_stopped(String _event) throws Exception {
        long _idata = 0L;
        try {
            _idata = BA.ObjectToLongNumber(_player.RunMethod("getTime", (Object[]) (__c.Null)));
            if (_length == 0) {
                _length = BA.ObjectToLongNumber(_player.RunMethod("getLength", (Object[]) (__c.Null)));
            }
            if (_event.length() > 0) {
                if ((_event).equals("ispaused") || (_event).equals("isfinished") || (_event).equals("iserror") || (_event).equals("isstopped")) {
                    _stopped = __c.True;
                } else {
                    _stopped = __c.False;
                }
                __c.CallSubNew3(ba, _tag, _callname, (Object) (_event), (Object) (_idata));
            }
        } catch (Exception e) {
            ba.setLastException(e);
            __c.LogImpl("027459602", "vlc_Event failed:" + _event + " -" + __c.LastException(ba).getMessage(), 0);
        }
        return "";
    }

    /**
     * Records the sender and reports SubNotFound, which leaves the sub lookup to the reflective
     * table that innerInitialize loaded.
     */
    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        BA.senderHolder.set(sender);
        return BA.SubDelegator.SubNotFound;
    }

    /**
     * Audio-only playback through vlcj. It shows no window, renders no frames and raises no events
     * to vlcjo; it only tracks isPlaying.
     */
    public static class AudioPlayer {
        private AudioMediaPlayerComponent mediaPlayerComponent;
        /**
         * Set by the playing event and cleared by pause or by exit.
         */
        public boolean isPlaying = false;

        public void main(String[] args) {
            new AudioPlayer().play(args[0]);
            try {
                Thread.currentThread().join();
            } catch (InterruptedException e) {
            }
        }

        /**
         * Registers the listener at construction time. Stopped, finished and error all release the
         * component, so after any of them this instance cannot play again.
         */
        public AudioPlayer() {
            mediaPlayerComponent = new AudioMediaPlayerComponent();
            mediaPlayerComponent.getMediaPlayer().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
                @Override
                public void playing(MediaPlayer player) {
                    AudioPlayer.this.isPlaying = true;
                }

                @Override
                public void paused(MediaPlayer player) {
                    AudioPlayer.this.isPlaying = false;
                }

                @Override
                public void stopped(MediaPlayer player) {
                    AudioPlayer.this.exit(0);
                }

                @Override
                public void finished(MediaPlayer player) {
                    AudioPlayer.this.exit(0);
                }

                @Override
                public void error(MediaPlayer player) {
                    AudioPlayer.this.exit(1);
                }
            });
        }

        public void play(String media) {
            mediaPlayerComponent.getMediaPlayer().playMedia(media);
        }

        /**
         * Pauses rather than stopping, so Start can continue from the same position.
         */
        public void Stop() {
            mediaPlayerComponent.getMediaPlayer().pause();
        }

        public void Start() {
            mediaPlayerComponent.getMediaPlayer().start();
        }

        public void SetVolume(int volume) {
            mediaPlayerComponent.getMediaPlayer().setVolume(volume);
        }

        public int GetVolume() {
            return mediaPlayerComponent.getMediaPlayer().getVolume();
        }

        /**
         * Uses vlcj's NativeDiscovery to look for the native VLC libraries on this machine; it
         * returns false and prints a notice when they are not found.
         */
        public boolean IsVLCInstalled() {
            if (!new NativeDiscovery().discover()) {
                System.out.println("VLC was not found on your computer. Please install it first and then retry.");
                return false;
            }
            return true;
        }

        public void close() {
            exit(0);
        }

        /**
         * The result code is not used; exit only clears isPlaying and releases the native
         * component.
         */
        private void exit(int result) {
            isPlaying = false;
            mediaPlayerComponent.release();
        }
    }

    /**
     * Video playback through vlcj's direct rendering: libvlc writes each frame into an int buffer,
     * the buffer is copied into a BufferedImage, and that image is painted in its own Swing
     * window. It is an inner class so its listeners can raise events through the enclosing vlcjo's
     * ba.
     */
    public class vlcplayer {
        /**
         * Render size, with a default of 1280x720; it can be changed by setViewSize and is read
         * only when play builds a new frame, image and buffer.
         */
        private int width = 1280;
        private int height = 720;
        /**
         * When false, frames are still copied into the image, which keeps snapShot current, but
         * the panel is not repainted.
         */
        public boolean showvflogic = false;
        /**
         * Set by play once media has been handed to the player; hidevideoframe reads it to tell
         * whether a frame window exists.
         */
        public boolean videoavailable = false;
        private Dimension videodimension;
        public JFrame frame;
        public int videowidth;
        public int videoheight;
        public JPanel videoSurface;
        public BufferedImage image;
        /**
         * Assigned only in play, so the getters that delegate to it throw until the first play.
         */
        private DirectMediaPlayer mp;
        public float Fps = 0.0F;
        public float Rate = 0.0F;
        public long Duration = 0L;
        /**
         * In milliseconds: a timeChanged tick is forwarded only when its time is more than this
         * past PrevTime.
         */
        public long TimeInterval = 10L;
        /**
         * Reset to 0 when playback starts fresh and moved by setTime and setPosition; timeChanged
         * compares each tick against it.
         */
        public long PrevTime = 0L;
        public String mediaTitle = "";
        public String mediaName = "";
        public boolean isPlaying = false;
        public boolean isPaused = false;
        public boolean isInitialized = false;
        public String CallBackName;
        public long lastTime;
        private DirectMediaPlayerComponent mediaPlayerComponent;

        public void setViewSize(Dimension dimension) {
            width = dimension.width;
            height = dimension.height;
        }

        /**
         * Returns false while libvlc does not yet know the video dimensions, which is the case
         * before decoding starts; otherwise it caches the width and height.
         */
        public boolean getvideosize() {
            videodimension = getMp().getVideoDimension();
            if (videodimension == null) {
                return false;
            }
            videowidth = videodimension.width;
            videoheight = videodimension.height;
            return true;
        }

        public int getvideowidth() {
            return videowidth;
        }

        public int getvideoheight() {
            return videoheight;
        }

        public DirectMediaPlayer getMp() {
            return mp;
        }

        public boolean IsVLCInstalled() {
            if (!new NativeDiscovery().discover()) {
                System.out.println("VLC was not found on your computer. Please install it first and then retry.");
                return false;
            }
            return true;
        }

        public void initialize(BA ba) {
        }

        /**
         * Example: "vlc" becomes "vlc_callback", the event name raised to the enclosing vlcjo.
         */
        public void initializecallback(String name) {
            CallBackName = name + "_callback";
        }

        private void exit(int result) {
            mediaPlayerComponent.release();
        }

        /**
         * Only acts after play has built a frame; it hides the window and releases the native
         * player, and clears videoavailable.
         */
        public void close() {
            if (isInitialized) {
                frame.setVisible(false);
                getMp().release();
                mediaPlayerComponent.release();
                videoavailable = false;
            }
        }

        public BufferedImage snapShot() {
            return image;
        }

        /**
         * Changes both the window's visibility and whether new frames trigger a repaint.
         */
        public void showvideoframe(boolean showvflogic) {
            frame.setVisible(showvflogic);
            this.showvflogic = showvflogic;
        }

        public void setshowvideoframe(boolean showvflogic) {
            this.showvflogic = showvflogic;
        }

        public void webcamera() {
        }

        public void SetVolume(int volume) {
            getMp().setVolume(volume);
        }

        public int GetVolume() {
            return getMp().getVolume();
        }

        /**
         * The flags are set right away rather than waiting for the playing event.
         */
        public void Start() {
            getMp().start();
            isPlaying = true;
            isPaused = false;
        }

        /**
         * Raises "isstopped" with the last known time before pausing. Example: stopping at 42000
         * ms while playing sends 42000, and stopping again while paused resends the same stored
         * time.
         */
        public void Stop() {
            try {
                if (isPlaying && !isPaused) {
                    lastTime = getMp().getTime();
                }
                vlcjo.this.ba.raiseEventFromUI(vlcjo.this.ba, CallBackName, "isstopped", lastTime);
                getMp().pause();
                isPlaying = false;
                isPaused = true;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(e);
            }
        }

        public void Skip(long delta) {
            getMp().skip(delta);
        }

        /**
         * Each getter also stores its value in the matching public field, which getvideoinfo reads
         * later through GetField.
         */
        public float getFps() {
            Fps = getMp().getFps();
            return Fps;
        }

        public float getRate() {
            Rate = getMp().getRate();
            return Rate;
        }

        public void setRate(float rate) {
            getMp().setRate(rate);
        }

        public long getLength() {
            Duration = getMp().getLength();
            return Duration;
        }

        public float getPosition() {
            return getMp().getPosition();
        }

        /**
         * position is a fraction from 0 to 1 of the length. Example: 0.5 with a Duration of 200000
         * ms sets PrevTime to 100000. If Duration is still 0, PrevTime becomes 0.
         */
        public void setPosition(float position) {
            getMp().setPosition(position);
            PrevTime = (long) (position * Duration);
        }

        public long getTime() {
            return getMp().getTime();
        }

        /**
         * Moving PrevTime with a seek suppresses timeChanged events until playback is more than
         * TimeInterval past the new time.
         */
        public void setTime(long time) {
            getMp().setTime(time);
            PrevTime = time;
        }

        /**
         * Each call disposes the previous frame and releases the previous component, then builds a
         * new frame, image, component and set of listeners from the current width and height.
         */
        public void play(String media) {
            // On replay the old window is disposed and the old native component released before
            // new ones replace them.
            if (frame != null) {
                frame.dispose();
                mediaPlayerComponent.release();
            }
            String title = "Direct Media Player (" + width + "x" + height + ")";
            frame = new JFrame(title);
            isInitialized = true;
            // The window is placed at 160,90 and made 40 pixels taller than the render height; it
            // is not shown here, only through showvideoframe.
            frame.setBounds(160, 90, width, height + 40);
            // The listener below only hides the frame, so closing the window does not release the
            // player.
            frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent event) {
                    vlcplayer.this.frame.setVisible(false);
                }
            });
            videoSurface = new VideoSurfacePanel();
            frame.setContentPane(videoSurface);
            // The image uses the default screen's compatible format at the render size; onDisplay
            // fills it and snapShot returns it.
            image = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
                    .createCompatibleImage(width, height);
            // Ignores the source size and always asks libvlc for RV32 frames at the render size,
            // so every frame matches the buffer and image allocated for width times height.
            BufferFormatCallback bufferFormatCallback = new BufferFormatCallback() {
                @Override
                public BufferFormat getBufferFormat(int sourceWidth, int sourceHeight) {
                    return new RV32BufferFormat(vlcplayer.this.width, vlcplayer.this.height);
                }
            };
            // The render callback is supplied through this override, so each new component gets a
            // fresh adapter whose buffer size matches the current width and height.
            mediaPlayerComponent = new DirectMediaPlayerComponent(bufferFormatCallback) {
                @Override
                protected RenderCallback onGetRenderCallback() {
                    return new vlcplayerRenderCallbackAdapter();
                }
            };
            // Each listener turns a vlcj event into an event raised to vlcjo's "vlc_callback" sub.
            // The playing, finished and error handlers defer their work to the Swing event thread
            // with invokeLater; the paused and timeChanged handlers run directly.
            mediaPlayerComponent.getMediaPlayer().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {
                @Override
                public void playing(MediaPlayer player) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            vlcplayer.this.mediaTitle = vlcplayer.this.mediaPlayerComponent.getMediaPlayer()
                                    .getMediaMeta().getTitle();
                            vlcplayer.this.isPlaying = true;
                            try {
                                if (vlcplayer.this.isPlaying && !vlcplayer.this.isPaused) {
                                    vlcplayer.this.lastTime = vlcplayer.this.getMp().getTime();
                                }
                                // mediaName keeps only the last path element of the media title,
                                // as resolved by File.
                                File absoluteFile = new File(vlcplayer.this.mediaTitle).getAbsoluteFile();
                                vlcplayer.this.mediaName = absoluteFile.getName();
                                vlcjo.this.ba.raiseEventFromUI(vlcjo.this.ba, vlcplayer.this.CallBackName, "isplaying",
                                        vlcplayer.this.lastTime);
                                // isPaused is still true here when resuming from a pause, so
                                // PrevTime is reset only for a fresh start.
                                if (!vlcplayer.this.isPaused) {
                                    vlcplayer.this.PrevTime = 0L;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cleared only after the check above, so that check sees the pause
                            // state from before this event.
                            vlcplayer.this.isPaused = false;
                            vlcplayer.this.Fps = vlcplayer.this.getMp().getFps();
                            vlcplayer.this.Rate = vlcplayer.this.getMp().getRate();
                            vlcplayer.this.Duration = vlcplayer.this.getMp().getLength();
                            vlcplayer.this.isInitialized = true;
                        }
                    });
                }

                // PrevTime is not advanced here, so once playback passes the threshold every later
                // tick is forwarded. Example: with PrevTime 0 and TimeInterval 10, a tick at 8 ms
                // is dropped and one at 15 ms is raised.
                @Override
                public void timeChanged(MediaPlayer player, long lastTime) {
                    if (lastTime > vlcplayer.this.PrevTime + vlcplayer.this.TimeInterval) {
                        vlcplayer.this.lastTime = lastTime;
                        vlcjo.this.ba.raiseEventFromUI(vlcjo.this.ba, vlcplayer.this.CallBackName, "timechanged", lastTime);
                    }
                }

                // Records the end time while the flags still show the player as playing, then
                // clears both flags before raising "isfinished".
                @Override
                public void finished(MediaPlayer player) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (vlcplayer.this.isPlaying && !vlcplayer.this.isPaused) {
                                    vlcplayer.this.lastTime = vlcplayer.this.getMp().getTime();
                                }
                                vlcplayer.this.isPlaying = false;
                                vlcplayer.this.isPaused = false;
                                File absoluteFile = new File(vlcplayer.this.mediaTitle).getAbsoluteFile();
                                System.out.println(String.format("Vlc Player finished playing - %s",
                                        absoluteFile.getName()));
                                vlcjo.this.ba.raiseEventFromUI(vlcjo.this.ba, vlcplayer.this.CallBackName, "isfinished",
                                        vlcplayer.this.lastTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // The time is captured only on the first pause; a repeated pause event resends the
                // stored time.
                @Override
                public void paused(MediaPlayer player) {
                    if (vlcplayer.this.isPlaying && !vlcplayer.this.isPaused) {
                        vlcplayer.this.lastTime = vlcplayer.this.getMp().getTime();
                    }
                    vlcplayer.this.isPaused = true;
                    vlcjo.this.ba.raiseEventFromUI(vlcjo.this.ba, vlcplayer.this.CallBackName, "ispaused",
                            vlcplayer.this.lastTime);
                }

                // The playing flags are left unchanged, so vlcjo learns of the failure only
                // through the "iserror" event.
                @Override
                public void error(MediaPlayer player) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (vlcplayer.this.isPlaying && !vlcplayer.this.isPaused) {
                                vlcplayer.this.lastTime = vlcplayer.this.getMp().getTime();
                            }
                            vlcjo.this.ba.raiseEventFromUI(vlcjo.this.ba, vlcplayer.this.CallBackName, "iserror",
                                    vlcplayer.this.lastTime);
                            System.out.println("Vlc Player failed to play the video!");
                        }
                    });
                }
            });
            // Kept so that getMp and every delegating method use the player of the component just
            // created.
            mp = mediaPlayerComponent.getMediaPlayer();
            // An empty media string switches to a DirectShow capture MRL whose size comes from the
            // current render width and height.
            if (media.length() <= 0) {
                // no media given: open the webcam through DirectShow
                String webcamMrl = "dshow:// --swscale-mode=2 --noaudio :dshow-vdev='FULL HD 1080P Webcam' :live-caching=0 :dshow-aspect-ratio=16:9 :dshow-chroma='MJPG' --video-filter='invert'  :dshow-size='"
                        + width + "x" + height + "'  :dshow-fps=30";
                getMp().playMedia(webcamMrl);
                videoavailable = true;
            } else {
                // For http and https sources sub-items are played automatically, so media that
                // expands into sub-items, such as a stream playlist, continues into its entries.
                if (!media.startsWith("http://") && !media.startsWith("https://")) {
                    getMp().playMedia(media);
                } else {
                    getMp().setPlaySubItems(true);
                    getMp().playMedia(media);
                }
                videoavailable = true;
            }
        }

        /**
         * The window's content pane; it only draws the frame image and has a fixed black
         * background.
         */
        public class VideoSurfacePanel extends JPanel {
            public VideoSurfacePanel() {
                setBackground(Color.black);
                setOpaque(true);
                // The preferred and maximum sizes use the same extra 40 pixels of height as the
                // window bounds set in play.
                setPreferredSize(new Dimension(vlcplayer.this.width, vlcplayer.this.height + 40));
                setMinimumSize(new Dimension(vlcplayer.this.width, vlcplayer.this.height));
                setMaximumSize(new Dimension(vlcplayer.this.width, vlcplayer.this.height + 40));
                vlcplayer.this.isInitialized = true;
            }

            /**
             * Draws the image unscaled at the top-left corner; the image is always at the render
             * size, so any extra panel area stays black.
             */
            @Override
            protected void paintComponent(Graphics graphics) {
                ((Graphics2D) graphics).drawImage(vlcplayer.this.image, null, 0, 0);
            }
        }

        /**
         * Holds the int buffer that libvlc fills for each frame. It is created anew with each
         * component in play, so its size matches the dimensions that were current then.
         */
        private class vlcplayerRenderCallbackAdapter extends RenderCallbackAdapter {
            private vlcplayerRenderCallbackAdapter() {
                // One int per pixel at the render size; for example 1280x720 allocates 921,600
                // ints.
                super(new int[vlcplayer.this.width * vlcplayer.this.height]);
            }

            @Override
            protected void onDisplay(DirectMediaPlayer player, int[] rgbBuffer) {
                // The scan width equals the render width because the buffer holds rows of exactly
                // width pixels.
                vlcplayer.this.image.setRGB(0, 0, vlcplayer.this.width, vlcplayer.this.height, rgbBuffer, 0,
                        vlcplayer.this.width);
                if (vlcplayer.this.showvflogic) {
                    vlcplayer.this.videoSurface.repaint();
                }
            }
        }
    }
}
