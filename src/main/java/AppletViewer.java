/*
 * Applet that hosts an Animator canvas: start creates one filling the applet and starts it, stop
 * removes and stops it, and the ViViewer methods supply parameters, images, status and page
 * navigation.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class AppletViewer extends Applet implements ViViewer {
    /**
     * Null between stop and start; the pan methods check for this.
     */
    private Animator jutvision = null;
    private int storedRotate = 0;
    private boolean alreadyStopped = false;

    public synchronized void stop() {
        alreadyStopped = true;
        remove(jutvision);
        jutvision.stop();
        jutvision = null;
    }

    public void showDocument(URL docu, String frameName) {
        AppletContext ac = getAppletContext();
        ac.showDocument(docu, frameName);
    }

    /**
     * Document base with everything from a ? or # removed, so relative image names resolve against
     * the page path alone; e.g. /tour/page.html?x=1 becomes /tour/page.html.
     */
    public URL getDocumentBase() {
        // get the old document base
        URL dbase = super.getDocumentBase();

        // extract the path string
        String path = dbase.getFile();

        // if the path is not null, remove any query string and anchor
        if (path != null) {
            StringTokenizer st = new StringTokenizer( path, "?#" );
            path = st.nextToken();
        }

        // create a new document base url
        try {
            return new URL( dbase.getProtocol(), dbase.getHost(), dbase.getPort(), path );
        }
        catch ( MalformedURLException mue ) {
            throw new IllegalArgumentException( "improper url form ("  + dbase.toString() + ")" );
        }
    }

    /**
     * Restores the rotation saved by stopPan; both methods do nothing while no controller exists.
     */
    public void startPan() {
        if (jutvision != null && jutvision.getPan() != null) {
            jutvision.getPan().setRotate(storedRotate);
        }
    }

    /**
     * Saves the controller's rotation and sets it to 0, halting it until startPan.
     */
    public void stopPan() {
        if (jutvision != null && jutvision.getPan() != null) {
            storedRotate = jutvision.getPan().getRotate();
            jutvision.getPan().setRotate(0);
        }
    }

    public synchronized void start() {
        alreadyStopped = false;
        // With no layout manager the canvas is placed at the applet's full size before its start
        // reads that size for its buffer.
        setLayout(null);
        jutvision = new Animator(this);
        jutvision.reshape(0, 0, size().width, size().height);
        add(jutvision);
        jutvision.start();
    }

    public String getAppletInfo() {
        return "Panoview Panoramic Virtual Tour Viewer 1.34A - (C) 1999-2000 Sample Media Co.  All Rights Reserved.";
    }

    /**
     * Relative names resolve against the trimmed document base.
     */
    public Image getImage (String url) {
        return getImage(getDocumentBase(), url);
    }
}
