import java.awt.Image;
import java.net.URL;

/**
 * What the Animator and the controller ask of the page that hosts the viewer. AppletViewer
 * implements it, with Applet supplying most of the methods.
 */
public interface ViViewer {
    public void showStatus(String msg);

    public String getParameter(String name);

    /**
     * The image at a path relative to the document base.
     */
    public Image getImage(String name);

    public Image getImage(URL url);

    public URL getDocumentBase();

    public void showDocument(URL docu, String frameName);
}
