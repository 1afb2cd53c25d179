/*
 * Plays a video file or a live camera feed through a vlcj direct media player and draws each
 * decoded frame into an offscreen BufferedImage shown in a Swing window. The outer class never
 * calls the nested vlcplayer class directly: it holds an instance in a JavaObject and reaches its
 * methods and fields by name through RunMethod and GetField. It also turns the frame image into a
 * JavaFX image through SwingFXUtils. Almost all vlcplayer state is static, so the window, frame
 * image and media component are shared by every instance. _initialize must run before any other
 * call, and a view size or frame visibility must be set before play, because play reads them when
 * it builds the window and buffers.
 */
package dordalio.pc;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.FxBA;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;

import uk.co.caprica.vlcj.component.DirectMediaPlayerComponent;
import uk.co.caprica.vlcj.discovery.NativeDiscovery;
import uk.co.caprica.vlcj.player.direct.BufferFormat;
import uk.co.caprica.vlcj.player.direct.BufferFormatCallback;
import uk.co.caprica.vlcj.player.direct.DirectMediaPlayer;
import uk.co.caprica.vlcj.player.direct.RenderCallback;
import uk.co.caprica.vlcj.player.direct.RenderCallbackAdapter;
import uk.co.caprica.vlcj.player.direct.format.RV32BufferFormat;

/**
 * Method names passed to RunMethod below must match the vlcplayer members exactly, case included,
 * since they are looked up by reflection at call time.
 */
public class vlcjo extends B4AClass.ImplB4AClass implements BA.SubDelegator {

    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    /**
     * The sub table is loaded once per class into the static htSubs and reused by later instances.
     * _class_globals then runs, directly in shell mode or as a raised event otherwise, and
     * replaces the JavaObject fields with fresh ones.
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
        if (BA.isShellModeRuntimeCheck(ba))
            this.getClass().getMethod("_class_globals", vlcjo.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
	}

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4j.objects.JFX jfx = null;
public anywheresoftware.b4j.object.JavaObject player = null;
public anywheresoftware.b4j.object.JavaObject bufferedImage = null;
/**
 * Gates _isvideoavailable, _setviewsize and _getsize; set by _initialize and _initializeplayer.
 */
public boolean initialized = false;
public anywheresoftware.b4j.object.JavaObject swingFxUtils = null;
/**
 * Set by _play and read by _showvideoframe to decide whether a live window exists.
 */
public boolean playing = false;
public int videoWidth = 0;
public int videoHeight = 0;
public b4j.example.cssutils cssUtils = null;
public b4j.example.dateutils dateUtils = null;
public b4j.example.paper_static _paper_static = null;
public b4j.example.pageorientation_static _pageorientation_static = null;
public b4j.example.printer_static _printer_static = null;
public b4j.example.printerjob_static _printerjob_static = null;
public dordalio.pc.main _main = null;
public dordalio.pc.filechooserutils _filechooserutils = null;
public dordalio.pc.inputbox _inputbox = null;
public dordalio.pc.httputils2service _httputils2service = null;
/**
 * width and height default to 1280x720 and are read once per play to size the window, image,
 * buffer format and render buffer.
 */
public static class vlcplayer {
				private static int width = 1280;
					private static int height = 720;
					/**
					 * Remembers the requested window visibility so that a later play opens its
					 * frame shown or hidden to match.
					 */
					public static boolean showvflogic = false;
					 /**
					  * True once play hands media to the player, false after close or the window's
					  * close button; the outer class reads it by field name.
					  */
					 public static boolean videoavailable = false;
					private static Dimension dimension;
					public static JFrame frame;
					private static int videowidth;
					private static int videoheight;
					public void initialize()
					{
					}
			
					public DirectMediaPlayer getMp() {
						return mp;
					}
					private static JPanel videoSurface;
					public static BufferedImage image;
					/**
					 * Only stores the size; it takes effect at the next play. For example, 640x360
					 * followed by play gives a 640x400 window and a 640x360 image.
					 */
					public void setViewSize(Dimension d)
					{
						width = d.width;
						height = d.height;
					}
					/**
					 * getVideoDimension is null until the player knows the source size; then this
					 * returns false and keeps the previous width and height.
					 */
					public boolean getvideosize()
					{
						dimension = getMp().getVideoDimension();
						if (dimension==null) return false;
						else {	videowidth = dimension.width; 
								videoheight = dimension.height;
								return true;
						}
					}
					public int getvideowidth()
					{
						return videowidth;
					}
					public int getvideoheight()
					{
						return videoheight;
					}
					/**
					 * NativeDiscovery looks for the native libVLC libraries; the result is true
					 * only when they are found.
					 */
					public boolean IsVLCInstalled ()
					{
						NativeDiscovery discovery = new NativeDiscovery();
						if (discovery.discover()){
							return true;
						}else{
						    System.out.println("VLC was not found on your computer. Please install it first and then retry.");
							return false;
						}
					}
					
					private DirectMediaPlayer mp;
					/**
					 * Relies on an earlier play having created frame, mp and mediaPlayerComponent.
					 */
					public void close ()
					{
						frame.setVisible(false);
						getMp().release();
						mediaPlayerComponent.release();
						videoavailable = false;
						frame.setVisible(false);
					}
					/**
					 * Returns the same shared image that the render callback keeps overwriting, so
					 * it shows whichever frame was copied in last.
					 */
					public BufferedImage snapShot()
					{
						
						return image;
					}
					/**
					 * Changes the live window and needs a frame from play; setshowvideoframe below
					 * only stores the choice for the next play.
					 */
					public static void showvideoframe(boolean show)
					{
						frame.setVisible(show);
						showvflogic = show;
					}
					public static void setshowvideoframe(boolean show)
					{
						showvflogic = show;
					}
					public void webcamera() {
					}
					

					public void SetVolume(int v)
					{
						getMp().setVolume(v);
					}
					public int GetVolume()
					{
						return getMp().getVolume();
					}
					private static DirectMediaPlayerComponent mediaPlayerComponent;
							
					public void play (String v)
					{
						// A play after an earlier one lets the earlier frame and player go.
						if (frame != null) {
							frame.dispose();
							mediaPlayerComponent.release();
						}
						String s = "Direct Media Player (" + width + "x" + height + ")";
						frame = new JFrame(s);
						
						// The window is 40 pixels taller than the video, e.g. 1280x760 for
						// 1280x720.
						frame.setBounds(160, 90, width, height+40);
						  // Closing the window does not dispose it; the listener releases the
						  // component, marks video unavailable and hides the frame, leaving
						  // dispose to the next play.
						  frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
						  frame.addWindowListener(new WindowAdapter() {
						  @Override
						  public void windowClosing(WindowEvent e) {
							mediaPlayerComponent.release();
						    videoavailable = false;
							frame.setVisible(false);
						  } 
						});
						 
						
						videoSurface = new VideoSurfacePanel(); 
				        frame.setContentPane(videoSurface);
				        
				        // Created at the view size in the screen's compatible format; every
				        // decoded frame is copied into it.
				        image = GraphicsEnvironment
				            .getLocalGraphicsEnvironment()
				            .getDefaultScreenDevice()
				            .getDefaultConfiguration()
				            .createCompatibleImage(width, height);
				        // The source size is ignored, so VLC scales each frame to width x height
				        // in RV32, one int per pixel, matching the int[width*height] buffer and
				        // the setRGB copy.
				        BufferFormatCallback bfc = new BufferFormatCallback() {
				            @Override
				            public BufferFormat getBufferFormat(int sourceWidth, int sourceHeight) {
				                return new RV32BufferFormat(width, height);
				            }
				        };


				        mediaPlayerComponent = new DirectMediaPlayerComponent(bfc) {
				            @Override
				            protected RenderCallback onGetRenderCallback() {
				                return new vlcplayerRenderCallbackAdapter();
				            }
				        };
				        // Visibility follows the last value given to showvideoframe or
				        // setshowvideoframe.
				        frame.setVisible(showvflogic);
						mp = mediaPlayerComponent.getMediaPlayer();
						// v== "" direct live from cam else file 
						if (v.length()<=0) {
									final String cameraName = "FULL HD 1080P Webcam";
									final String commonOptions = "--swscale-mode=2";
									final String monoOption = "--noaudio";
				
									final String dshowOutputChroma = "MJPG";
									final String dshowOutputFilter = "invert";
				
									final String dshowInput = "dshow://";
									
									String dshowOptions = commonOptions
									        +" "+ monoOption
									        +" :dshow-vdev='"+cameraName+"'"
									        +" :live-caching=300"
									        +" :dshow-aspect-ratio=16:9"
									        +" :dshow-chroma='"+dshowOutputChroma+"'"
									        +" --video-filter='"+dshowOutputFilter+"'"
											+"  :dshow-size='"+width+"x"+height+"'"
									        +"  :dshow-fps=30";
							
									// The input scheme and all options are joined with a space and
									// passed as one string.
									final String videodev = dshowInput + " " + dshowOptions;
									getMp().playMedia(videodev);
									videoavailable = true;
								}
								else
								{
								videoavailable = true;
								getMp().playMedia(v);
							}
							
			
					}
					/**
					 * RenderCallbackAdapter fills the int array it was given with each frame's
					 * pixels and then calls onDisplay; the array is sized from width and height
					 * when play builds the component.
					 */
					private static class vlcplayerRenderCallbackAdapter extends RenderCallbackAdapter {

				        private vlcplayerRenderCallbackAdapter() {
				            super(new int[width * height]);
				        }

				        /**
				         * The copy uses width as the scan length, then repaint schedules
				         * paintComponent to draw the updated image.
				         */
				        @Override
				        protected void onDisplay(DirectMediaPlayer mediaPlayer, int[] rgbBuffer) {
				            // Simply copy buffer to the image and repaint
				            image.setRGB(0, 0, width, height, rgbBuffer, 0, width);
				            videoSurface.repaint();
				        }
				    }
					
			
					/**
					 * Draws the shared image at the top-left on a black background; its preferred
					 * and maximum heights include the same 40 extra pixels as the window.
					 */
					private class VideoSurfacePanel extends JPanel {

				        private VideoSurfacePanel() {
				            setBackground(Color.black);
				            setOpaque(true);
				            setPreferredSize(new Dimension(width, height+40));
				            setMinimumSize(new Dimension(width, height));
				            setMaximumSize(new Dimension(width, height+40));
				            
				        }
				        
				        @Override
				        protected void paintComponent(Graphics g) {
				            ((Graphics2D)g).drawImage(image, null, 0, 0);
				        }
				    }

			}

	
/**
 * Runs from innerInitialize and resets every wrapper field, so anything set up before it would be
 * lost.
 */
public String  _class_globals() throws Exception{
		jfx = new anywheresoftware.b4j.objects.JFX();
		player = new anywheresoftware.b4j.object.JavaObject();
		bufferedImage = new anywheresoftware.b4j.object.JavaObject();
		initialized = false;
		swingFxUtils = new anywheresoftware.b4j.object.JavaObject();
		playing = false;
		videoWidth = 0;
		videoHeight = 0;
		return "";
	}
/**
 * toFXImage with a null target creates a new JavaFX image from the snapshot. An uninitialized
 * result or any exception yields an empty wrapper instead of an error, and exceptions are logged.
 */
public anywheresoftware.b4j.objects.ImageViewWrapper.ImageWrapper  _captureimage() throws Exception{
anywheresoftware.b4j.objects.ImageViewWrapper.ImageWrapper _im = null;
try {
bufferedImage = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), player.RunMethod("snapShot",(java.lang.Object[])(__c.Null)));
_im = new anywheresoftware.b4j.objects.ImageViewWrapper.ImageWrapper();
_im = (anywheresoftware.b4j.objects.ImageViewWrapper.ImageWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.objects.ImageViewWrapper.ImageWrapper(), (javafx.scene.image.Image)(swingFxUtils.RunMethod("toFXImage",new Object[] {bufferedImage.getObject(),__c.Null})));
if (_im.IsInitialized()) { 
if (true) return _im;};
if (true) return (anywheresoftware.b4j.objects.ImageViewWrapper.ImageWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.objects.ImageViewWrapper.ImageWrapper(), (javafx.scene.image.Image)(__c.Null));
 } 
catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("723789575","captureimage:"+__c.LastException(ba).getMessage(),0);
if (true) return (anywheresoftware.b4j.objects.ImageViewWrapper.ImageWrapper) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.objects.ImageViewWrapper.ImageWrapper(), (javafx.scene.image.Image)(__c.Null));
 };
return null;
}
/**
 * No try block here, so a failure inside close reaches the caller.
 */
public String  _close() throws Exception{
player.RunMethod("close",(java.lang.Object[])(__c.Null));
return "";
}
/**
 * Yields 0 when the call fails, after logging the exception.
 */
public int  _getvolume() throws Exception{
try {
Object _getvolume = player.RunMethod("GetVolume",(java.lang.Object[])(__c.Null));
if (true) return (int)(BA.ObjectToNumber(_getvolume));
 } 
catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("723527428","vlcjo.GetVolume:"+BA.ObjectToString(__c.LastException(ba)),0);
 };
if (true) return (int)(0);
return 0;
}
/**
 * The path argument is unused; vlcplayer.initialize has an empty body, so this only sets the flag.
 */
public String  _initializeplayer(String _oppath) throws Exception{
player.RunMethod("initialize",(java.lang.Object[])(__c.Null));
initialized = __c.True;
return "";
}
/**
 * innerInitialize must come first: its _class_globals replaces player, bufferedImage and
 * swingFxUtils with new objects, which would wipe out the instance and static handles created on
 * the following lines.
 */
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
player = player.InitializeNewInstance("dordalio.pc.vlcjo.vlcplayer",(java.lang.Object[])(__c.Null));
bufferedImage.InitializeStatic("java.awt.image.BufferedImage");
swingFxUtils.InitializeStatic("javafx.embed.swing.SwingFXUtils");
initialized = __c.True;
return "";
}
public boolean  _isinitialized() throws Exception{
if (true) return initialized;
return false;
}
/**
 * Reads the static field videoavailable by name and returns false before initialization.
 */
public boolean  _isvideoavailable() throws Exception{
if (__c.Not(initialized)) { 
if (true) return __c.False;};
if (BA.ObjectToBoolean(player.GetField("videoavailable"))) { 
if (true) return __c.True;}
else {
if (true) return __c.False;};
return false;
}
public boolean  _isvlcinstalled() throws Exception{
if (true) return BA.ObjectToBoolean(player.RunMethod("IsVLCInstalled",(java.lang.Object[])(__c.Null)));
return false;
}
/**
 * playing becomes true only when vlcplayer.play returns without an exception; a failure is logged
 * and reported as false.
 */
public boolean  _play(String _oppath) throws Exception{
try {
player.RunMethod("play",new Object[]{(Object)(_oppath)});
playing = __c.True;
if (true) return __c.True;
 } 
catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("723396358","vlcjo.play:"+BA.ObjectToString(__c.LastException(ba)),0);
playing = __c.False;
if (true) return __c.False;
 };
return false;
}
/**
 * Does nothing before initialization; the Dimension is built by reflection from the two ints.
 */
public String  _setviewsize(int _w,int _h) throws Exception{
anywheresoftware.b4j.object.JavaObject _d = null;
if (__c.Not(initialized)) { 
if (true) return "";};
_d = new anywheresoftware.b4j.object.JavaObject();
player.RunMethod("setViewSize",new Object[]{_d.InitializeNewInstance("java.awt.Dimension",new Object[]{(Object)(_w),(Object)(_h)}).getObject()});
return "";
}
public String  _setvolume(int _v) throws Exception{
try {
player.RunMethod("SetVolume",new Object[]{(Object)(_v)});
 } 
catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("723461892","vlcjo.setVolume:"+BA.ObjectToString(__c.LastException(ba)),0);
 };
return "";
}
/**
 * Only a playing, available video has a window to show or hide; otherwise the choice is stored and
 * applied by the next play.
 */
public String  _showvideoframe(boolean _show) throws Exception{
try {
if (playing && _isvideoavailable()) { 
player.RunMethod("showvideoframe",new Object[]{(Object)(_show)});
 }else { 
player.RunMethod("setshowvideoframe",new Object[]{(Object)(_show)});
 };
 } 
catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("723592968","showvideoframe:"+__c.LastException(ba).getMessage(),0);
 };
return "";
}
/**
 * Unlike _captureimage, this wraps the Swing BufferedImage itself without converting it to a
 * JavaFX image.
 */
public anywheresoftware.b4j.object.JavaObject  _snapshot() throws Exception{
anywheresoftware.b4j.object.JavaObject _im = null;
_im = new anywheresoftware.b4j.object.JavaObject();
_im = (anywheresoftware.b4j.object.JavaObject) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(_im, player.RunMethod("snapShot",(java.lang.Object[])(__c.Null)));
if (true) return _im;
return null;
}
/**
 * On success the source size is cached in videoWidth and videoHeight. On failure the log line
 * shows the values cached earlier, which are 0 before any success.
 */
public boolean  _getsize() throws Exception{
Object _os = null;
try {
if (__c.Not(initialized)) { 
if (true) return __c.False;};
_os = player.RunMethod("getvideosize",(java.lang.Object[])(__c.Null));
if (BA.ObjectToBoolean(_os)==__c.True) { 
videoWidth = (int)(BA.ObjectToNumber(player.RunMethod("getvideowidth",(java.lang.Object[])(__c.Null))));
videoHeight = (int)(BA.ObjectToNumber(player.RunMethod("getvideoheight",(java.lang.Object[])(__c.Null))));
if (true) return __c.True;
 }else {
__c.LogImpl("723134216","videosize: "+BA.NumberToString(videoWidth)+" x "+BA.NumberToString(videoHeight),0);
if (true) return __c.False;
 };
 } 
catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("723134219"," getsize:"+__c.LastException(ba).getMessage(),0);
if (true) return __c.False;
 };
return false;
}
/**
 * Records the sender and reports SubNotFound for every name, so no sub is dispatched through this
 * method.
 */
@Override
public Object callSub(String method, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}
