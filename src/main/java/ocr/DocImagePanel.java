package ocr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**Document viewer of KanScan: shows the document image,
 *scaled or binarized, and lets the user select a rectangle on it
 **/
public class DocImagePanel extends JPanel {
	private boolean Debug=false;
	private BufferedImage OrigImage=null;		//image as read from file
	private BufferedImage ViewImage=null;		//image as shown
	private float ScaleFactor=1f;
	private Rectangle UserRect=null;			//user selection in view pixels
	private int StartX,StartY;
	private JComponent ImageView;

	/** Creates the viewer **/
	public DocImagePanel()
	{
		super(new BorderLayout());
		setPreferredSize(new Dimension(ocrgui.ImagePanelWidth,ocrgui.PanelHt));

		ImageView=new JComponent() {
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (ViewImage==null)
					return;
				g.drawImage(ViewImage,0,0,null);
				if (UserRect!=null)
				{
					g.setColor(Color.RED);
					g.drawRect(UserRect.x,UserRect.y,UserRect.width,UserRect.height);
				}
			}
		};

		MouseAdapter mouse=new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				StartX=e.getX();
				StartY=e.getY();
			}
			public void mouseDragged(MouseEvent e) {
				if (ViewImage==null)
					return;
				UserRect=new Rectangle(Math.min(StartX,e.getX()),Math.min(StartY,e.getY()),
					Math.abs(e.getX()-StartX),Math.abs(e.getY()-StartY));
				ImageView.repaint();
			}
			public void mouseClicked(MouseEvent e) {
				showGreyValue(e.getX(),e.getY());
			}
		};
		ImageView.addMouseListener(mouse);
		ImageView.addMouseMotionListener(mouse);

		add(new JScrollPane(ImageView),BorderLayout.CENTER);
	}

	public void setDebug(boolean debug)
	{
		Debug=debug;
	}

	public void setScaleFactor(float f)
	{
		ScaleFactor=f;
	}

	/**Read an image file and show it at scale 1
	 **/
	public void openImageFile(String path)
	{
		try
		{
			OrigImage=ImageIO.read(new File(path));
		}
		catch (IOException e)
		{
			OrigImage=null;
			System.out.println("Error reading image - "+e.getMessage());
		}

		if (OrigImage==null)
			System.out.println("Cannot read image file - "+path);
		else
			showImage(OrigImage);
	}//end method

	/**Show the original image scaled by f
	 **/
	public void scaleDocImage(float f)
	{
		if (OrigImage!=null)
			showImage(scaledImage(f));
	}//end method

	/**Show the original image scaled by f, pixels with grey value 
	 *whiteStart and above white, all other pixels black
	 **/
	public void binarizeImage(int whiteStart, float f)
	{
		if (OrigImage==null)
			return;

		BufferedImage img=scaledImage(f);
		BufferedImage bin=new BufferedImage(img.getWidth(),img.getHeight(),BufferedImage.TYPE_BYTE_BINARY);

		for (int y=0; y<img.getHeight(); y++)
			for (int x=0; x<img.getWidth(); x++)
				bin.setRGB(x,y,greyValue(img,x,y)>=whiteStart ? 0xFFFFFF : 0);

		showImage(bin);
	}//end method

	public int getUserLetterheight()
	{
		return UserRect==null ? 0 : UserRect.height;
	}

	public int getUserHSpaceBetwTextBlk()
	{
		return UserRect==null ? 0 : UserRect.width;
	}

	public int getUserVSpaceBetwTextBlk()
	{
		return UserRect==null ? 0 : UserRect.height;
	}

	/**Show the grey value of the original image pixel under view point x,y
	 **/
	private void showGreyValue(int x, int y)
	{
		if (OrigImage==null)
			return;

		int ix=(int)(x/ScaleFactor), iy=(int)(y/ScaleFactor);

		if (ix<OrigImage.getWidth() && iy<OrigImage.getHeight())
			ocrgui.displayGreyValue("Grey Value at "+ix+","+iy+" is "+greyValue(OrigImage,ix,iy));
	}//end method

	/**Luminance of a pixel, 0-255
	 **/
	static int greyValue(BufferedImage img, int x, int y)
	{
		int rgb=img.getRGB(x,y);
		return (299*((rgb>>16)&0xFF)+587*((rgb>>8)&0xFF)+114*(rgb&0xFF))/1000;
	}

	private BufferedImage scaledImage(float f)
	{
		int w=Math.max(1,Math.round(OrigImage.getWidth()*f));
		int h=Math.max(1,Math.round(OrigImage.getHeight()*f));
		BufferedImage img=new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
		Graphics2D g=img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(OrigImage,0,0,w,h,Color.WHITE,null);
		g.dispose();
		return img;
	}

	/**Show an image in the viewer, clearing the user selection
	 **/
	private void showImage(BufferedImage img)
	{
		ViewImage=img;
		UserRect=null;
		ImageView.setPreferredSize(new Dimension(img.getWidth(),img.getHeight()));
		ImageView.revalidate();
		ImageView.repaint();

		if (Debug)
			System.out.println("Showing image "+img.getWidth()+"x"+img.getHeight());
	}
}//end class
