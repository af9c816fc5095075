/*
 * Tests the document viewer, the Configurations window and closing on a real window, with a 100x50
 * grey test image in a fresh temporary folder for each test. The helpers read the viewer's private
 * ViewImage and set spinner values before clicking buttons, so results are checked in image pixels
 * and grey values.
 */
package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**The document viewer, the Configurations window and closing
 **/
public class ViewerTest {
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();
	ocrgui f;
	File doc;

	@Before
	public void setUp() throws Exception
	{
		f=Gui.showWindow();
		doc=Gui.greyImage(tmp.getRoot());
	}

	@After
	public void tearDown() throws Exception
	{
		Gui.onEdt(() -> { f.dispose(); return null; });
	}

	/**
	 * The image the viewer shows at the moment, read from its private field.
	 */
	BufferedImage shown() throws Exception
	{
		return (BufferedImage)Gui.get(f.di_pane,"ViewImage");
	}

	void scale(float factor) throws Exception
	{
		Gui.setValue(f,"UserScaleFactor_jSpinner",factor);
		Gui.click(f,"ScaleImage_Button");
	}

	@Test
	public void openStartsInImageFolderLogsCancelAndShowsImageAtScaleOne() throws Exception
	{
		JFileChooser ch=(JFileChooser)Gui.get(f,"Image_jFileChooser");
		// Cancelling shows that the chooser starts in image_folder and that the cancel is logged
		// as the last line.
		Gui.open(f,null);
		assertEquals(new File(f.image_folder).getCanonicalFile(),ch.getCurrentDirectory().getCanonicalFile());
		assertTrue(Files.readString(Gui.logFile().toPath()).endsWith("Open command cancelled by user."+System.lineSeparator()));
		assertTrue(ch.getFileFilter().accept(doc));
		assertFalse(ch.getFileFilter().accept(tmp.newFile("doc.txt")));

		// Opening again after scaling by 2 shows the image at its own width of 100, and the scale
		// factor is back to 1.
		Gui.open(f,doc);
		scale(2f);
		Gui.open(f,doc);
		assertEquals("doc.png",((JTextField)Gui.get(f,"DisplayImgFileName_jTextField")).getText());
		assertEquals(100,shown().getWidth());
		assertEquals(1f,f.SFactor,0f);
	}

	@Test
	public void scaleImageShowsOriginalScaled() throws Exception
	{
		Gui.open(f,doc);
		JSpinner s=(JSpinner)Gui.get(f,"UserScaleFactor_jSpinner");
		// The up arrow from the start value gives 1.2, a step of 0.2.
		assertEquals(1.2f,Gui.onEdt(s::getNextValue));	//what its up arrow sets
		scale(2f);
		// 100x50 scaled by 2 is 200x100.
		assertEquals(200,shown().getWidth());
		assertEquals(100,shown().getHeight());
	}

	@Test
	public void binarizeTurnsWhiteStartAndAboveWhiteAndScaleShowsGreyAgain() throws Exception
	{
		Gui.open(f,doc);
		// The left half is 0xB3, grey value 179, below 180 and so black; the right half is 0xB4,
		// grey value 180, and so white.
		Gui.setValue(f,"UserWhiteStart_jSpinner",180);
		Gui.click(f,"Binarize_Button");
		assertEquals(0,shown().getRGB(10,10)&0xFFFFFF);
		assertEquals(0xFFFFFF,shown().getRGB(90,10)&0xFFFFFF);

		Gui.click(f,"ScaleImage_Button");
		// Scale Image redraws the original, so the grey returns.
		assertEquals(0xB3B3B3,shown().getRGB(10,10)&0xFFFFFF);
	}

	@Test
	public void clickShowsGreyValueOfImagePixel() throws Exception
	{
		Gui.open(f,doc);
		scale(2f);
		// At scale 2 the view point 120,10 maps to image pixel 60,5, in the half with grey value
		// 180.
		Gui.mouse(f,new int[]{MouseEvent.MOUSE_CLICKED},120,10);
		JLabel label=(JLabel)Gui.get(f,"GValue_jLabel");
		assertTrue(label.isVisible());
		assertEquals("Grey Value at 60,5 is 180",label.getText());
	}

	@Test
	public void dragThenButtonsFillFieldsInImagePixels() throws Exception
	{
		Gui.open(f,doc);
		scale(2f);
		// Dragging from 10,10 to 50,30 at scale 2 selects 40x20 view pixels, which the buttons
		// turn into 20x10 image pixels: height 10, width 20, height 10.
		Gui.mouse(f,new int[]{MouseEvent.MOUSE_PRESSED,MouseEvent.MOUSE_DRAGGED,MouseEvent.MOUSE_RELEASED},10,10,50,30,50,30);
		Gui.click(f,"UserLetterHeight_Button");
		Gui.click(f,"UserHSpaceBetwTextBlk_Button");
		Gui.click(f,"UserVSpaceBetwTextBlk_Button");
		assertEquals(10,((JFormattedTextField)Gui.get(f,"UserLetterHt_FormattedTextField")).getValue());
		assertEquals(20,((JFormattedTextField)Gui.get(f,"UserHSpaceBetwTxtBlk_FormattedTextField")).getValue());
		assertEquals(10,((JFormattedTextField)Gui.get(f,"UserVSpaceBetwTxtBlk_FormattedTextField")).getValue());
	}

	@Test
	public void changedImageFolderTakesEffectWhenConfigurationsIsLeft() throws Exception
	{
		Gui.click(f,"jParams");
		JFrame cfg=(JFrame)Gui.get(f,"Config_jFrame");
		JTextField folder=(JTextField)Gui.get(f,"image_folder_jTextField");
		assertTrue(cfg.isShowing());
		assertEquals(f.image_folder,folder.getText());

		// Calls the frame's deactivation listeners directly, as leaving the window would, then
		// disposes it; the next open shows the chooser in the new folder.
		Gui.onEdt(() -> {
			folder.setText(tmp.getRoot().getPath());
			for (WindowListener l : cfg.getWindowListeners())
				l.windowDeactivated(new WindowEvent(cfg,WindowEvent.WINDOW_DEACTIVATED));
			cfg.dispose();
			return null;
		});
		Gui.open(f,null);
		assertEquals(tmp.getRoot().getCanonicalFile(),((JFileChooser)Gui.get(f,"Image_jFileChooser")).getCurrentDirectory().getCanonicalFile());
	}

	@Test
	public void closingSavesSettingsAndExitQuits() throws Exception
	{
		// Closing rewrites the settings file beside the classes, so its text is saved here and
		// written back in finally.
		File lic=new File(ocrgui.class.getResource("kanscanconfig.lic").toURI());
		String before=Files.readString(lic.toPath());
		try
		{
			f.image_folder=tmp.getRoot().getPath();
			Gui.onEdt(() -> {
				// The closing listeners write the current image_folder and ocr_server_url into the
				// settings file.
				for (WindowListener l : f.getWindowListeners())
					l.windowClosing(new WindowEvent(f,WindowEvent.WINDOW_CLOSING));
				return null;
			});
			Properties p=new Properties();
			p.load(new FileReader(lic));
			assertEquals(tmp.getRoot().getPath(),p.getProperty("image_folder"));
			assertEquals(f.ocr_server_url,p.getProperty("ocr_server_url"));

			// Exit ends through System.exit without any dialog: dialogOf returns null and records
			// the blocked exit.
			assertNull(Gui.dialogOf(() -> { Gui.click(f,"Exit_jMenuItem"); return null; }));
			assertTrue(Gui.Exited);
		}
		finally
		{
			Files.writeString(lic.toPath(),before);
		}
	}
}//end class
