/*
 * Starts the program through main, with tests run in name order: the first start opens the window
 * and writes the log, a second start in the same JVM is refused with a dialog and an exit, and a
 * missing settings file ends construction.
 */
package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import javax.swing.JPanel;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**The start of the program through main
 **/
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

	@Test(timeout=60000)
	public void a_startOpensWindowAndLog() throws Exception
	{
		File log=Gui.logFile();
		// Deleting the log first means its existence afterwards shows this start wrote it.
		log.delete();
		ocrgui.main(new String[0]);

		ocrgui f=null;
		while (f==null)
		{
			for (Frame w : Frame.getFrames())
				if (w instanceof ocrgui && w.isShowing())
					f=(ocrgui)w;
			Thread.sleep(20);
		}
		assertEquals("KanScan v2.0b",f.getTitle());
		assertTrue(f.di_pane.isShowing());
		assertTrue(((JPanel)Gui.get(f,"ParamPanel")).isShowing());
		assertTrue(log.exists());
		f.dispose();
	}

	@Test
	public void b_secondStartIsRefused() throws Exception
	{
		// Test a left its instance registered, so this main finds the port taken and exits.
		assertEquals("Another instance of this application is already running.  Exiting.",
			Gui.dialogOf(() -> { ocrgui.main(new String[0]); return null; }));
		assertTrue(Gui.Exited);
	}

	@Test
	public void c_withoutSettingsFileItExits() throws Exception
	{
		File lic=new File(ocrgui.class.getResource("kanscanconfig.lic").toURI());
		File away=new File(lic.getPath()+".away");
		// The settings file is moved aside and put back in finally, even when the checks fail.
		assertTrue(lic.renameTo(away));
		try
		{
			assertEquals("Error: Cannot read config file. Terminating...",Gui.dialogOf(() -> new ocrgui()));
			assertTrue(Gui.Exited);
		}
		finally
		{
			away.renameTo(lic);
		}
	}
}//end class
