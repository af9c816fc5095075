package ocr;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**File chooser filter: folders and the image files that ImageIO reads
 **/
public class ImageFilter extends FileFilter {

	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		return f.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp|tiff?)");
	}

	public String getDescription()
	{
		return "Image Files (png, jpg, gif, bmp, tif)";
	}
}//end class
