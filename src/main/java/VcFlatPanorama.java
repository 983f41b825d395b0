/*
 * Shows a panorama image without projection: the visible window is a direct offset into the image,
 * wrapped or clamped horizontally and clamped vertically around the image's centre. init reads the
 * image, horizon, wrap flag and view size from the controller, works out the vertical limits, and
 * widens the image by one view width so a window crossing the right edge needs one drawImage. Zoom
 * and shrink are fixed.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

class VcFlatPanorama implements ViPanorama {
    private VcPanoramaController pan;
    private Image image;
    private int width;
    private int height;
    private int vw;
    private int vh;
    private int vox;         // view x offset
    private int voy;         // view y offset
    private int maxYView;    // highest view y
    private int minYView;    // lowest view y
    private int horizon;
    private boolean wrap = true;

    public void stop() {
        image.flush();
        image = null;
    }

    public int setZoom(int zoom) {
        return 0;
    }

    /**
     * Vertical offsets are relative to the centred range, so minYView converts back to image rows;
     * e.g. minYView -50 and voy 0 put image row 50 at the top.
     */
    public void paint(Graphics g) {
        g.drawImage(image, -vox, minYView - voy, null);
    }

    /**
     * Clamps the offset into minYView..maxYView.
     */
    public int setHeightOffset(int offset) {
        if (offset <= minYView)
            offset = minYView;
        else if (offset >= maxYView)
            offset = maxYView;
        voy = offset;
        return voy;
    }

    public float setShrink(float f) {
        return 1.0F;
    }

    /**
     * Maps a view point to image coordinates: x wraps at the image width, y adds half the vertical
     * slack and wraps at the height; e.g. width 1000, vox 950, newX 100 gives x 50.
     */
    public Point translate(int newX, int newY) {
        int translX = (vox + newX) % width;
        if (translX < 0) {
            translX += width;
        }
        int translY = height - vh - 1;
        if (translY < 0) {
            translY = 0;
        }
        translY = (voy + Math.round((float) translY / 2F) + newY) % height;
        if (translY < 0) {
            translY += height;
        }
        return new Point(translX, translY);
    }

    public String getModeName() {
        return "optimal speed mode";
    }

    /**
     * With wrap off the offset is clamped to 0..width-vw; with wrap on it is reduced modulo width,
     * e.g. -100 with width 1000 becomes 900.
     */
    public int setWidthOffset(int offset) {
        if (!wrap) {
            if (offset > width - vw) {
                offset = width - vw;
            } else if (offset < 0) {
                offset = 0;
            }
        } else {
            offset = offset % width;
            if (offset < 0) {
                offset += width;
            }
        }
        vox = offset;
        return vox;
    }

    public void start() {
    }


    /**
     * Draws a second copy right after the first, so the result is sw + vw wide; e.g. a 1000-wide
     * image with a 400-wide view becomes 1400 wide.
     */
    private Image resizeImage(Image img) {
        int sw = img.getWidth(null);
        int sh = img.getHeight(null);
        int dw = sw + vw;
        int dh = sh;
        Image limg = pan.createImage(dw, dh);
        Graphics g = limg.getGraphics();
        g.drawImage(img, 0, 0, null);
        g.drawImage(img, sw, 0, null);
        g.dispose();
        g = null;

        return limg;
    }


    public void init(VcPanoramaController cont) {
        pan = cont;
        image = pan.getImage();
        width = image.getWidth(null);
        height = image.getHeight(null);
        horizon = pan.getHorizon();
        wrap = pan.getWrap();

        vw = pan.size().width;
        vh = pan.size().height;

        // Vertical slack, e.g. image height 500 and view 300 give 199, so minYView is -100 and
        // maxYView 99.
        int yRange = height - vh - 1;
        if (yRange < 0)
            yRange = 0;

        minYView = -Math.round(yRange / 2F);

        maxYView = minYView + yRange;

        // The horizon is taken as an offset in this centred range and clamped.
        setHeightOffset(horizon);

        // width keeps the unwidened size, so horizontal offsets wrap at the seam while the copy
        // supplies the pixels past it.
        image = resizeImage(image);
    }


    public VcFlatPanorama() {
    }
}
