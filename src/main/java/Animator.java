/*
 * Canvas that shows status text and a splash image while a background thread builds a panorama
 * controller, then shows the controller's output. start sizes an off-screen buffer from the
 * canvas, finds the enclosing Frame and launches a thread whose run calls animationMethod. That
 * method loads the splash and controller, then polls every 30 ms and paints into the buffer
 * whenever the controller reports a change. paint only copies the buffer to the screen, while
 * handleEvent forwards input to the controller once panoramaReady is set, with buffer and
 * controller access guarded by the sync object. The parameter getters all read through the
 * ViViewer given to the constructor.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Animator extends Canvas
    implements Runnable {
    private VcPanoramaController pan;
    private ViViewer viewer;
    private Image splash;
    /**
     * Lock shared by the painting, event and animation threads; it guards the off-screen buffer
     * and the pan reference.
     */
    private Object sync = new Object();
    private Thread animationThread;
    private Frame frame;
    private Image offScreenImage;
    private Graphics offScreenGraphics;
    /**
     * Both sizes stay -1 until start reads the canvas size.
     */
    private int offScreenHeight = -1;
    private int offScreenWidth = -1;
    /**
     * Set by the animation thread once the controller is started, cleared when the loop or the
     * load ends, and read under sync by handleEvent.
     */
    private boolean panoramaReady;

    /**
     * Clears the buffer to the background color, centers the splash image if it is loaded, then
     * word-wraps s below it and also sends s to the status line. Needs start to have created
     * offScreenGraphics first.
     */
    public void appletText(String s) {
        Color color = getBackground();
        // Inverting the RGB bits gives a contrasting text color, e.g. a white background yields
        // black text.
        Color textColor = new Color(~color.getRGB());
        int splashTop = 0;
        if(splash != null) {
            FontMetrics fontmetrics = offScreenGraphics.getFontMetrics();
            // Centers the splash, a 5-pixel gap and about two and a half text lines vertically;
            // e.g. height 300, splash 100, line height 15, ascent 12 gives (300-5-100-(30+12))/2 =
            // 76.
            splashTop = ((offScreenHeight - 5 - splash.getHeight(null)) - (fontmetrics.getHeight() * 2 + fontmetrics.getAscent())) / 2;
            if(splashTop < 0)
                splashTop = 0;
        }
        offScreenGraphics.setColor(textColor);
        offScreenGraphics.setColor(color);
        offScreenGraphics.fillRect(0, 0, offScreenWidth, offScreenHeight);
        if(splash != null) {
            int splashWidth = splash.getWidth(null);
            int splashHeight = splash.getHeight(null);
            offScreenGraphics.drawImage(splash, (offScreenWidth - splashWidth) / 2, splashTop, null);
            splashTop += splashHeight + 5;
        }
        // Centers a 320-pixel column with 10-pixel margins, leaving 300 pixels for text; on a
        // 200-wide canvas (200-320)/2+10 = -50, so it falls back to 10.
        int textLeft = (offScreenWidth - 320) / 2 + 10;
        if(textLeft < 0)
            textLeft = 10;
        int textRight = textLeft + 300;
        offScreenGraphics.setColor(textColor);
        drawText(offScreenGraphics, textLeft, splashTop, textRight, offScreenHeight - splashTop, s);
        showStatus(s);
        repaint();
    }

    /**
     * Halts the animation thread while holding sync so it cannot be stopped mid-paint, then waits
     * up to two seconds; the finally block in animationMethod stops and releases the controller.
     */
    public void stop() {
        if(animationThread != null) {
            synchronized(sync) {
                animationThread.stop();
            }
            try {
                animationThread.join(2000L);
            } catch(Exception exception) { }
        }
        System.gc();
    }

    /**
     * Counterpart to pauseAnimation; does nothing before start has created the thread.
     */
    public void resumeAnimation() {
        synchronized(sync) {
            if(animationThread != null)
                animationThread.resume();
        }
    }

    /**
     * The outer try covers loading; the inner loop never exits normally, so only an exception or a
     * thread stop ends it.
     */
    protected void animationMethod() {
        try {
            appletText("Loading viewer. This may take a moment...");
            // The splash is loaded after the first message, so that message is drawn without it.
            splash = (new VcSplashImage()).getImage();
            appletText("Loading panoramic image. This may take a moment ...");
            pan = new VcPanoramaController();
            pan.reshape(0, 0, offScreenWidth, offScreenHeight);
            pan.init(this);
            appletText("Image being prepared ...");
            pan.start();
            try {
                // Set before the loop so handleEvent starts forwarding events to the controller.
                panoramaReady = true;
                requestFocus();
                do {
                    // Painting into the buffer under sync keeps paint from copying a half-drawn
                    // frame.
                    synchronized(sync) {
                        if(pan.hasChanged()) {
                            pan.paint(offScreenGraphics);
                            repaint();
                        }
                    }
                    Thread.sleep(30L);
                } while(true);
            } catch(Exception e) {
                panoramaReady = false;
                System.err.println(e.getClass().toString() + " - " + e.getMessage());
                appletText("Execution stopped in animation thread.");
            }
        } catch(Exception e) {
            System.err.println(e.getClass().toString() + " - " + e.getMessage());
            appletText("Unable to load or display panorama." + " Please click your browser's refresh/reload button to display tour.");
        } finally {
            // Runs on every exit path, so the controller is stopped and dropped under the same
            // lock handleEvent checks.
            synchronized(sync) {
                panoramaReady = false;
                if(pan != null) {
                    pan.stop();
                    pan = null;
                }
            }
        }
    }

    /**
     * update calls this directly, so the default background clear is skipped and the last
     * completed frame is copied as is.
     */
    public void paint(Graphics g) {
        synchronized(sync) {
            g.drawImage(offScreenImage, 0, 0, null);
        }
    }

    public Animator(ViViewer viViewer) {
        viewer = viViewer;
    }

    /**
     * Parses a #RRGGBB parameter, e.g. #FF8000 gives red 255, green 128, blue 0. Returns null when
     * the parameter is absent or lacks the leading #; a bad hex pair becomes 0.
     */
    public Color getColor(String s) {
        Color color = null;
        String value = getParameter(s);
        if(value != null)
            if(value.charAt(0) == '#') {
                int red = getColorValue(value, 1, 3);
                int green = getColorValue(value, 3, 5);
                int blue = getColorValue(value, 5, 7);
                color = new Color(red, green, blue);
            }
        return color;
    }

    public ViViewer getViewer() {
        return viewer;
    }

    /**
     * Reads two integers separated by parentheses, commas or spaces, e.g. "(10, 20)" gives
     * Point(10, 20); only a missing token is caught and gives null.
     */
    public Point getPoint(String s) {
        Point point = null;
        String value = getParameter(s);
        if(value != null) {
            StringTokenizer stringtokenizer = new StringTokenizer(value, "(), ");
            try {
                point = new Point(Integer.parseInt(stringtokenizer.nextToken()), Integer.parseInt(stringtokenizer.nextToken()));
            } catch(NoSuchElementException _ex) { }
        }
        return point;
    }

    public VcPanoramaController getPan() {
        return pan;
    }

    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Boolean.valueOf is true only for "true" in any case; any other present value gives false, an
     * absent one null.
     */
    public Boolean getBoolean(String s) {
        Boolean result = null;
        String value = getParameter(s);
        if(value != null)
            result = Boolean.valueOf(value);
        return result;
    }

    /**
     * Built under sync so paint and the new thread see a complete buffer. The buffer size is fixed
     * here from the current canvas size, and the nearest enclosing Frame receives later cursor
     * changes.
     */
    public void start() {
        synchronized(sync) {
            showStatus("Initializing ...");
            panoramaReady = false;
            Color color = getColor("BackgroundColor");
            if(color != null)
                setBackground(color);
            Dimension dimension = size();
            offScreenWidth = dimension.width;
            offScreenHeight = dimension.height;
            offScreenImage = this.createImage(offScreenWidth, offScreenHeight);
            offScreenGraphics = offScreenImage.getGraphics();
            for(Component component = getParent(); component != null; component = component.getParent())
                if(component instanceof Frame) {
                    frame = (Frame)component;
                    break;
                }
            animationThread = new Thread(this);
            animationThread.start();
        }
    }

    public void showStatus(String msg) {
        viewer.showStatus(msg);
    }

    /**
     * Same format as getPoint, e.g. "320 240" gives width 320 and height 240.
     */
    public Dimension getDimension(String s) {
        Dimension dimension = null;
        String value = getParameter(s);
        if(value != null) {
            StringTokenizer stringtokenizer = new StringTokenizer(value, "(), ");
            try {
                dimension = new Dimension(Integer.parseInt(stringtokenizer.nextToken()), Integer.parseInt(stringtokenizer.nextToken()));
            } catch(NoSuchElementException _ex) { }
        }
        return dimension;
    }

    public Image getImage(String s) {
        Image image = null;
        String value = getParameter(s);
        if(value != null)
            image = viewer.getImage(value);
        return image;
    }

    /**
     * Null when the parameter is absent or not a decimal integer.
     */
    public Integer getInteger(String s) {
        Integer integer = null;
        String value = getParameter(s);
        if(value != null)
            try {
                integer = Integer.valueOf(value);
            } catch(NumberFormatException _ex) { }
        return integer;
    }

    public String getParameter(String s) {
        return viewer.getParameter(s);
    }

    /**
     * Runs the whole load-and-poll cycle at minimum priority and ends when animationMethod
     * returns.
     */
    public void run() {
        animationThread.setPriority(Thread.MIN_PRIORITY);
        animationMethod();
    }

    public boolean handleEvent(Event event) {
        boolean handled = true;
        // Held so the animation thread cannot null pan between the check and its use.
        synchronized(sync) {
            if(panoramaReady) {
                Point point = pan.location();
                // Shifts coordinates into the controller's own space, e.g. a click at (50, 40)
                // with the controller at (10, 0) arrives as (40, 40).
                event.translate(-point.x, -point.y);
                handled = pan.deliverEvent(event);
            }
        }
        // Because handled starts true, events arriving before the panorama is ready are reported
        // handled and never reach super.
        if(!handled)
            handled = super.handleEvent(event);
        return handled;
    }

    /**
     * Parses the characters from begin up to end as hex; any failure, including a string too
     * short, yields 0.
     */
    private final int getColorValue(String s, int begin, int end) {
        int value = 0;
        try {
            value = Integer.valueOf(s.substring(begin, end), 16);
        } catch(Exception _ex) { }
        return value;
    }

    /**
     * No effect until start has found an enclosing Frame.
     */
    public void setFrameCursor(int cursor) {
        if(frame != null)
            frame.setCursor(cursor);
    }

    public int getFrameCursor() {
        if(frame != null)
            return frame.getCursorType();
        else
            return Frame.DEFAULT_CURSOR;
    }

    /**
     * Greedy word wrap: words split on spaces and commas are drawn left to right one space width
     * apart, and a word that would pass endX starts a new line unless it is first on its line.
     * Commas are not drawn, and any exception silently ends the drawing.
     */
    public void drawText(Graphics g, int startX, int startY,
                         int endX, int startBottom, String s) {
        try {
            FontMetrics fontmetrics = g.getFontMetrics();
            int textX = startX;
            int textY = startY;
            // drawString takes the baseline, so the first line is moved down by the ascent.
            textY += fontmetrics.getAscent();
            int sHeight = fontmetrics.getHeight();
            int spWidth = fontmetrics.stringWidth(" ");
            String deLims = ", ";
            StringTokenizer stringtokenizer = new StringTokenizer(s, deLims);
            while(stringtokenizer.hasMoreTokens()) {
                String word = stringtokenizer.nextToken();
                int sWidth = fontmetrics.stringWidth(word);
                // A newline token appears only when spaces or commas surround it, e.g. "a \n b";
                // it starts a new line without drawing.
                if(word.equals("\n")) {
                    textX = startX;
                    textY += sHeight;
                    continue;
                }
                if((textX + sWidth > endX) && textX != startX) {
                    textY += sHeight;
                    textX = startX;
                }
                g.drawString(word, textX, textY);
                textX += sWidth + spWidth;
            }
        } catch(Exception _ex) {
            return;
        }
    }

    public void pauseAnimation() {
        synchronized(sync) {
            if(animationThread != null)
                animationThread.suspend();
        }
    }

}
