import java.awt.Point;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * A rectangular area of the panorama picture with a description and a page it opens.
 */
public class VcHotspot {
    private Animator parent;
    private Rectangle area;
    private String desc = "";
    private URL url;
    private String target;

    public void setExecuteInfo(Animator parent) {
        this.parent = parent;
    }

    /**
     * Two corners in panorama picture pixels, "x1,y1,x2,y2" or "(x1, y1, x2, y2)".
     */
    public void setArea(String s) {
        StringTokenizer st = new StringTokenizer(s, "(), ");
        area = new Rectangle(new Point(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken())));
        area.add(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
    }

    public boolean inside(Point p) {
        return area.contains(p);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The URL is resolved against the document base. With no target the page's own frame is used.
     */
    public void setURL(String s, String target) throws MalformedURLException {
        url = new URL(parent.getViewer().getDocumentBase(), s);
        this.target = (target == null) ? "_self" : target;
    }

    public void execute() {
        if (url != null) {
            parent.getViewer().showDocument(url, target);
        }
    }
}
