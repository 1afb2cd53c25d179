// Stand-in for an IP camera: a network camera that serves its live picture as an MJPEG stream over
// HTTP (multipart/x-mixed-replace of JPEG frames), as webcam-capture's IpCamDriver reads in PUSH mode.
package com.elvevo.stubs.ipcam;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves on 127.0.0.1 an MJPEG stream at {@code /video.mjpg}. Each frame is drawn as it is sent and
 * shows a frame counter. A response ends after {@link #RESPONSE_MILLIS}, when the driver asks
 * again, or when the client disconnects.
 */
public class MjpegCameraServer {

    private static final String BOUNDARY = "frame";

    /**
     * How long one response streams. The driver's HTTP client reads out the rest of a chunked
     * response when it closes the stream, so an endless response would never let it close.
     */
    private static final long RESPONSE_MILLIS = 2000;

    private final int width;
    private final int height;
    private final long frameMillis;
    private HttpServer server;
    private int counter;

    /**
     * @param width       width of the frames in pixels
     * @param height      height of the frames in pixels
     * @param frameMillis pause between two frames
     */
    public MjpegCameraServer(int width, int height, long frameMillis) {
        this.width = width;
        this.height = height;
        this.frameMillis = frameMillis;
    }

    /**
     * Starts serving on 127.0.0.1.
     *
     * @param port the port, 0 for a free one
     */
    public final void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/video.mjpg", this::stream);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mjpeg-camera");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /**
     * @return the address of the stream, e.g. {@code http://127.0.0.1:8085/video.mjpg}
     */
    public final String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/video.mjpg";
    }

    /**
     * Stops serving; open streams are cut.
     */
    public final void stop() {
        server.stop(0);
    }

    private void stream(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
        // A HEAD request is how the driver checks that the camera is online.
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        exchange.sendResponseHeaders(200, 0);
        long end = System.currentTimeMillis() + RESPONSE_MILLIS;
        try (OutputStream out = exchange.getResponseBody()) {
            while (System.currentTimeMillis() < end) {
                byte[] jpeg = drawFrame();
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(frameMillis);
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone away, or the server is stopping
        } finally {
            exchange.close();
        }
    }

    private byte[] drawFrame() throws IOException {
        int n;
        synchronized (this) {
            n = ++counter;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(30, 60, 90));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.ORANGE);
        int x = (n * 4) % width;
        g.fillRect(x, height - 20, 20, 10);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, Math.max(12, height / 8)));
        g.drawString("frame " + n, 10, height / 2);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    /**
     * Runs the camera until the process is ended.
     *
     * @param args the port (default 8085), optionally followed by width and height (default 352 288,
     *             the size the program's IP camera window asks for)
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        int width = args.length > 2 ? Integer.parseInt(args[1]) : 352;
        int height = args.length > 2 ? Integer.parseInt(args[2]) : 288;
        MjpegCameraServer camera = new MjpegCameraServer(width, height, 100);
        camera.start(port);
        System.out.println("IP camera stand-in streaming at " + camera.getUrl());
    }
}
