/*
 * Drives the viewer applet end to end inside a real AWT Frame, with the test class itself acting
 * as both applet stub and applet context. Each test fills the parameter table, starts the applet
 * through startViewer and waits on the animator's private panoramaReady flag. It then sends
 * old-style Events straight to the Animator's handleEvent. Results are read from the recorded
 * status and document lists, from private fields read by reflection, and from pixels of the
 * off-screen image. Both lists are synchronized because applet threads append to them while the
 * test thread polls; tearDown stops the applet only while it still holds its Animator, then
 * disposes of the frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plays the applet host: gives the parameters and a document base holding a generated panorama
 * and toolbar, records showStatus and showDocument, and shows the applet in a Frame (run under
 * Xvfb where there is no screen).
 */
public class ViewerTest implements AppletStub, AppletContext {
    /**
     * Plain white and black, so a painted pixel masked with 0xFFFFFF shows which row of the
     * toolbar picture was copied there.
     */
    private static final int TOOLBAR_TOP = 0xFFFFFF;
    private static final int TOOLBAR_HIGHLIGHT = 0x000000;

    /**
     * A fresh folder for each test that JUnit deletes afterwards, so pictures written in setUp
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * getParameter reads this table at call time, so a key put here before a lookup is seen by it,
     * even after the applet or Animator was built.
     */
    private final Properties params = new Properties();
    /**
     * lastStatus locks this list itself, so its size check and get see the same contents while
     * applet threads add to it.
     */
    private final List<String> status = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each entry is the URL and the target joined by one space, which is the form the tests
     * compare against.
     */
    private final List<String> documents = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Kept so a test can compare a canvas pixel with the exact source pixel.
     */
    private BufferedImage picture;
    private URL page;
    private Frame frame;
    private AppletViewer applet;

    @Before
    public void setUp() throws Exception {
        // Red follows x and green follows y, so each pixel tells where it came from; blue is fixed.
        picture = new BufferedImage(1600, 600, BufferedImage.TYPE_INT_RGB);
        // Example: pixel (0, 0) gets red 0 and green 0, and pixel (1599, 599) gets red 255 and
        // green 255. Blue is 0x80 everywhere, so a painted pixel whose low byte is 0x80 came from
        // the panorama.
        for (int y = 0; y < 600; y++)
            for (int x = 0; x < 1600; x++)
                picture.setRGB(x, y, (x * 255 / 1599) << 16 | (y * 255 / 599) << 8 | 0x80);
        // The name matches the Image parameter set at the end of setUp.
        ImageIO.write(picture, "png", folder.newFile("panorama.png"));
        // The toolbar picture for 30x30 buttons: the top row plain, the bottom row highlighted.
        BufferedImage toolbar = new BufferedImage(150, 60, BufferedImage.TYPE_INT_RGB);
        // Five 30-pixel cells across, with rows 0 to 29 white and rows 30 to 59 black.
        for (int y = 0; y < 60; y++)
            for (int x = 0; x < 150; x++)
                toolbar.setRGB(x, y, y < 30 ? TOOLBAR_TOP : TOOLBAR_HIGHLIGHT);
        // The toolbar test's pixel checks pass only if the viewer finds this file beside the
        // panorama in the document base.
        ImageIO.write(toolbar, "gif", folder.newFile("Toolbar.GIF"));
        // The query and anchor are there so the first test can check that the applet strips them
        // from its document base.
        page = new URL(folder.getRoot().toURI().toURL(), "tour.html?room=1#top");
        params.put("Image", "panorama.png");
    }

    @After
    public void tearDown() {
        // After stop the applet holds no components, so this skips a second stop for a test that
        // already left the page.
        if (applet != null && applet.getComponentCount() > 0)
            applet.stop();
        if (frame != null)
            frame.dispose();
    }

    // the host's part

    public boolean isActive() { return true; }
    /**
     * Both bases return the raw page URL, query and anchor included.
     */
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() { return page; }
    public String getParameter(String name) { return params.getProperty(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }
    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * Toolkit.createImage loads lazily, so the image it returns may not be complete yet.
     */
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    /**
     * The one-argument form is recorded with "_self", the same default VcHotspot uses when no
     * target is given.
     */
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target) { documents.add(url + " " + target); }
    public void showStatus(String msg) { status.add(msg); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }

    /**
     * The stub is set before init so parameters can be read. The null layout keeps the applet at
     * exactly 400x300, which the tests' numbers rely on. The frame is shown before init runs.
     */
    private Animator startViewer() throws Exception {
        applet = new AppletViewer();
        applet.setStub(this);
        frame = new Frame();
        frame.setLayout(null);
        frame.add(applet);
        frame.setSize(500, 400);
        applet.setBounds(0, 0, 400, 300);
        frame.setVisible(true);
        applet.init();
        applet.start();
        return animator();
    }

    /**
     * After stop the applet has no components, so this throws until start runs again.
     */
    private Animator animator() {
        return (Animator) applet.getComponent(0);
    }

    /**
     * Polls the flag rather than a status message, since the status text differs by mode and
     * description.
     */
    private VcPanoramaController ready(final Animator animator) throws Exception {
        waitFor("panorama ready", () -> (Boolean) field(animator, "panoramaReady"));
        return animator.getPan();
    }

    private String lastStatus() {
        synchronized (status) {
            return status.isEmpty() ? null : status.get(status.size() - 1);
        }
    }

    /**
     * The timeout message is built once, so it reports the last status at the time of the call,
     * not at the time of the timeout.
     */
    private void waitForStatus(final String text) throws Exception {
        waitFor("status " + text + ", last " + lastStatus(), () -> text.equals(lastStatus()));
    }

    /**
     * Checks every 20 ms for up to 15 seconds. A condition that throws ends the wait with that
     * exception, and one that is true at once returns without sleeping.
     */
    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * getDeclaredField looks only in the object's own class, so a field declared in a superclass
     * is not found.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int intField(Object o, String name) throws Exception {
        return ((Number) field(o, name)).intValue();
    }

    /**
     * The event carries timestamp 0 and targets the Animator. The return value is whether
     * handleEvent reported it handled.
     */
    private static boolean send(Animator a, int id, int x, int y, int key, int modifiers) {
        return a.handleEvent(new Event(a, 0, id, x, y, key, modifiers));
    }

    /** The colour painted at (x, y) of the canvas, without alpha. */
    private static int painted(Animator a, int x, int y) throws Exception {
        // Reads the back buffer rather than the screen, so the value is the last paint into it.
        return ((BufferedImage) field(a, "offScreenImage")).getRGB(x, y) & 0xFFFFFF;
    }

    // one test a job

    @Test
    public void showsPanoramaInTruePanoramicMode() throws Exception {
        Animator a = startViewer();
        VcPanoramaController pan = ready(a);
        waitForStatus("Virtual Scene (true panoramic mode)");
        assertTrue(status.contains("Loading viewer. This may take a moment..."));
        // the page's query and anchor are stripped before the picture is resolved against it
        assertEquals(new URL(folder.getRoot().toURI().toURL(), "tour.html"), applet.getDocumentBase());
        // 400 pixels of a 1600-pixel picture are 90 degrees
        assertEquals(90, pan.getFieldOfView());
        // A blue of 0x80 at the canvas centre means a panorama pixel was drawn there.
        waitFor("picture painted", () -> (painted(a, 200, 150) & 0xFF) == 0x80);
    }

    @Test
    public void readsViewParameters() throws Exception {
        params.put("Description", "Hall");
        params.put("BackgroundColor", "#102030");
        params.put("FieldOfView", "60");
        params.put("Horizon", "20");
        VcPanoramaController pan = ready(startViewer());
        waitForStatus("Hall (true panoramic mode)");
        // "#102030" is read as three hex pairs for red, green and blue.
        assertEquals(new Color(0x10, 0x20, 0x30), animator().getBackground());
        assertEquals(60, pan.getFieldOfView());
        assertEquals(20, pan.getHorizon());
    }

    @Test
    public void startsInOptimalSpeedMode() throws Exception {
        params.put("StartOptimized", "true");
        Animator a = startViewer();
        ready(a);
        waitForStatus("Virtual Scene (optimal speed mode)");
        // flat: the canvas shows the picture's middle rows unwarped
        waitFor("flat picture painted", () -> painted(a, 10, 10) == (picture.getRGB(10, 160) & 0xFFFFFF));
    }

    @Test
    public void switchesModeKeepingPositionAndZoom() throws Exception {
        Animator a = startViewer();
        VcPanoramaController pan = ready(a);
        // A 40-pixel drag to the right starts the turn, and the wait makes sure imageX has moved
        // past 100 before the mode switch.
        send(a, Event.MOUSE_DOWN, 200, 150, 0, 0);
        send(a, Event.MOUSE_DRAG, 240, 150, 0, 0);
        waitFor("turned", () -> intField(pan, "imageX") > 100);
        send(a, Event.MOUSE_UP, 240, 150, 0, 0);
        // One PGUP gives zoom 2 in the keys test, so two presses are expected to reach 4.
        send(a, Event.KEY_ACTION, 0, 0, Event.PGUP, 0);
        send(a, Event.KEY_ACTION, 0, 0, Event.PGUP, 0);
        waitFor("zoomed", () -> intField(field(pan, "panorama"), "zoom") == 4);
        int x = intField(pan, "imageX");

        // The switch happens on key release, and handleEvent reports the key as handled.
        assertTrue(send(a, Event.KEY_RELEASE, 0, 0, 'a', 0));
        waitForStatus("Virtual Scene (optimal speed mode)");
        assertTrue(status.contains("Switching to optimal speed mode ..."));
        // The flat mode's vox takes over the imageX the panoramic mode had.
        assertEquals(x, intField(field(pan, "panorama"), "vox"));

        // F2 switches back, and the new panoramic mode must get the same offset and zoom 4.
        send(a, Event.KEY_ACTION_RELEASE, 0, 0, Event.F2, 0);
        waitForStatus("Virtual Scene (true panoramic mode)");
        Object panorama = field(pan, "panorama");
        assertEquals(x, intField(panorama, "xOffset"));
        assertEquals(4, intField(panorama, "zoom"));
    }

    @Test
    public void mouseTurnsZoomsAndShrinks() throws Exception {
        Animator a = startViewer();
        VcPanoramaController pan = ready(a);
        send(a, Event.MOUSE_DOWN, 200, 150, 0, 0);
        send(a, Event.MOUSE_DRAG, 230, 140, 0, 0);
        // Rotate is the horizontal distance from the press point, 230 - 200 = 30, and tilt is the
        // vertical one, 140 - 150 = -10. Release resets both to 0.
        assertEquals(30, pan.getRotate());
        assertEquals(-10, intField(pan, "tilt"));
        waitFor("turned", () -> intField(pan, "imageX") > 0);
        send(a, Event.MOUSE_UP, 230, 140, 0, 0);
        assertEquals(0, pan.getRotate());
        assertEquals(0, intField(pan, "tilt"));

        send(a, Event.MOUSE_DOWN, 200, 150, 0, 0);
        // Zoom and shrink follow the distance from the previous drag point. The shift drag up 10
        // gives zoom 10, and the ctrl drag down 10 gives 1 - 10 * 0.02 = 0.8.
        send(a, Event.MOUSE_DRAG, 200, 140, 0, Event.SHIFT_MASK);
        send(a, Event.MOUSE_DRAG, 200, 150, 0, Event.CTRL_MASK);
        send(a, Event.MOUSE_UP, 200, 150, 0, 0);
        waitFor("zoomed and shrunk", () -> intField(field(pan, "panorama"), "zoom") == 10
                && (Float) field(field(pan, "panorama"), "shrinkage") == 1f - 10 * .02f);
    }

    @Test
    public void keysTurnTiltZoomAndShrink() throws Exception {
        Animator a = startViewer();
        VcPanoramaController pan = ready(a);
        // An arrow key held down sets a speed of 16 to the side or -8 upward, and releasing it
        // resets that speed to 0.
        send(a, Event.KEY_ACTION, 0, 0, Event.RIGHT, 0);
        assertEquals(16, pan.getRotate());
        send(a, Event.KEY_ACTION_RELEASE, 0, 0, Event.RIGHT, 0);
        assertEquals(0, pan.getRotate());
        send(a, Event.KEY_ACTION, 0, 0, Event.UP, 0);
        assertEquals(-8, intField(pan, "tilt"));
        send(a, Event.KEY_ACTION_RELEASE, 0, 0, Event.UP, 0);
        assertEquals(0, intField(pan, "tilt"));

        send(a, Event.KEY_ACTION, 0, 0, Event.PGUP, 0);
        // One PGUP adds 2 to zoom, and ctrl PGDN takes 0.02 off shrink. HOME resets zoom, and ctrl
        // HOME resets shrink.
        send(a, Event.KEY_ACTION, 0, 0, Event.PGDN, Event.CTRL_MASK);
        waitFor("zoom 2, shrink 0.98", () -> intField(pan, "zoom") == 2 && (Float) field(pan, "shrink") == 0.98f);
        send(a, Event.KEY_ACTION, 0, 0, Event.HOME, 0);
        send(a, Event.KEY_ACTION, 0, 0, Event.HOME, Event.CTRL_MASK);
        assertEquals(0, intField(pan, "zoom"));
        assertEquals(1f, (Float) field(pan, "shrink"), 0f);
    }

    @Test
    public void toolbarShowsButtonsAndHighlightsTheTurningState() throws Exception {
        // With 30x30 buttons on a 300-high canvas, the toolbar fills rows 270 to 299. Its cells
        // are 0-29 turn left, 30-59 stop, 60-89 turn right, and the fifth, 120-149, the logo.
        params.put("Toolbar.buttonSize", "(30, 30)");
        params.put("Logo.description", "Our logo");
        Animator a = startViewer();
        VcPanoramaController pan = ready(a);
        // the toolbar sits bottom-left: y 270 to 299; not turning, the stop cell (x 30-59) is lit
        waitFor("stop lit", () -> painted(a, 45, 270) == TOOLBAR_HIGHLIGHT && painted(a, 45, 299) == TOOLBAR_HIGHLIGHT);
        assertEquals(TOOLBAR_TOP, painted(a, 15, 285));
        assertEquals(TOOLBAR_TOP, painted(a, 75, 285));

        // Hovering over a button sets its description as status and counts as handled.
        assertTrue(send(a, Event.MOUSE_MOVE, 10, 285, 0, 0));
        assertEquals("Turn to the left", lastStatus());
        send(a, Event.MOUSE_MOVE, 130, 285, 0, 0);
        assertEquals("Our logo", lastStatus());

        // A click on the right-turn cell sets speed 16, and the highlight moves from the stop cell
        // to that cell.
        send(a, Event.MOUSE_DOWN, 75, 285, 0, 0);
        send(a, Event.MOUSE_UP, 75, 285, 0, 0);
        assertEquals(16, pan.getRotate());
        waitFor("right turn lit", () -> painted(a, 75, 270) == TOOLBAR_HIGHLIGHT && painted(a, 75, 299) == TOOLBAR_HIGHLIGHT
                && painted(a, 45, 285) == TOOLBAR_TOP);
    }

    @Test
    public void opensHelpAndLogoPages() throws Exception {
        params.put("Help.URL", "/help/tour/");
        params.put("Logo.URL", "http://elsewhere.example/");
        Animator a = startViewer();
        ready(a);
        // Releasing 'h' opens the help page.
        send(a, Event.KEY_RELEASE, 0, 0, 'h', 0);
        // the logo button of 20x20 buttons at the bottom-left
        send(a, Event.MOUSE_DOWN, 90, 290, 0, 0);
        // The expected list is in click order, help first and then the logo, each opening in
        // _blank.
        send(a, Event.MOUSE_UP, 90, 290, 0, 0);
        assertEquals(List.of("http://www.panovendor.example/help/tour/ _blank",
                             "http://www.panovendor.example/ _blank"), documents);
    }

    @Test
    public void rotatesFromTheStart() throws Exception {
        // The arrow keys take the Rotate speed of 6 instead of the default 16.
        params.put("Rotate", "6");
        Animator a = startViewer();
        VcPanoramaController pan = ready(a);
        assertEquals(6, pan.getRotate());
        waitFor("turning", () -> intField(pan, "imageX") > 30);
        // the buttons and arrows turn at the same speed
        send(a, Event.KEY_ACTION, 0, 0, Event.LEFT, 0);
        assertEquals(-6, pan.getRotate());
    }

    @Test
    public void pageScriptStopsAndResumesPanning() throws Exception {
        params.put("Rotate", "6");
        VcPanoramaController pan = ready(startViewer());
        // stopPan zeroes the speed, and startPan restores the configured Rotate value.
        applet.stopPan();
        assertEquals(0, pan.getRotate());
        applet.startPan();
        assertEquals(6, pan.getRotate());
    }

    @Test
    public void hotspotShowsDescriptionAndOpensItsPage() throws Exception {
        // flat mode maps canvas (x, y) to picture (x, y + 150)
        params.put("StartOptimized", "true");
        // In flat mode, canvas (100, 50) is picture (100, 200), which lies inside the area
        // spanning x 50 to 250 and y 150 to 350.
        params.put("Hotspot1.Type", "VcHotspot");
        params.put("Hotspot1.Area", "(50, 150, 250, 350)");
        params.put("Hotspot1.Description", "Door");
        params.put("Hotspot1.URL", "room2.html");
        params.put("Hotspot1.Target", "main");
        Animator a = startViewer();
        ready(a);
        // Over a hotspot the status shows its description and the frame gets the hand cursor.
        assertTrue(send(a, Event.MOUSE_MOVE, 100, 50, 0, 0));
        assertEquals("Door", lastStatus());
        assertEquals(Frame.HAND_CURSOR, a.getFrameCursor());

        // A release at canvas (300, 250), picture (300, 400), falls outside the area, so nothing
        // opens. Only a press and release both inside open the page.
        send(a, Event.MOUSE_DOWN, 100, 50, 0, 0);
        send(a, Event.MOUSE_UP, 300, 250, 0, 0);
        assertTrue(documents.isEmpty());
        send(a, Event.MOUSE_DOWN, 100, 50, 0, 0);
        send(a, Event.MOUSE_UP, 100, 50, 0, 0);
        // The relative URL resolves against the stripped document base and keeps the given target.
        assertEquals(List.of(new URL(folder.getRoot().toURI().toURL(), "room2.html") + " main"), documents);
    }

    @Test
    public void leavingFreesThePanoramaAndReturningBuildsAFreshOne() throws Exception {
        Animator a = startViewer();
        VcPanoramaController pan = ready(a);
        // Read before stop, because stop removes the Animator from the applet.
        Thread thread = (Thread) field(a, "animationThread");
        applet.stop();
        assertEquals(0, applet.getComponentCount());
        assertFalse(thread.isAlive());
        assertNull(pan.getImage());

        // Cleared so waitForStatus cannot match the message from the first start.
        status.clear();
        applet.start();
        // A restart builds a new controller rather than reusing the old one.
        assertNotSame(pan, ready(animator()));
        waitForStatus("Virtual Scene (true panoramic mode)");
    }

    @Test
    public void missingImageLeavesAnErrorOnTheCanvas() throws Exception {
        // A picture that cannot be loaded ends in an error status instead of a ready panorama.
        params.put("Image", "missing.png");
        startViewer();
        waitForStatus("Unable to load or display panorama. Please click your browser's refresh/reload button to display tour.");
    }

    @Test
    public void namesTheViewer() {
        assertTrue(new AppletViewer().getAppletInfo().startsWith("Panoview Panoramic Virtual Tour Viewer 1.34A - (C) 1999-2000"));
    }

    // the rules the jobs rest on

    @Test
    public void hotspotListEndsAtFirstMissingNumber() throws Exception {
        // Hotspots are read from 1 upward and stop at the first missing number, so Hotspot3 is
        // never read.
        params.put("StartOptimized", "true");
        params.put("Hotspot1.Type", "VcHotspot");
        params.put("Hotspot1.Area", "0,150,100,250");
        params.put("Hotspot3.Type", "VcHotspot");
        params.put("Hotspot3.Area", "200,150,300,250");
        params.put("Hotspot3.Description", "Never read");
        Animator a = startViewer();
        ready(a);
        // Hotspot 1 has no description, so hovering over it sets the empty default status.
        assertTrue(send(a, Event.MOUSE_MOVE, 50, 50, 0, 0));
        assertEquals("", lastStatus());
        // Where Hotspot3 would be, the move is unhandled and the status stays at the mode message.
        assertFalse(send(a, Event.MOUSE_MOVE, 250, 50, 0, 0));
        assertEquals("Virtual Scene (optimal speed mode)", lastStatus());
    }

    @Test
    public void turningWrapsUnlessNon360() throws Exception {
        Animator a = startViewer();
        VcPanoramaController pan = ready(a);
        // A drag to the left from imageX 0 wraps round to the far end of the 1600-pixel picture.
        send(a, Event.MOUSE_DOWN, 200, 150, 0, 0);
        send(a, Event.MOUSE_DRAG, 160, 150, 0, 0);
        waitFor("wrapped past the left edge", () -> intField(pan, "imageX") > 1000);
        // The applet is stopped so the restart reads Non360 and builds a bounded panorama.
        applet.stop();

        params.put("Non360", "true");
        applet.start();
        a = animator();
        VcPanoramaController bounded = ready(a);
        // 70 pixels a tick: a wrapping view would pass 1200 without stopping on it
        send(a, Event.MOUSE_DOWN, 200, 150, 0, 0);
        send(a, Event.MOUSE_DRAG, 340, 150, 0, 0);
        // stops where the 90-degree view meets the right edge: 1600 - 400
        waitFor("stopped at the right edge", () -> intField(bounded, "imageX") == 1200);
        // The pause checks that the turn stays stopped at the edge instead of only passing it.
        Thread.sleep(200);
        assertEquals(1200, intField(bounded, "imageX"));
        // Turning left stops at 0 instead of wrapping.
        send(a, Event.MOUSE_DRAG, 60, 150, 0, 0);
        waitFor("stopped at the left edge", () -> intField(bounded, "imageX") == 0);
        Thread.sleep(200);
        assertEquals(0, intField(bounded, "imageX"));
    }

    @Test
    public void zoomAndShrinkStayInLimits() throws Exception {
        Animator a = startViewer();
        VcPanoramaController pan = ready(a);
        // Ctrl PGUP would take shrink above 1, so it is held at 1.
        send(a, Event.KEY_ACTION, 0, 0, Event.PGUP, Event.CTRL_MASK);
        waitFor("shrink capped at 1", () -> (Float) field(pan, "shrink") == 1f);
        send(a, Event.MOUSE_DOWN, 200, 150, 0, 0);
        // zoom must stay below a third of the 300-pixel height, so 100 keeps the old zoom
        send(a, Event.MOUSE_DRAG, 200, 50, 0, Event.SHIFT_MASK);
        // Zoom must stay below 300 / 3 = 100, so a zoom of 100 leaves the old zoom of 0 in place.
        waitFor("zoom kept", () -> intField(pan, "zoom") == 0);
        // A ctrl drag 40 pixels down from y 50 gives 1 - 40 * 0.02 = 0.2.
        send(a, Event.MOUSE_DRAG, 200, 90, 0, Event.CTRL_MASK);
        waitFor("shrunk", () -> (Float) field(field(pan, "panorama"), "shrinkage") == 1f - 40 * .02f);
        // a shrink of zero or less keeps the last one
        send(a, Event.MOUSE_DRAG, 200, 140, 0, Event.CTRL_MASK);
        // Another 50 pixels would give 1 - 50 * 0.02 = 0, which is not above zero, so 0.2 stays.
        waitFor("shrink kept", () -> (Float) field(pan, "shrink") == 1f - 40 * .02f);
    }

    @Test
    public void parsesColourPointAndDimensionParameters() {
        // The Animator is never started here, because parsing only needs the stub's parameters.
        applet = new AppletViewer();
        applet.setStub(this);
        Animator a = new Animator(applet);
        // These expectations pin the parsers' exact results, malformed input included: a colour
        // needs a leading '#', a point takes either form, a single number is neither a point nor a
        // dimension, and a colour string is not an integer.
        params.put("c1", "#FF8000");
        params.put("c2", "FF8000");
        params.put("c3", "#GG2000");
        params.put("p1", "(3, 4)");
        params.put("p2", "3 4");
        params.put("p3", "5");
        assertEquals(new Color(255, 128, 0), a.getColor("c1"));
        assertNull(a.getColor("c2"));
        assertEquals(new Color(0, 32, 0), a.getColor("c3"));
        assertNull(a.getColor("none"));
        assertEquals(new Point(3, 4), a.getPoint("p1"));
        assertEquals(new Point(3, 4), a.getPoint("p2"));
        assertNull(a.getPoint("p3"));
        assertNull(a.getDimension("p3"));
        assertNull(a.getInteger("c1"));
    }
}
