/*
 * Renders a view of a panoramic image by remapping its pixels through a precomputed table, with
 * panning, zoom, shrink and mapping of clicks back to the source. init reads the source image from
 * the controller, widens each pixel row with a repeated strip, and builds a table that gives the
 * source pixel for each cell of a displayWidth by imageHeight grid. paint fills the display buffer
 * through that table at the current offsets, optionally crops it for zoom, and draws it scaled by
 * the shrink factor. The setters clamp and store the state that paint and translate read; both
 * need init to have run, and stop drops the buffers they use.
 */
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
  This class performs the actual translation from spherical to
  cylindrical coordinates and renders the translated image.
**/
public class VcPanorama
implements ViPanorama
{
  private Image image;
  /**
   * Source pixels in rows of imageWidth: each row is the original row followed by a repeat of its
   * first effectiveDisplayWidth pixels, and is indexed by a table entry plus xOffset.
   */
  private int imagePixels[];
  private int imageWidth;
  private int imageHeight;
  private int xOffset;
  private int yOffset;
  private int zoom;
  /**
   * Vertical crop shift, within plus or minus zoom, that carries panning past the
   * minYView..maxYView range.
   */
  private int zoomOffset;
  private int fieldOfView=90;
  private int horizon;
  private float shrinkage=1.0f;
  /**
   * Source pixels covered by the field of view, fieldOfView/360 of the panorama width; also the
   * width of the repeated strip.
   */
  private int effectiveDisplayWidth;
  private boolean wrap=true;
  private int originalWidth;
  private int originalHeight;

  private int displayWidth;
  private int displayHeight;
  private Image displayImage;
  private MemoryImageSource displaySource;
  private int displayPixels[];
  /**
   * For each cell of a displayWidth by imageHeight grid, an imagePixels index before xOffset is
   * added; warpImage reads a displayHeight-row window of it.
   */
  private int lookupTable[];
  private FilteredImageSource zoomedImage;
  private int minYView;
  private int maxYView;

  private Toolkit cachedKit=Toolkit.getDefaultToolkit();

  /**
    Stop the translation process and free up any memory.
  **/
  public void stop()
  {
    imagePixels=null;
    displayPixels=null;
    lookupTable=null;
    image=null;
    if(displayImage!=null)
    {
      displayImage.flush();
      displayImage=null;
    }
    displaySource=null;
    zoomedImage=null;
  }

  public int setZoom(int zoom)
  {
    // Out-of-range values keep the previous zoom, and the returned value shows what was kept; at
    // zoom 0 the crop source is dropped so paint draws the whole frame.
    if(zoom>=0 && zoom<displayHeight/3)
    {
      this.zoom=zoom;
    }

    if(this.zoom>0)
    {
      buildZoomedImage();
    }
    else
    {
      zoomedImage=null;
    }

    return this.zoom;
  }

  /**
    Paint the translated image.
  **/
  public void paint(Graphics g)
  {
    // The buffer is refilled before the image is created, so the new image reads the current view.
    warpImage();  // perform translation
    FilteredImageSource fis=zoomedImage;
    if(fis!=null)
    {
      displayImage=cachedKit.createImage(fis);
    }
    else
    {
      displayImage=cachedKit.createImage(displaySource);
    }
    if(shrinkage>=1.0f)
    {
      // paint full-sized
      g.drawImage(displayImage,0,0,displayWidth,displayHeight,null);
    }
    else
    {
      // paint shrunk
      int realDisplayWidth=(int)(displayWidth*shrinkage);
      // Example: shrink 0.5 on a 400 by 300 display draws 200 by 150 at (100,75), centred.
      int realDisplayHeight=(int)(displayHeight*shrinkage);
      g.drawImage(displayImage,
                  (displayWidth-realDisplayWidth)/2,
                  (displayHeight-realDisplayHeight)/2,
                  realDisplayWidth,realDisplayHeight,
                  null);
    }
    // A fresh Image is made every frame, so it is flushed and dropped rather than kept.
    displayImage.flush();
    displayImage=null;
  }

  public int setHeightOffset(int yOffset)
  {
    // The excess past the view range, up to zoom, moves the zoom crop instead. Example: minYView
    // -100, zoom 30: -120 stores -100 with zoomOffset -20 and returns -120; -150 gives zoomOffset
    // -30 and returns -130.
    if(yOffset<=minYView)
    {
      if(yOffset <= minYView-zoom)
      {
        zoomOffset=-zoom;
      }
      else
      {
        zoomOffset=yOffset-minYView;
      }
      yOffset=minYView;
    }
    else if(yOffset>=maxYView)
    {
      if(yOffset >= maxYView+zoom)
      {
        zoomOffset=zoom;
      }
      else
      {
        zoomOffset=yOffset-maxYView;
      }
      yOffset=maxYView;
    }
    else
    {
      zoomOffset=0;
    }

    this.yOffset=yOffset;
    // Rebuilt even at zoom 0, where the crop spans the whole frame.
    buildZoomedImage();
    return this.yOffset+zoomOffset;
  }

  public float setShrink(float f)
  {
    // Zero or negative factors are ignored; 1 or more means full size.
    if(f>0)
    {
      if(f>=1.0f)
      {
        this.shrinkage=1.0f;
      }
      else
      {
        this.shrinkage=f;
      }
    }
    return shrinkage;
  }

  public Point translate(int x, int y)
  {
    float shrink=shrinkage;
    int realZoom=zoom;

    int horSpace=(int)((1.0f-shrink)*displayWidth/2.0f);
    int verSpace=(int)((1.0f-shrink)*displayHeight/2.0f);

    // Undoes the centring margin and scale that paint applies when shrunk.
    x=(int)((x-horSpace)/shrink);
    y=(int)((y-verSpace)/shrink);

    int zoomedHeight=2*(displayHeight/2-realZoom);
    int zoomedWidth=(int)Math.round((double)displayWidth/displayHeight*realZoom);
    zoomedWidth=2*(displayWidth/2-zoomedWidth);

    float heightRatio=(float)zoomedHeight/displayHeight;

    int realZoomOffset=zoomOffset;

    // Undoes the zoom crop by scaling into the cropped window and adding its top-left corner,
    // including zoomOffset.
    x=(int)(x*heightRatio)+(displayWidth-zoomedWidth)/2;
    y=(int)(y*heightRatio)+realZoomOffset+(displayHeight-zoomedHeight)/2;

    if((x<0) || (x>=displayWidth) || (y<0) || (y>=displayHeight))
    {
      return new Point(-1,-1);
    }

    int size=displayWidth*displayHeight;

    // Same start as warpImage, so the subtraction below picks the entry used for display pixel
    // y*displayWidth+x.
    int index=Math.round((imageHeight-displayHeight)/2.0f)+yOffset+displayHeight;
    index=index*displayWidth-1;
    index=lookupTable[index-(size-1-y*displayWidth-x)]+xOffset;
    // The column is taken modulo originalWidth to fold the repeated strip back onto the row's
    // start.
    x=index%imageWidth%originalWidth;
    y=(index-index%imageWidth)/imageWidth;
    return new Point(x,y);
  }

  //
  // performs linear interpolation
  //
  private void stretchLine(int indexes[], int delta, int index, int wdelta,
                           int wrap, int dwidth,
                           int width, int count)
  {
    // Writes count entries stepping by delta, moving source index wrap by wdelta whenever a 16.16
    // fixed-point accumulator passes 1. The step is width/dwidth: equal values move the source
    // every entry, and a ratio of 0.5 moves it every second entry, stretching the column.
    int ratio_now = 0;
    int ratio_d = (int) Math.round((width / (double)dwidth) * 65536);

    for (int ii=0; ii<count; ii++) {
        indexes[index] = wrap;

        index += delta;
        ratio_now += ratio_d;

        if (ratio_now >= 65536) {
            ratio_now -= 65536;
            wrap += wdelta;
        }

    }

  }


  /**
     Returns the human readable mode name for the GUI.
  **/
  public String getModeName()
  {
    return "true panoramic mode";
  }

  //
  // create the lookup table that warps the image and stores the
  // results into table.
  //
  private void CreateBltTables(int roffsets, int coffsets,
                               int width, int height,
                               int width_s, int height_s,
                               int table[]
                              )
  {
    double convert=0.017453292519943295; // pi / 180
    // const_v is tan(fieldOfView/2), and dv steps it down to -tan(fieldOfView/2) across the
    // roffsets display columns.
    double RTAN=90.0-fieldOfView/2.0;
    // Source pixels spanned by the field of view; ratio_d below turns degrees into source pixels.
    double circumference=fieldOfView*convert*(width/(2*Math.PI));
    double const_v=(1/Math.tan(RTAN*convert));
    double dv = ((1 / Math.tan((RTAN+fieldOfView)*convert)) - const_v) / roffsets;
    double ratio_d = circumference/fieldOfView;

    double basev;
    double center=(int)Math.round(coffsets/2.0)-1;

    int ymid_s;
    ymid_s=(int) Math.round(height/2.0)-1+horizon;

    center+=horizon;


    // The column is filled upward from the horizon row for dist_up rows and downward for
    // dist_down rows. Together they cover all coffsets rows.
    int cc_top=(int) Math.round(center)*roffsets;
    int cc_bot=cc_top+roffsets;
    int dist_up=(int)center+1;
    int dist_down=coffsets-dist_up;

    int RR = 0;

    for (int ii=0; ii<roffsets; ii++) {
        int p_z;
        int x1_s;

        // basev sweeps from 90-fieldOfView/2 to 90+fieldOfView/2 degrees. p_z is the horizontal
        // source offset from the view centre. x1_s is the column height stretched by 1/sin(basev),
        // equal to coffsets at the centre and larger towards the edges.
        basev  = 90 + -Math.atan(const_v+dv*ii)/convert;
        p_z=(int) Math.round((basev - 90.0) * ratio_d);
        x1_s = (int) Math.round((1/Math.sin(basev * convert)) * (coffsets));

        if (ii == 0) {
            // The first column has the most negative p_z, so adding RR makes source columns start
            // at 0.
            RR = Math.abs(p_z);
        }
        int index1=(ymid_s)*width_s+p_z+RR;
        int index2=(ymid_s+1)*width_s+p_z+RR;

        // The upper half moves up one table row per step from the horizon row; the lower half
        // starts one row below, in both the table and the source.
        stretchLine(table, -roffsets, cc_top+ii, -width_s, index1, x1_s,
                    coffsets, dist_up);

        stretchLine(table, roffsets, cc_bot+ii, width_s, index2, x1_s,
                    coffsets, dist_down);
    }

  }

  private void warpImage()
  {
    // render the image using the pre-computed lookup table
    int size=displayWidth*displayHeight;
    // Walks back from the last entry of the window, so the display shows displayHeight table rows
    // starting at round((imageHeight-displayHeight)/2)+yOffset. Example: imageHeight 500 and
    // displayHeight 300 keep yOffset in -100..99, so the first row is 0..199 and the last is at
    // most 498.
    int index=Math.round((imageHeight-displayHeight)/2.0f)+yOffset+displayHeight;
    index=index*displayWidth-1;
    int realXOffset=xOffset;
    for(int pIndex=size-1; pIndex>=0; pIndex--, index--)
    {
      displayPixels[pIndex]=imagePixels[lookupTable[index]+realXOffset];
    }
  }

  private void buildZoomedImage()
  {
    int realZoom=zoom;
    int realZoomOffset=zoomOffset;

    // Trims zoom rows from top and bottom and a proportional number of columns per side. Example:
    // 400 by 300 at zoom 30 trims 40 columns, leaving 320 by 240 at (40,30).
    int zoomedHeight=2*(displayHeight/2-realZoom);
    int zoomedWidth=(int)Math.round((double)displayWidth/displayHeight*realZoom);
    zoomedWidth=2*(displayWidth/2-zoomedWidth);

    // zoomOffset can exceed a zoom lowered later by setZoom, so it is clamped to keep the crop
    // inside the frame.
    if(realZoom!=0 && realZoomOffset!=0)
    {
      if(realZoomOffset<0 && (-realZoomOffset)>realZoom)
      {
        realZoomOffset=-realZoom;
      }
      else if(realZoomOffset>0 && realZoomOffset>realZoom)
      {
        realZoomOffset=realZoom;
      }
    }

    CropImageFilter imgFilter=new CropImageFilter((int)Math.round((displayWidth-zoomedWidth)/2.0),
                                                  (int)Math.round((displayHeight-zoomedHeight)/2.0)+realZoomOffset,
                                                  zoomedWidth, zoomedHeight);
    zoomedImage=new FilteredImageSource(displaySource,imgFilter);
  }

  public int setWidthOffset(int xOffset)
  {
    // Without wrap the view stays inside the panorama; with wrap, -10 on width 1000 becomes 990,
    // and the repeated strip covers reads past the right edge.
    if(wrap == false)
    {
      if(xOffset>originalWidth-effectiveDisplayWidth)
      {
        xOffset=originalWidth-effectiveDisplayWidth;
      }
      else if(xOffset<0)
      {
        xOffset=0;
      }
    }
    else
    {
      xOffset=xOffset%originalWidth;
      if (xOffset < 0) {
          xOffset += originalWidth;
      }
    }
    this.xOffset=xOffset;
    return this.xOffset;
  }

  // work around bugs in some browsers
  private final void netscapeBugCopyRoutine(int src[], int src_width, int dst[],
                            int dst_width, int height)
  {
    // Example: 1000-wide rows copied into 1250-wide rows put source columns 0..249 again at
    // 1000..1249; if deltaw exceeds src_width, only src_width pixels repeat.
    int deltaw = dst_width - src_width;

    for (int yy=0; yy<height; yy++) {
        for (int xx=0; xx<src_width; xx++) {
            dst[yy*dst_width + xx] = src[yy*src_width + xx];

            if (xx < deltaw) {
                dst[yy*dst_width + xx + src_width] = src[yy*src_width + xx];
            }
        }
    }

  }

  public void start()
  {
  }

  public void init(VcPanoramaController cont)
  {
    image=cont.getImage();
    originalWidth=image.getWidth(null);
    originalHeight=image.getHeight(null);
    fieldOfView=cont.getFieldOfView();

    // Limiting the angle to 1..179 degrees keeps tan(fieldOfView/2) finite in the table build.
    if(fieldOfView>179)
    {
      fieldOfView=179;
    }
    else if (fieldOfView<1)
    {
      fieldOfView=1;
    }

    horizon=cont.getHorizon();
    yOffset=horizon;

    wrap=cont.getWrap();

    displayWidth=cont.size().width;
    displayHeight=cont.size().height;

    effectiveDisplayWidth=
      (int)Math.round((float)fieldOfView/360.0*(float)originalWidth);
    imageWidth=originalWidth+effectiveDisplayWidth;
    imageHeight=originalHeight;
    imagePixels=new int[imageWidth*imageHeight];

    int tmpPixels[];
    tmpPixels=new int[originalWidth*originalHeight];

    PixelGrabber pg;
    pg=new PixelGrabber(image,0,0,originalWidth,
                        originalHeight,tmpPixels,0,originalWidth);
    // On failure the exception is swallowed and tmpPixels keeps its zero values.
    try
    {
      pg.grabPixels();
    }
    catch(Exception e)
    {
    }
    netscapeBugCopyRoutine(tmpPixels,originalWidth,imagePixels,imageWidth,
                           imageHeight);

    displayPixels=new int[displayWidth*displayHeight];
    displaySource=new MemoryImageSource(displayWidth,
                                        displayHeight,
                                        displayPixels,0,displayWidth);
    displayImage=Toolkit.getDefaultToolkit().createImage(displaySource);

    // Rows of slack between image and display, split around zero to give the yOffset range.
    int visibleHeight=originalHeight-displayHeight-1;
    if(visibleHeight<0)
    {
      visibleHeight=0;
    }
    minYView=-Math.round(visibleHeight/2.0f);
    maxYView=minYView+visibleHeight;

    int minYImage;
    int maxYImage;
    minYImage=-Math.round((imageHeight-1)/2.0f);
    maxYImage=minYImage+imageHeight-1;
    if(horizon<minYImage)
    {
      horizon=minYImage;
    }
    else if(horizon>maxYImage)
    {
      horizon=maxYImage;
    }

    // Clamps yOffset, set to the raw horizon above, and builds the first crop, which needs
    // displaySource to exist already.
    setHeightOffset(horizon);

    lookupTable=new int[displayWidth*imageHeight];
    // create table for translation from spherical
    // to cylindrical coordinates
    CreateBltTables(displayWidth,
                    imageHeight,
                    originalWidth,originalHeight,
                    imageWidth,imageHeight,
                    lookupTable);
  }
}
