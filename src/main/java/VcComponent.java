import java.awt.Dimension;
import java.awt.Event;
import java.awt.Point;

/**
 * A light-weight area inside the Animator canvas. It holds its bounds, has start and stop
 * lifecycle calls, and hands the old-style AWT events that the canvas passes on to the handler
 * methods, which subclasses override.
 */
public class VcComponent {
    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public void reshape(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Dimension size() {
        return new Dimension(width, height);
    }

    public Point location() {
        return new Point(x, y);
    }

    public void start() {
    }

    public void stop() {
    }

    /**
     * Dispatches the event to its handler as java.awt.Component.handleEvent does, and returns
     * whether the handler took it. Other events are left unhandled.
     */
    public boolean deliverEvent(Event e) {
        switch (e.id) {
        case Event.KEY_PRESS:
        case Event.KEY_ACTION:
            return keyDown(e, e.key);
        case Event.KEY_RELEASE:
        case Event.KEY_ACTION_RELEASE:
            return keyUp(e, e.key);
        case Event.MOUSE_DOWN:
            return mouseDown(e, e.x, e.y);
        case Event.MOUSE_UP:
            return mouseUp(e, e.x, e.y);
        case Event.MOUSE_DRAG:
            return mouseDrag(e, e.x, e.y);
        case Event.MOUSE_MOVE:
            return mouseMove(e, e.x, e.y);
        default:
            return false;
        }
    }

    public boolean keyDown(Event evt, int key) {
        return false;
    }

    public boolean keyUp(Event evt, int key) {
        return false;
    }

    public boolean mouseDown(Event evt, int x, int y) {
        return false;
    }

    public boolean mouseUp(Event evt, int x, int y) {
        return false;
    }

    public boolean mouseDrag(Event evt, int x, int y) {
        return false;
    }

    public boolean mouseMove(Event evt, int x, int y) {
        return false;
    }
}
