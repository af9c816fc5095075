/*
 * Tests the Digitize Image button of a real window against the OCR HTTP server in
 * stubs/OcrServer.java, which runs as a separate java process on a free loopback port for the
 * whole class. Each test opens a fresh window pointed at that server, drives it through the Gui
 * helpers and checks the message of the first dialog or the text file written beside the image.
 * The server is started once before any test and destroyed after the last one, so all tests share
 * its state.
 */
package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JButton;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**Digitize Image against the OCR server stand-in of stubs/
 **/
public class DigitizeTest {
	@ClassRule
	public static TemporaryFolder tmp=new TemporaryFolder();
	static Process server;
	static int port;
	ocrgui f;

	/**
	 * Binding port 0 lets the system pick an unused loopback port; the socket closes on return, so
	 * the server process can bind the same number.
	 */
	static int freePort() throws IOException
	{
		try (ServerSocket s=new ServerSocket(0,1,InetAddress.getLoopbackAddress()))
		{
			return s.getLocalPort();
		}
	}

	/**
	 * The path is the context the server registers for its POST requests.
	 */
	static String url(int port)
	{
		return "http://localhost:"+port+"/servlet/ocrserver_caller";
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		port=freePort();
		// Runs the server with the test JVM's own java launcher in single-file source mode; the
		// script path is relative, so the working directory must be the project root, and
		// inheritIO puts the server output in the test log.
		server=new ProcessBuilder(System.getProperty("java.home")+"/bin/java","stubs/OcrServer.java",""+port).inheritIO().start();
		// Connecting succeeds once the server listens; after about 300 failed tries at 100 ms,
		// roughly 30 seconds, the last connection error is rethrown and the class fails.
		for (int i=0; ; i++)
		{
			try (Socket s=new Socket(InetAddress.getLoopbackAddress(),port))
			{
				break;
			}
			catch (IOException e)
			{
				if (i>300)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer()
	{
		server.destroy();
	}

	@Before
	public void setUp() throws Exception
	{
		f=Gui.showWindow();
		// Every test gets a new window, so the server URL is set again each time.
		f.ocr_server_url=url(port);
	}

	@After
	public void tearDown() throws Exception
	{
		Gui.onEdt(() -> { f.dispose(); return null; });
	}

	/**Digitize Image, waiting for the thread that it starts; returns the message of its first dialog
	 **/
	String digitize() throws Exception
	{
		// The click runs on the thread of dialogOf; threads present before it are recorded, and
		// every new non-daemon thread is joined, so this returns only after the work that the
		// button started has ended; null means no dialog appeared.
		return Gui.dialogOf(() -> {
			Set<Thread> before=Thread.getAllStackTraces().keySet();
			Gui.click(f,"CallDigitize_jButton");
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (!before.contains(t) && !t.isDaemon())
					t.join();
			return null;
		});
	}

	@Test
	public void digitizeWritesRecognizedTextBesideImage() throws Exception
	{
		// Black 48-point text on white gives the OCR readable words.
		BufferedImage img=new BufferedImage(700,120,BufferedImage.TYPE_INT_RGB);
		Graphics2D g=img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0,0,700,120);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF,Font.PLAIN,48));
		g.drawString("quick brown fox",30,80);
		File file=new File(tmp.getRoot(),"words.png");
		ImageIO.write(img,"png",file);

		Gui.open(f,file);
		// Pressing at 30,45 and releasing at 60,80 at scale 1 selects a box 35 pixels high, which
		// UserLetterHeight_Button copies as the letter height, inside the range the input checks
		// accept.
		Gui.mouse(f,new int[]{MouseEvent.MOUSE_PRESSED,MouseEvent.MOUSE_DRAGGED,MouseEvent.MOUSE_RELEASED},30,45,60,80,60,80);
		Gui.click(f,"UserLetterHeight_Button");
		assertNull(digitize());

		String text=Files.readString(new File(tmp.getRoot(),"words_r_ocr.txt").toPath());
		// The second check removes every CRLF and finds no bare LF left, so each line break was
		// written as CRLF.
		assertTrue(text,text.contains("quick brown fox\r\n"));
		assertFalse(text,text.replace("\r\n","").contains("\n"));

		//the server's UTF-8 text stays UTF-8 on a Windows default charset (surefire sets windows-1252)
		File utf=new File(tmp.getRoot(),"utf.txt");
		Files.writeString(utf.toPath(),"Łódź\n");
		// Calls the private download method directly with a file: URI in the server's reply
		// format, so the text comes from a local UTF-8 file and not through HTTP.
		Method download=ocrgui.class.getDeclaredMethod("downloadFileFromURL",String.class);
		download.setAccessible(true);
		assertEquals(true,download.invoke(f,"##FileName="+utf.toURI()));
		// The result still lands in words_r_ocr.txt, so the name comes from the opened image and
		// not from the URL; the non-ASCII letters survive and the LF becomes CRLF.
		assertEquals("Łódź\r\n",Files.readString(new File(tmp.getRoot(),"words_r_ocr.txt").toPath()));
	}

	@Test
	public void digitizeChecksItsInputs() throws Exception
	{
		assertEquals("Please select an image file to digitize.",digitize());

		Gui.open(f,Gui.greyImage(tmp.getRoot()));
		Gui.setValue(f,"UserLetterHt_FormattedTextField",14);
		// 14 is below the 15-pixel minimum and 45 is rejected as too high; 20 passes both, so in
		// the last check only the white start of 100 is refused.
		assertTrue(digitize().startsWith("Letter Height is less than 15 pixels."));
		Gui.setValue(f,"UserLetterHt_FormattedTextField",45);
		assertTrue(digitize().startsWith("Image resolution is very high."));

		Gui.setValue(f,"UserLetterHt_FormattedTextField",20);
		Gui.setValue(f,"UserWhiteStart_jSpinner",100);
		assertTrue(digitize().startsWith("White Threshold value is too low or too high."));
	}

	@Test
	public void digitizeReportsServerErrors() throws Exception
	{
		//too wide for tesseract: the server answers with its error line
		File wide=new File(tmp.getRoot(),"wide.png");
		// A 40000x3 image makes the server's OCR run fail, and its error line reaches the dialog.
		ImageIO.write(new BufferedImage(40000,3,BufferedImage.TYPE_BYTE_GRAY),"png",wide);
		Gui.open(f,wide);
		assertTrue(digitize().startsWith("Remote OCRServer - Error"));

		//a server that keeps silent: the window still answers and says to wait; closing it fails the upload
		JButton b=(JButton)Gui.get(f,"CallDigitize_jButton");
		// This socket listens but never accepts, so the upload connects and then gets no answer.
		ServerSocket silent=new ServerSocket(0,1,InetAddress.getLoopbackAddress());
		f.ocr_server_url=url(silent.getLocalPort());
		// A one-element array lets the lambda hand the last button text back to the test.
		String[] seen=new String[1];
		new Thread(() -> {
			try
			{
				// Reads the button text on the event thread every 50 ms for up to 10 seconds; each
				// read completes only while that thread is free, and the loop stops once the text
				// is Please Wait...
				for (long end=System.currentTimeMillis()+10000; !"Please Wait...".equals(seen[0]) && System.currentTimeMillis()<end; Thread.sleep(50))
				{
					FutureTask<String> text=new FutureTask<>(b::getText);
					EventQueue.invokeLater(text);
					seen[0]=text.get(10,TimeUnit.SECONDS);
				}
			}
			catch (Exception e) {}
			finally
			{
				// Closing the socket, whether or not the text was seen, makes the pending upload
				// fail so that digitize can return.
				try { silent.close(); } catch (IOException e) {}
			}
		}).start();
		assertTrue(digitize().startsWith("Error while uploading image to remote OCR server"));
		assertEquals("Please Wait...",seen[0]);
		assertEquals("Digitize Image",b.getText());
		assertTrue(b.isEnabled());
	}
}//end class
