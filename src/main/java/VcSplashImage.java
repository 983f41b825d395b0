import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

/* Class VcSplashImage
 * Returns the splash image.
 */
public class VcSplashImage {
	
	// Image data itself, one colour index per char. Chars of 0x80 and above
	// encode a run of (char / 0x80) pixels of colour (char % 0x80).
	private static String imageString = "";

	// Colour map for indices to colour values. Index 0 is transparent
	private static int[] colourMap = new int[] {
		0x00000000, 0xFFFFFFFF, 0xFFE9F7FC, 0xFFC6EAF7, 0xFF96D5EC,
		0xFF69C6E8, 0xFF3AB4E3, 0xFF04A6E3, 0xFF0F8DBE, 0xFF147298,
		0xFF13536D, 0xFF123A4C, 0xFF0C2631, 0xFF0E1315, 0xFF000000,
		0xFF292310, 0xFF473A11, 0xFF76611C, 0xFFD4AB1A, 0xFFF6C410,
		0xFFB69420, 0xFFF5F5F5, 0xFFEDEDEE, 0xFF6D6E6E, 0xFF989898,
		0xFFE4E4E4, 0xFFDADADA, 0xFF494949, 0xFFCDCDCD, 0xFFBEBEBE
	};

	// the image itself
	private static final Image splashImage;

	// Performs initialisation. Converts the image encoded as a
	// string with a 128-colour mapping into a true-colour image.
	static
	{
		// create pixel array
		int[] pixels = new int[190*150];
		
		// Run-length decompress the data as we go.
		int pixelIndex = 0;
		for (int i = 0; i < imageString.length(); i++)
		{
			int count = 1; // run of this colour
			char chr = imageString.charAt(i);
			if (chr >= 0x80)
			{
				// extract the run-length and colour
				count = chr / 0x80;
				chr %= 0x80;
			}
			// extract that many pixels of that colour
			while (count-- > 0)
				pixels[pixelIndex++] = colourMap[chr];
		}
		// and destroy the memory used by the string-encoding
		imageString = null;
		colourMap = null;
		
		// construct image
		splashImage = Toolkit.getDefaultToolkit().createImage(
		   new MemoryImageSource(190, 150, pixels, 0, 190)); 
	}
	
	// Return the splash image
	public Image getImage() {return splashImage;};
}
