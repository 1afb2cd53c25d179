/*
 * Wraps a webcam library for B4J code through reflective JavaObject handles, so callers can list,
 * pick, open, size, capture and convert camera frames. _initialize must run first: it builds the
 * runtime context and binds static handles to ImageIO, Webcam, WebcamUtils and BufferedImage,
 * recording success in _initialized. The field _webcamstatic is shared state: it starts as the
 * static Webcam class, _getdefaultcam or _selectcam replaces it with a camera, and _captureimage
 * captures from whatever it then holds. _selectcam also rebuilds main.camIndexes. Each public
 * method catches its own exceptions, logs the message and returns false, an uninitialized wrapper
 * or an empty string. The nested classes hold a fallback size and set up a driver, an IP camera
 * and a Swing view.
 */
package dordalio.pc;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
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

import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamCompositeDriver;
import com.github.sarxos.webcam.WebcamPanel;
import com.github.sarxos.webcam.ds.buildin.WebcamDefaultDriver;
import com.github.sarxos.webcam.ds.ipcam.IpCamDevice;
import com.github.sarxos.webcam.ds.ipcam.IpCamDeviceRegistry;
import com.github.sarxos.webcam.ds.ipcam.IpCamDriver;
import com.github.sarxos.webcam.ds.ipcam.IpCamMode;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javafx.scene.image.Image;

import javax.swing.JFrame;

/**
 * Each instance is a B4J class object, and SubDelegator lets the runtime call its subs by name
 * through callSub.
 */
public class webcam extends B4AClass.ImplB4AClass implements BA.SubDelegator {
	/**
	 * Shared by all instances: the method table is scanned from this class once, on the first
	 * initialization, and then reused.
	 */
	public static HashMap<String, Method> htSubs;

	/**
	 * The runtime context is created only while ba is null, so repeated calls keep the same
	 * context. _class_globals still runs on every call, which resets all fields.
	 */
	private void innerInitialize(BA _ba) throws Exception {
		if (ba == null) {
			ba = new FxBA("dordalio.pc", "dordalio.pc.webcam", this);
			if (htSubs == null) {
				ba.loadHtSubs(this.getClass());
				htSubs = ba.htSubs;
			}
			ba.htSubs = htSubs;
		}
		// When the shell-mode runtime check holds, _class_globals is invoked by reflection with a
		// null argument; otherwise it is raised as the class_globals event.
		if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", webcam.class).invoke(this, new Object[] {null});
		else
			ba.raiseEvent2(null, true, "class_globals", false);
	}

	public Common __c = null;
	public JFX _jfx = null;
	// holds the static Webcam class and later the selected camera
	public JavaObject _webcamstatic = null;
	public JavaObject _imageiostatic = null;
	public JavaObject _bufferedimage = null;
	public JavaObject _frame = null;
	public JavaObject _dimensionfactory = null;
	public JavaObject _webcampanel = null;
	public JavaObject _webcamutilsstatic = null;
	public JavaObject _customresolution = null;
	public JavaObject _selectedcam = null;
	public JavaObject _camevent = null;
	public JavaObject _ipcamhandle = null;
	/**
	 * Filled by _selectcam with the camera count followed by the listed cameras as text.
	 */
	public String _caminfo = "";
	/**
	 * True only when all four static bindings in _initialize succeeded.
	 */
	public boolean _initialized = false;
	/**
	 * Set by _setdimension from a captured frame or, in its fallback, from the requested size.
	 */
	public int _camwidth = 0;
	public int _camheight = 0;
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
	 * Gives every handle a fresh, uninitialized JavaObject and zeroes the size and flag fields.
	 */
	public String _class_globals() throws Exception {
		_jfx = new JFX();
		_webcamstatic = new JavaObject();
		_imageiostatic = new JavaObject();
		_bufferedimage = new JavaObject();
		_frame = new JavaObject();
		_dimensionfactory = new JavaObject();
		_webcampanel = new JavaObject();
		_webcamutilsstatic = new JavaObject();
		_customresolution = new JavaObject();
		_selectedcam = new JavaObject();
		_camevent = new JavaObject();
		_ipcamhandle = new JavaObject();
		_caminfo = "";
		_initialized = false;
		_camwidth = 0;
		_camheight = 0;
		return "";
	}

	/**
	 * Any method below needs these static bindings. If one InitializeStatic throws, for example
	 * because a class is not on the classpath, the later bindings are skipped and _initialized
	 * stays false.
	 */
	public String _initialize(BA ba) throws Exception {
		innerInitialize(ba);
		try {
			_imageiostatic.InitializeStatic("javax.imageio.ImageIO");
			_webcamstatic.InitializeStatic("com.github.sarxos.webcam.Webcam");
			_webcamutilsstatic.InitializeStatic("com.github.sarxos.webcam.WebcamUtils");
			_bufferedimage.InitializeStatic("java.awt.image.BufferedImage");
			_initialized = Common.True;
		} catch (Exception e7) {
			this.ba.setLastException(e7);
			Common.LogImpl("025559054", "webcam Initialize: " + Common.LastException(this.ba).getMessage(), 0);
			_initialized = Common.False;
		}
		return "";
	}

	/**
	 * Returns the result of the camera's own close call. Casting Common.Null to Object[] passes no
	 * arguments.
	 */
	public boolean _closecam(JavaObject _camobj) throws Exception {
		try {
			return BA.ObjectToBoolean(_camobj.RunMethod("close", (Object[]) (Common.Null)));
		} catch (Exception e4) {
			ba.setLastException(e4);
			Common.LogImpl("026017797", "webcam close: " + Common.LastException(ba).getMessage(), 0);
			return Common.False;
		}
	}

	/**
	 * Returns the default camera, or an uninitialized wrapper if the lookup throws.
	 */
	public JavaObject _getdefaultcam() throws Exception {
		JavaObject _defaultcam = null;
		try {
			// Replaces the static holder with the default camera. A null return means no camera
			// was found, and the holder stays.
			_defaultcam = (JavaObject) (AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _webcamstatic.RunMethod("getDefault", (Object[]) (Common.Null))));
			if (_defaultcam.IsInitialized()) {
				_webcamstatic = _defaultcam;
			}
			Common.LogImpl("025755651", "Default cam: " + BA.ObjectToString(_defaultcam), 0);
			return _defaultcam;
		} catch (Exception e3) {
			ba.setLastException(e3);
			Common.LogImpl("025755654", "Exception: " + Common.LastException(ba).getMessage(), 0);
			return (JavaObject) (AbsObjectWrapper.ConvertToWrapper(new JavaObject(), Common.Null));
		}
	}

	/**
	 * Returns the result of the camera's own open call, or false after logging if it throws.
	 */
	public boolean _opencam(JavaObject _camobj) throws Exception {
		try {
			return BA.ObjectToBoolean(_camobj.RunMethod("open", (Object[]) (Common.Null)));
		} catch (Exception e4) {
			ba.setLastException(e4);
			Common.LogImpl("025952261", "webcam open: " + Common.LastException(ba).getMessage(), 0);
			return Common.False;
		}
	}

	/**
	 * Lists cameras, waiting up to 20000 ms for discovery, then stores the camera at _camidx in
	 * _webcamstatic. A negative index is clamped to 0. With two cameras and _camidx 5, nothing is
	 * selected, _webcamstatic keeps its old value and an uninitialized wrapper is returned.
	 */
	public JavaObject _selectcam(int _camidx) throws Exception {
		int _initcam = 0;
		List _camlist = null;
		String _scam = "";
		try {
			_initcam = 0;
			if (_camidx < 0) {
				_camidx = 0;
			}
			_camlist = new List();
			_camlist.setObject((java.util.List) (_webcamstatic.RunMethod("getWebcams", new Object[] {(Object) (20000L)})));
			// Cleared on every call so the map reflects only the current listing.
			main.camIndexes.Initialize();
			if (_camlist.getSize() > 0) {
				final int camCount = _camlist.getSize();
				for (int index = 0; index < camCount; index++) {
					_scam = BA.ObjectToString(_camlist.Get(index));
					if (_scam.contains("/dev/")) {
						// device cameras are keyed by "[index] name" and map to their device path
						main.camIndexes.Put((Object) ("[" + BA.NumberToString(_initcam) + "] " + main._replacetext(_scam, "", "/dev/")),
								(Object) ("/dev/" + main._replacetext(_scam, "/dev/", "")));
					} else {
						// Other cameras are keyed by their text form and map to their position.
						// _initcam counts every camera, so positions stay aligned with the list in
						// both branches.
						main.camIndexes.Put((Object) (_scam), (Object) (_initcam));
					}
					_initcam = _initcam + 1;
				}
				// For example, two cameras give "List of cam (2):" followed by the list text.
				_caminfo = "List of cam (" + BA.NumberToString(_camlist.getSize()) + "):" + BA.ObjectToString(_camlist.getObject());
				if (_camlist.getSize() > _camidx) {
					_webcamstatic = (JavaObject) (AbsObjectWrapper.ConvertToWrapper(new JavaObject(), (java.lang.Object) (_camlist.Get(_camidx))));
					return _webcamstatic;
				}
			}
			return (JavaObject) (AbsObjectWrapper.ConvertToWrapper(new JavaObject(), Common.Null));
		} catch (Exception e22) {
			ba.setLastException(e22);
			Common.LogImpl("025821211", "selectCam: " + Common.LastException(ba).getMessage(), 0);
			return (JavaObject) (AbsObjectWrapper.ConvertToWrapper(new JavaObject(), Common.Null));
		}
	}

	/**
	 * Requests a view size, opens the camera and measures one real frame. If any step throws, the
	 * requested size is recorded without a frame and true is still returned. Only when that
	 * fallback also fails is the camera closed and false returned. Example: requesting 800x600 and
	 * getting an 800x600 frame sets _camwidth 800 and _camheight 600.
	 */
	public boolean _setdimension(JavaObject _camobj, int _w, int _h) throws Exception {
		JavaObject _dimensions = null;
		try {
			_dimensions = new JavaObject();
			// requested size first, followed by common fallback sizes
			Object[] _sizes = new Object[] {
					_dimensionfactory.InitializeNewInstance("java.awt.Dimension", new Object[] {(Object) (_w), (Object) (_h)}).getObject(),
					_dimensionfactory.InitializeNewInstance("java.awt.Dimension", new Object[] {(Object) (1920), (Object) (1080)}).getObject(),
					_dimensionfactory.InitializeNewInstance("java.awt.Dimension", new Object[] {(Object) (640), (Object) (360)}).getObject(),
					_dimensionfactory.InitializeNewInstance("java.awt.Dimension", new Object[] {(Object) (1280), (Object) (720)}).getObject()};
			// setCustomViewSizes takes a Dimension array, so the four objects are packed into one.
			_dimensions.InitializeArray("java.awt.Dimension", _sizes);
			_camobj.RunMethod("setCustomViewSizes", new Object[] {(Object) (_dimensions.getObject())});
			// Index 0 is the caller's requested size.
			_camobj.RunMethod("setViewSize", new Object[] {_sizes[0]});
			_camobj.RunMethod("open", (Object[]) (Common.Null));
			// The size is read from an actual image, so _camwidth and _camheight reflect what the
			// device delivers.
			_bufferedimage = (JavaObject) (AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _camobj.RunMethod("getImage", (Object[]) (Common.Null))));
			_camwidth = (int) (BA.ObjectToNumber(_bufferedimage.RunMethod("getWidth", (Object[]) (Common.Null))));
			_camheight = (int) (BA.ObjectToNumber(_bufferedimage.RunMethod("getHeight", (Object[]) (Common.Null))));
			return Common.True;
		} catch (Exception e13) {
			ba.setLastException(e13);
			Common.LogImpl("025886742", "setDimension:" + Common.LastException(ba).getMessage(), 0);
			try {
				// The fallback records the requested width and height as the camera size.
				_customresolution = _customresolution.InitializeNewInstance("dordalio.pc.webcam.CustomResolution", (Object[]) (Common.Null));
				_customresolution.RunMethod("resolution", new Object[] {(Object) (_w), (Object) (_h)});
				_camwidth = (int) (BA.ObjectToNumber(_customresolution.GetField("camwidth")));
				_camheight = (int) (BA.ObjectToNumber(_customresolution.GetField("camheight")));
				return Common.True;
			} catch (Exception e25) {
				ba.setLastException(e25);
				Common.LogImpl("025886753", "setDimension/2:" + Common.LastException(ba).getMessage(), 0);
				_camobj.RunMethod("close", (Object[]) (Common.Null));
				return Common.False;
			}
		}
	}

	/**
	 * Clears main.useCustomCam, then runs the mjpegipcam steps in order: the composite driver must
	 * be installed before the URL is registered and cameras are listed. A malformed URL throws in
	 * start, so false is returned.
	 */
	public boolean _setipcam(String _url) throws Exception {
		try {
			main.useCustomCam = Common.False;
			_ipcamhandle = _ipcamhandle.InitializeNewInstance("dordalio.pc.webcam.mjpegipcam", (Object[]) (Common.Null));
			_ipcamhandle.RunMethod("init", (Object[]) (Common.Null));
			_ipcamhandle.RunMethod("start", new Object[] {(Object) (_url)});
			_ipcamhandle.RunMethod("show", (Object[]) (Common.Null));
			return Common.True;
		} catch (Exception e5) {
			ba.setLastException(e5);
			Common.LogImpl("025624595", "setipcam:" + Common.LastException(ba).getMessage(), 0);
			return Common.False;
		}
	}

	/**
	 * Clears main.useCustomCam, logs the URL and reselects camera 0. It returns true even when
	 * _selectcam finds no camera, because _selectcam catches its own errors.
	 */
	public boolean _setcamurl(String _url) throws Exception {
		try {
			main.useCustomCam = Common.False;
			Common.LogImpl("025690116", _url, 0);
			_selectcam((int) (0));
			return Common.True;
		} catch (Exception e9) {
			ba.setLastException(e9);
			Common.LogImpl("025690135", "setipcam:" + Common.LastException(ba).getMessage(), 0);
			return Common.False;
		}
	}

	/**
	 * Picks the image format from the path suffix, defaulting to jpg. The check is case-sensitive,
	 * so "shot.PNG" is written as jpg. The capture uses the camera in _webcamstatic, and errors
	 * are only logged.
	 */
	public String _captureimage(JavaObject _camobj, String _path) throws Exception {
		String _fileext = "";
		String _result = "";
		try {
			_fileext = "jpg";
			if (_path.endsWith(".png")) {
				_fileext = "png";
			}
			if (_path.endsWith(".bmp")) {
				_fileext = "bmp";
			}
			if (_path.endsWith(".wbmp")) {
				_fileext = "wbmp";
			}
			if (_path.endsWith(".gif")) {
				_fileext = "gif";
			}
			_webcamutilsstatic.RunMethod("capture", new Object[] {_webcamstatic.getObject(), (Object) (_path), (Object) (_fileext)});
		} catch (Exception e16) {
			ba.setLastException(e16);
			Common.LogImpl("026083344", BA.ObjectToString(Common.LastException(ba)), 0);
		}
		return _result;
	}

	/**
	 * Grabs a frame from the given camera and converts it with SwingFXUtils.toFXImage. Passing
	 * null as the second argument makes it allocate a new writable image. On failure it returns a
	 * wrapper around null.
	 */
	public ImageViewWrapper.ImageWrapper _tofximage(JavaObject _camobj) throws Exception {
		JavaObject _imagefx = null;
		ImageViewWrapper.ImageWrapper _b = null;
		_imagefx = new JavaObject();
		try {
			_imagefx = _imagefx.InitializeStatic("javafx.embed.swing.SwingFXUtils");
			_b = new ImageViewWrapper.ImageWrapper();
			_b = (ImageViewWrapper.ImageWrapper) (AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), (Image) (_imagefx.RunMethod("toFXImage", new Object[] {_camobj.RunMethod("getImage", (Object[]) (Common.Null)), Common.Null}))));
			return _b;
		} catch (Exception e9) {
			ba.setLastException(e9);
			Common.LogImpl("026148872", BA.ObjectToString(Common.LastException(ba)), 0);
			return (ImageViewWrapper.ImageWrapper) (AbsObjectWrapper.ConvertToWrapper(new ImageViewWrapper.ImageWrapper(), (Image) (Common.Null)));
		}
	}

	/**
	 * Stores the sender and reports SubNotFound for every sub name.
	 */
	@Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}

	/**
	 * Plain width and height holder used by the fallback in _setdimension.
	 */
	public static class CustomResolution {
		public int camwidth;
		public int camheight;

		public void resolution(int w, int h) {
			camwidth = w;
			camheight = h;
		}
	}

	/**
	 * Static setup plus an instance that registers and shows IP cameras. init must run before
	 * start and show so the composite driver is active when cameras are listed.
	 */
	public static class mjpegipcam {
		// combines local cameras with IP cameras
		public static class MyCompositeDriver extends WebcamCompositeDriver {
			public MyCompositeDriver() {
				super();
				add(new WebcamDefaultDriver());
				add(new IpCamDriver());
			}
		}

		/**
		 * Replaces the driver for every later Webcam call in the JVM.
		 */
		public static void init() {
			Webcam.setDriver(new MyCompositeDriver());
		}

		/**
		 * Parses the address, throwing MalformedURLException if it is invalid, and registers it as
		 * a push-mode IP camera device.
		 */
		public void start(String address) throws MalformedURLException {
			URL url = new URL(address);
			IpCamDeviceRegistry.register(new IpCamDevice("Lignano", url, IpCamMode.PUSH));
		}

		public void show() {
			JFrame frame = new JFrame("Live Views From Lignano Beach (Italy)");
			frame.setLayout(new FlowLayout());
			// Closing this window ends the whole JVM.
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// The composite driver lists local and registered IP cameras together, and each one
			// gets a panel at 352x288.
			for (Webcam cam : Webcam.getWebcams()) {
				cam.setViewSize(new Dimension(352, 288));
				frame.add(new WebcamPanel(cam));
			}
			frame.pack();
			frame.setVisible(true);
		}
	}
}
