import java.awt.Graphics;
import java.awt.Point;

/**
 * A display mode of the panorama. The controller creates one by class name, calls init and
 * start, and then drives it through the setters, each of which returns the value it accepted.
 */
public interface ViPanorama {
    public void init(VcPanoramaController cont);

    public void start();

    public void stop();

    public void paint(Graphics g);

    public int setWidthOffset(int xOffset);

    public int setHeightOffset(int yOffset);

    public int setZoom(int zoom);

    public float setShrink(float f);

    /**
     * Converts a point of the view into a pixel of the panorama picture.
     */
    public Point translate(int x, int y);

    public String getModeName();
}
