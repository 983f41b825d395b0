/*
 * Drives an interactive panorama view. It loads the scene image and its settings from the host's
 * parameters, creates a renderer chosen by class name, and runs a low-priority control thread that
 * pushes rotation, tilt, zoom and shrink into that renderer every 50 ms. Keyboard and mouse
 * handlers only set the rotate, tilt, zoom, shrink and mode fields; the thread applies them, keeps
 * the renderer's clamped offsets, and raises the changed flag that hasChanged reports to the
 * painter once. A five-button toolbar strip and a list of hotspots are hit-tested against the
 * pointer. init must run before start, since start uses the renderer that init creates.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class VcPanoramaController extends VcComponent implements Runnable {
    /**
     * Lock for the changed and clear flags, which are shared by the event handlers, the control
     * thread and paint.
     */
    private Object sync = new Object();
    private ViPanorama panorama;
    private Animator parent;

    /**
     * Current pan offsets into the panorama image. The control thread advances them and stores
     * back whatever value the renderer returns.
     */
    private int imageX;
    private int imageY;

    private Image image;

    private Image toolbarImage;
    private Point toolbarLocation;
    private Dimension buttonSize;

    /**
     * Turning speed used by the arrow keys and the toolbar turn buttons. It is set in init from
     * PressedRotate, or else from the starting rotation.
     */
    private int pressedRotate;
    private URL helpURL;
    private URL logoURL;
    private String logoDescription;

    /**
     * Toolbar cell codes returned by getButton, numbered in left-to-right cell order; NOTHING
     * means the point is outside the strip.
     */
    private static final int NOTHING = 0;
    private static final int LEFT_TURN = 1;
    private static final int STOP = 2;
    private static final int RIGHT_TURN = 3;
    private static final int HELP = 4;
    private static final int LOGO = 5;
    private int clickedButton;

    /**
     * The press position. A plain drag measures rotate and tilt from it, so the speed grows with
     * distance from the press. controlY holds the last drag y, so zoom and shrink change by
     * per-event steps.
     */
    private int mouseX;
    private int mouseY;
    private int controlY;

    /**
     * True for a full 360-degree scene; init clears it when Non360 is true.
     */
    private boolean wrap = true;
    private int fieldOfView;
    private int horizon;
    private int zoom;
    /**
     * Scale factor starting at 1. Ctrl+PgUp and Ctrl+PgDn change it by 0.02, and Ctrl+Home resets
     * it.
     */
    private float shrink = 1f;

    /**
     * Per-tick speeds; on every cycle the control thread adds half of each to the pan offsets.
     */
    private int rotate;
    private int tilt;

    private String description;

    private Thread controlThread;

    private Vector hotspots = new Vector();
    private VcHotspot clickedSpot;

    /**
     * changed asks hasChanged for a new frame, clear asks paint to wipe the background once, and
     * mode asks the control thread to switch renderers.
     */
    private boolean changed = true, clear = false, mode = false;

    /**
     * Last pointer position, kept so the control thread can recheck the cursor when the view moves
     * under a still mouse.
     */
    private int mX, mY, cursor;

    /**
     * Key presses start motion and keyUp stops it. Home resets zoom, or shrink when Ctrl is held.
     * Unhandled keys return false so the event passes on. For example, holding Right with
     * pressedRotate 16 sets rotate to 16, so imageX grows by 8 on each tick.
     */
    public boolean keyDown(Event evt, int key) {
        boolean res = true;

        switch (key) {
        case Event.HOME:
            if (evt.controlDown()) {
                shrink = 1f;
            } else {
                zoom = 0;
            }
            break;
        case Event.PGUP:
            if (evt.controlDown()) {
                shrink += 0.02f;
            } else {
                zoom += 2;
            }
            break;
        case Event.PGDN:
            if (evt.controlDown()) {
                shrink -= 0.02f;
            } else {
                zoom -= 2;
            }
            break;
        case Event.UP:
            // Tilt speed is fixed at 8 in each direction, so imageY moves 4 per tick while the key
            // is held.
            tilt = -8;
            break;
        case Event.DOWN:
            tilt = 8;
            break;
        case Event.LEFT:
            rotate = -pressedRotate;
            break;
        case Event.RIGHT:
            rotate = pressedRotate;
            break;
        default:
            res = false;
        }

        return res;
    }

    /**
     * Releasing a key ends its motion. A or F2 only sets mode; the switch itself happens on the
     * control thread's next cycle. Releasing a turn arrow also raises changed, so the toolbar
     * highlight returns to the stop cell.
     */
    public boolean keyUp(Event evt, int key) {
        boolean res = true;

        switch (key) {
        case 'A':
        case 'a':
        case Event.F2:
            mode = true;
            break;
        case 'H':
        case 'h':
        case Event.F1:
            displayHelp();
            break;
        case Event.UP:
        case Event.DOWN:
            tilt = 0;
            break;
        case Event.LEFT:
        case Event.RIGHT:
            rotate = 0;
            synchronized (sync) {
                changed = true;
            }
            break;
        default:
            res = false;
            break;
        }

        return res;
    }

    /**
     * The control thread is stopped first so its loop no longer calls into the renderer while the
     * renderer stops. The scene image is then flushed and dropped.
     */
    public void stop() {
        if (controlThread != null) {
            controlThread.stop();
            controlThread = null;
        }

        if (panorama != null) {
            panorama.stop();
        }

        if (image != null) {
            image.flush();
            image = null;
        }

        super.stop();
    }

    /**
     * A hotspot under the pointer takes priority over the toolbar, and the toolbar over empty
     * view. Over empty view the cursor shows whether the scene is turning, and the status line
     * shows the scene description. Only that last case returns false.
     */
    public boolean mouseMove(Event evt, int x, int y) {
        VcHotspot spot = getSpot(x, y);
        mX = x;
        mY = y;

        if (spot != null) {
            parent.setFrameCursor(Frame.HAND_CURSOR);
            parent.showStatus(spot.getDesc());
            return true;
        }

        int button = getButton(x, y);

        if (button == NOTHING) {
            if (rotate != 0) {
                parent.setFrameCursor(Frame.E_RESIZE_CURSOR);
            } else {
                parent.setFrameCursor(Frame.MOVE_CURSOR);
            }
            showDescription();
            return false;
        } else
            parent.setFrameCursor(Frame.HAND_CURSOR);

        switch (button) {
        case LEFT_TURN:
            parent.showStatus("Turn to the left");
            break;
        case STOP:
            parent.showStatus("Stop turning");
            break;
        case RIGHT_TURN:
            parent.showStatus("Turn to the right");
            break;
        case HELP:
            parent.showStatus("Display help");
            break;
        case LOGO:
            parent.showStatus(logoDescription);
            break;
        default:
            ;
        }

        return true;
    }

    public int getHorizon() {
        return horizon;
    }

    /**
     * Adds the renderer's mode name in parentheses, so the default text becomes "Virtual Scene ("
     * plus that name plus ")".
     */
    private void showDescription() {
        String desc = description;

        if (panorama != null) {
            desc = desc + " (" + panorama.getModeName() + ")";
        }

        parent.showStatus(desc);
    }

    public Image createImage(int w, int h) {
        return parent.createImage(w, h);
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * Reads and resets the flag under the lock, so each change is reported once. A change raised
     * between two calls is reported by the next call.
     */
    public boolean hasChanged() {
        boolean res;

        synchronized (sync) {
            res = changed;
            changed = false;
        }

        return res;
    }

    public void setRotate(int r) {
        rotate = r;
    }

    /**
     * The clear flag is consumed under the lock, so the background is wiped once after a shrink
     * change or a mode switch. The renderer then paints, and the toolbar is drawn over it.
     * toolbarLocation and buttonSize are set in init only when a toolbar image loads.
     */
    public void paint(Graphics g) {
        synchronized (sync) {
            if (clear) {
                g.setColor(new Color(~parent.getBackground().getRGB()));
                g.setColor(parent.getBackground());
                g.fillRect(0, 0, size().width, size().height);
                clear = false;
            }
        }

        panorama.paint(g);

        // Drawing is confined to the five-button strip. The normal row of the toolbar image is
        // drawn at the top, and the highlighted row sits one button height below it.
        Graphics btn = g.create(toolbarLocation.x, toolbarLocation.y,
                                buttonSize.width * 5, buttonSize.height);

        btn.drawImage(toolbarImage, 0, 0, null);

        // highlight the button matching the current turning state
        if (rotate > 0) { // right
            // The whole toolbar strip is drawn first, then clipped to the one cell that matches
            // the turning state. The image is drawn again one button height higher, so the second
            // row of the toolbar image shows only in that cell. With 20-pixel buttons and a right
            // turn, the clip covers x 40 to 60.
            btn.clipRect(buttonSize.width * 2, 0,
                         buttonSize.width, buttonSize.height);
        } else if (rotate < 0) { // left
            btn.clipRect(0, 0,
                         buttonSize.width, buttonSize.height);
        } else if (rotate == 0) { // stop
            btn.clipRect(buttonSize.width, 0,
                         buttonSize.width, buttonSize.height);
        }

        btn.drawImage(toolbarImage, 0, -buttonSize.height, null);
        btn.dispose();
    }

    /**
     * Releasing over empty view ends drag motion. Turning started from a toolbar button continues,
     * because clickedButton is not NOTHING. A hotspot runs only if the release lands on the same
     * hotspot as the press, so dragging away cancels it.
     */
    public boolean mouseUp(Event evt, int x, int y) {
        if (clickedButton == NOTHING) {
            rotate = tilt = controlY = 0;
        }

        if (clickedSpot != null && getSpot(x, y) == clickedSpot) {
            clickedSpot.execute();
        }

        synchronized (sync) {
            changed = true;
        }
        clickedButton = NOTHING;
        return true;
    }

    /**
     * Swaps between the VcPanorama and VcFlatPanorama renderers while animation is paused. The new
     * renderer is initialised, started and given the current offsets, zoom and shrink before the
     * field points to it; the old one is stopped afterwards. On any failure a message shows for
     * two seconds and the old renderer stays. In either case changed and clear force a full
     * redraw.
     */
    public void panSwitch() {
        parent.pauseAnimation();

        if (panorama != null) {
            try {
                ViPanorama newMode = null;

                if (panorama instanceof VcFlatPanorama) {
                    newMode = (ViPanorama) Class.forName("VcPanorama")
                              .newInstance();
                } else {
                    newMode = (ViPanorama) Class.forName("VcFlatPanorama")
                              .newInstance();
                }

                parent.appletText("Switching to " + newMode.getModeName() +
                                  " ...");
                newMode.init(this);
                newMode.start();
                newMode.setWidthOffset(imageX);
                newMode.setHeightOffset(imageY);
                newMode.setZoom(zoom);
                newMode.setShrink(shrink);

                ViPanorama oldMode = panorama;
                panorama = newMode;

                oldMode.stop();
            } catch (Throwable t) {
                System.err.println(t.getClass().toString() + " - " +
                                   t.getMessage());
                parent.appletText("Unable to switch modes ...");

                try {
                    Thread.sleep(2000);
                } catch (Throwable ignore) {
                }
            }

            synchronized (sync) {
                changed = true;
                clear = true;
            }

            // Asks for a collection so the memory held by the replaced renderer can be reclaimed.
            System.gc();
            showDescription();
        }

        parent.resumeAnimation();
    }

    /**
     * Opens the link in a new window; any exception from the viewer is ignored.
     */
    public void displayURL(URL u) {
        try {
            parent.getViewer().showDocument(u, "_blank");
        } catch (Exception ignore) {
        }
    }

    public boolean getWrap() {
        return wrap;
    }

    /**
     * Resolves the Image parameter against the document base, then blocks on a MediaTracker until
     * loading ends. It returns null if the viewer gives no image or the wait throws. A
     * NullPointerException or a malformed URL becomes an IllegalArgumentException that names the
     * parameter value.
     */
    private final Image loadImage() {
        boolean DEBUG = true;

        Image img = null;
        String name = null;

        try {
            name = parent.getParameter("Image");

            URL url = new URL(parent.getViewer().getDocumentBase(), name);

            if (DEBUG) {
                System.err.println("Parent Doc-base URL: " +
                                   parent.getViewer().getDocumentBase());
                System.err.println("Image URL: " + name);
                System.err.println("Complete URL: " + url.toString());
            }

            img = parent.getViewer().getImage(url);

            if (img == null) {
                return img;
            }

            // The wait blocks init until the image is loaded, so its width is known for the
            // field-of-view calculation.
            MediaTracker mediaTracker = new MediaTracker(parent);
            mediaTracker.addImage(img, 0);

            try {
                mediaTracker.waitForID(0);
            } catch (Exception e) {
                img = null;
            }
        } catch (NullPointerException npe) {
            throw new IllegalArgumentException("null pointer (" + name + ")");
        } catch (MalformedURLException mu) {
            throw new IllegalArgumentException("bad url (" + name + ")");
        }

        return img;
    }

    public int getFieldOfView() {
        return fieldOfView;
    }

    public void displayHelp() {
        displayURL(helpURL);
    }

    /**
     * Start order is renderer, then control thread, then status text and super.start. Any
     * Throwable, including one raised when init has not created a renderer, is rethrown as a
     * RuntimeException carrying the class and message.
     */
    public void start() {
        try {
            panorama.start();
            controlThread = new Thread(this);
            controlThread.start();
            showDescription();
            super.start();
        } catch (Throwable t) {
            throw new RuntimeException(t.getClass().toString() + " - " +
                                       t.getMessage());
        }
    }

    /**
     * The point must lie in the strip's rows and at or right of its left edge. The cell then
     * follows from the x offset divided into button widths. With 20-pixel buttons and the strip at
     * x 0, x 45 falls at or above 40 and below 60, giving RIGHT_TURN. Anything past five widths
     * gives NOTHING.
     */
    private int getButton(int x, int y) {
        int res = NOTHING;

        if ((x >= toolbarLocation.x) && (y >= toolbarLocation.y) &&
                (y < (toolbarLocation.y + buttonSize.height))) {
            x -= toolbarLocation.x;

            if (x < buttonSize.width) {
                res = LEFT_TURN;
            } else if (x < (buttonSize.width * 2)) {
                res = STOP;
            } else if (x < (buttonSize.width * 3)) {
                res = RIGHT_TURN;
            } else if (x < (buttonSize.width * 4)) {
                res = HELP;
            } else if (x < (buttonSize.width * 5)) {
                res = LOGO;
            }
        }

        return res;
    }

    public Image getImage() {
        return image;
    }

    /**
     * Endless loop on the control thread. Each cycle handles a pending mode switch, advances the
     * offsets, and sends each value to the renderer only when it differs from the last one
     * applied, raising changed each time. lastShrink starts at 0, so the first cycle always pushes
     * shrink and sets clear.
     */
    protected void controlMethod() {
        int lastImageX = 0, lastImageY = 0, lastZoom = 0;
        float lastShrink = 0;

        while (true) {
            if (mode) {
                panSwitch();
                mode = false;
            }

            // Integer division truncates toward zero, so a speed of 1 or -1 moves nothing and -3
            // moves by -1. At rotate 16 the view moves 8 per tick, about 160 per second.
            imageX += rotate / 2;

            if (imageX != lastImageX) {
                // The renderer may clamp or wrap the offset; keeping its result makes the next
                // comparison use the applied value.
                imageX = panorama.setWidthOffset(imageX);
                lastImageX = imageX;
                synchronized (sync) {
                    changed = true;
                }
            }

            imageY += tilt / 2;

            if (imageY != lastImageY) {
                imageY = panorama.setHeightOffset(imageY);
                lastImageY = imageY;
                synchronized (sync) {
                    changed = true;
                }
            }

            if (zoom != lastZoom) {
                zoom = panorama.setZoom(zoom);
                lastZoom = zoom;
                synchronized (sync) {
                    changed = true;
                }
            }

            if (shrink != lastShrink) {
                shrink = panorama.setShrink(shrink);
                lastShrink = shrink;
                synchronized (sync) {
                    changed = true;
                    clear = true;
                }
            }

            // After a view change, hotspots may have moved under a still pointer, so the cursor
            // and status are recomputed at the last mouse position.
            if (changed) {
                VcHotspot spot = getSpot(mX, mY);

                if (spot != null) {
                    parent.setFrameCursor(Frame.HAND_CURSOR);
                    parent.showStatus(spot.getDesc());
                } else if (getButton(mX, mY) != NOTHING) {
                    parent.setFrameCursor(Frame.HAND_CURSOR);
                } else if (rotate != 0) {
                    parent.setFrameCursor(Frame.E_RESIZE_CURSOR);
                } else {
                    parent.setFrameCursor(Frame.MOVE_CURSOR);
                }
            }

            // This pause sets the tick rate, about twenty cycles per second.
            try {
                Thread.sleep(50);
            } catch (Exception ie) {
            }
        }
    }

    /**
     * Records the press for later drags. On empty view it remembers the hotspot under the press
     * for mouseUp. On a button it acts at once: the turn buttons set a rotation that lasts after
     * release, and help and logo open their links.
     */
    public boolean mouseDown(Event evt, int x, int y) {
        mouseX = x;
        mouseY = y;
        controlY = y;

        clickedButton = getButton(x, y);

        if (clickedButton == NOTHING) {
            clickedSpot = getSpot(x, y);
        } else {
            switch (clickedButton) {
            case LEFT_TURN:
                rotate = -pressedRotate;
                break;
            case STOP:
                rotate = 0;
                break;
            case RIGHT_TURN:
                rotate = pressedRotate;
                break;
            case HELP:
                displayHelp();
                break;
            case LOGO:
                displayURL(logoURL);
                break;
            default:
                break;
            }

            synchronized (sync) {
                changed = true;
            }
        }

        return true;
    }

    /**
     * Low priority lets event handling and painting run ahead of the control loop.
     */
    public void run() {
        controlThread.setPriority(Thread.MIN_PRIORITY);

        controlMethod();
    }

    /**
     * Reads all settings from the host's parameters and creates the starting renderer. The default
     * field of view is 360 times the component width over the image width; a 400-pixel view of a
     * 2400-pixel image gives 60. A missing image throws a RuntimeException, and class lookup
     * failures become IllegalArgumentException.
     */
    public void init(Animator parent) {
        this.parent = parent;

        try {
            image = loadImage();

            if (image != null) {
                fieldOfView = Math.round((float) (360 * width) /
                                         image.getWidth(null));
                horizon = 0;
                wrap = true;

                String panoramaClass = "VcPanorama";

                Integer value = this.parent.getInteger("FieldOfView");

                if (value != null) {
                    fieldOfView = value.intValue();
                }

                // The toolbar comes from the Toolbar.URL parameter, or else from Toolbar.GIF, and
                // is awaited under tracker ID 1. If that wait throws, the toolbar is dropped. The
                // default location is the bottom-left corner, so a 300-pixel-high frame with
                // 20-pixel buttons places it at y 280.
                toolbarImage = this.parent.getImage("Toolbar.URL");

                if (toolbarImage == null) {
                    toolbarImage = this.parent.getViewer()
                                   .getImage("Toolbar.GIF");
                }

                if (toolbarImage != null) {
                    MediaTracker mt = new MediaTracker(this.parent);

                    mt.addImage(toolbarImage, 1);

                    try {
                        mt.waitForID(1);

                        buttonSize = this.parent.getDimension(
                                         "Toolbar.buttonSize");

                        if (buttonSize == null) {
                            buttonSize = new Dimension(20, 20);
                        }

                        toolbarLocation = this.parent.getPoint(
                                              "Toolbar.location");

                        if (toolbarLocation == null) {
                            toolbarLocation = new Point(0,
                                                        this.parent.size().height -
                                                        buttonSize.height);
                        }

                        // Logo.URL is resolved against a fixed base. A value containing a colon,
                        // such as "a:b", or a missing value becomes "/", and a resolve failure
                        // falls back to the base itself.
                        try {
                            URL u = new URL("http://www.panovendor.example/");
                            String page = this.parent.getParameter("Logo.URL");

                            // only paths relative to the vendor site are accepted
                            if ((page == null) ||
                                    (page.indexOf(':') != -1)) {
                                page = "/";
                            }

                            try {
                                logoURL = new URL(u, page);
                            } catch (Exception ignore) {
                                logoURL = u;
                            }
                        } catch (Exception ignore) {
                            logoURL = null;
                        }

                        logoDescription =
                            this.parent.getParameter("Logo.description");

                        if (logoDescription == null) {
                            logoDescription = "Vistaview Panoramic Virtual Tour Viewer";
                        }
                    } catch (Exception ignore) {
                        toolbarImage = null;
                    }
                }

                // The help link is built the same way, with a default help path and a fixed
                // fallback address. It is null only if even the base cannot be built.
                try {
                    URL u = new URL("http://www.panovendor.example/");
                    String page = this.parent.getParameter("Help.URL");

                    if ((page == null) ||
                            (page.indexOf(':') != -1)) {
                        page = "/help/Java1_3/";
                    }

                    try {
                        helpURL = new URL(u, page);
                    } catch (Exception ignore) {
                        helpURL = new URL("http://www.panovendor.example/help/Java1_3/");
                    }
                } catch (Exception ignore) {
                    helpURL = null;
                }

                value = this.parent.getInteger("Horizon");

                if (value != null) {
                    horizon = value.intValue();
                }

                value = this.parent.getInteger("Rotate");

                if (value != null) {
                    rotate = value.intValue();
                }

                // With no PressedRotate, a still start uses 16, while a start with Rotate 10 turns
                // at 10 when the buttons are pressed.
                value = this.parent.getInteger("PressedRotate");

                if (value != null) {
                    pressedRotate = value.intValue();
                } else if (rotate == 0) {
                    pressedRotate = 16;
                } else {
                    pressedRotate = rotate;
                }

                description = this.parent.getParameter("Description");

                if (description == null) {
                    description = "Virtual Scene";
                }

                Boolean bvalue = this.parent.getBoolean("Non360");

                // Non360 true turns wrapping off.
                if (bvalue != null) {
                    wrap = !bvalue.booleanValue();
                }

                bvalue = this.parent.getBoolean("StartOptimized");

                // StartOptimized selects the flat renderer as the starting mode.
                if ((bvalue != null) && bvalue.booleanValue()) {
                    panoramaClass = "VcFlatPanorama";
                }

                // read Hotspot1, Hotspot2, ... until a type is missing
                try {
                    // Any exception, such as an unknown class name or a bad area string, also ends
                    // the loop silently, keeping the hotspots added so far.
                    for (int i = 1;; i++) {
                        String pre = "Hotspot" + String.valueOf(i);
                        String hClass = this.parent.getParameter(pre +
                                        ".Type");

                        if (hClass == null) {
                            break;
                        }

                        // The Type value names a class that is created by reflection and must be a
                        // VcHotspot.
                        VcHotspot spot = (VcHotspot) Class.forName(hClass)
                                         .newInstance();
                        spot.setExecuteInfo(this.parent);

                        String item = this.parent.getParameter(pre +
                                                               ".Area");
                        spot.setArea(item);

                        item = this.parent.getParameter(pre + ".Description");

                        if (item != null) {
                            spot.setDesc(item);
                        }

                        item = this.parent.getParameter(pre + ".URL");

                        if (item != null) {
                            spot.setURL(item,
                                        this.parent.getParameter(pre +
                                                                 ".Target"));
                        }

                        hotspots.addElement(spot);
                    }
                } catch (Exception ignore) {
                }

                this.parent.setFrameCursor(Frame.MOVE_CURSOR);

                // The renderer is created and bound to this controller here, but start() is what
                // starts it.
                panorama = (ViPanorama) Class.forName(panoramaClass)
                           .newInstance();
                panorama.init(this);
            } else {
                throw new RuntimeException("Image was returned as null");
            }
        } catch (ClassNotFoundException cnfe) {
            throw new IllegalArgumentException(
                "could not find panorama class");
        } catch (IllegalAccessException iae) {
            throw new IllegalArgumentException(
                "could not instantiate panorama class");
        } catch (InstantiationException ie) {
            throw new IllegalArgumentException(
                "could not instantiate panorama class");
        }
    }

    /**
     * Acts only when the press was not on a toolbar button. With Shift, zoom grows by the upward
     * movement since the last event, so moving from y 100 to 90 adds 10. With Ctrl, shrink gains
     * 0.02 per pixel, so the same move adds 0.2. A plain drag sets speeds from the distance to the
     * press point, so 30 pixels right gives rotate 30, which moves the view 15 per tick.
     */
    public boolean mouseDrag(Event evt, int x, int y) {
        if (clickedButton == NOTHING) {
            // shift-drag zooms, control-drag shrinks, plain drag turns and tilts
            if (evt.shiftDown()) {
                zoom += controlY - y;
                mouseX = x;
                tilt = rotate = 0;
            } else if (evt.controlDown()) {
                shrink += (controlY - y) * .02f;
                mouseX = x;
                tilt = rotate = 0;
            } else {
                tilt = y - mouseY;
                rotate = x - mouseX;
            }

            if (rotate > 0) {
                cursor = Frame.E_RESIZE_CURSOR;
            } else if (rotate == 0) {
                cursor = Frame.MOVE_CURSOR;
            } else {
                cursor = Frame.W_RESIZE_CURSOR;
            }

            mX = x;
            mY = y;
            controlY = y;
        }

        return true;
    }

    /**
     * The screen point is mapped into panorama coordinates by the renderer, and every hotspot is
     * tested against it. When hotspots overlap, the last matching one in the list wins.
     */
    private VcHotspot getSpot(int x, int y) {
        VcHotspot res = null;
        Point trans = panorama.translate(x, y);

        for (int i = 0; i < hotspots.size(); i++) {
            VcHotspot tmp = (VcHotspot) hotspots.elementAt(i);

            if (tmp.inside(trans)) {
                res = tmp;
            }
        }

        return res;
    }
}
