package ocr;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**Test helpers: drive the real KanScan window as a user does and read its dialogs
 **/
class Gui {
	static volatile boolean Exited;

	static <T> T onEdt(Callable<T> c) throws Exception
	{
		FutureTask<T> task=new FutureTask<>(c);
		EventQueue.invokeAndWait(task);
		return task.get();
	}

	static Object get(Object o, String name) throws Exception
	{
		Field f=o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void setValue(ocrgui f, String field, Object value) throws Exception
	{
		Object c=get(f,field);
		onEdt(() -> {
			if (c instanceof javax.swing.JSpinner)
				((javax.swing.JSpinner)c).setValue(value);
			else
				((javax.swing.JFormattedTextField)c).setValue(value);
			return null;
		});
	}

	/**kanscan.log beside the classes
	 **/
	static File logFile() throws Exception
	{
		return new File(new File(ocrgui.class.getResource("ocrgui.class").toURI()).getParentFile().getParentFile(),"kanscan.log");
	}

	/**Opens the window as createAndShowGUI does
	 **/
	static ocrgui showWindow() throws Exception
	{
		return onEdt(() -> {
			ocrgui f=new ocrgui();
			f.pack();
			f.setVisible(true);
			return f;
		});
	}

	static void click(ocrgui f, String button) throws Exception
	{
		AbstractButton b=(AbstractButton)get(f,button);
		onEdt(() -> { b.doClick(); return null; });
	}

	/**File > Open Image Document; chooses img in the chooser, or cancels when img is null
	 **/
	static void open(ocrgui f, File img) throws Exception
	{
		JFileChooser ch=(JFileChooser)get(f,"Image_jFileChooser");
		FutureTask<Object> menu=new FutureTask<>(((AbstractButton)get(f,"OpenImageDoc_jMenuItem"))::doClick,null);
		EventQueue.invokeLater(menu);
		while (!ch.isShowing())
			Thread.sleep(20);
		onEdt(() -> {
			if (img==null)
				ch.cancelSelection();
			else
			{
				ch.setSelectedFile(img);
				ch.approveSelection();
			}
			return null;
		});
		menu.get(10,TimeUnit.SECONDS);
	}

	/**Mouse events of the given ids at the given view points of the document viewer
	 **/
	static void mouse(ocrgui f, int[] ids, int... xy) throws Exception
	{
		JComponent view=(JComponent)get(f.di_pane,"ImageView");
		onEdt(() -> {
			for (int i=0; i<ids.length; i++)
				view.dispatchEvent(new MouseEvent(view,ids[i],System.currentTimeMillis(),0,
					xy[2*i],xy[2*i+1],1,false,MouseEvent.BUTTON1));
			return null;
		});
	}

	/**Draws a 100x50 grey image, grey value 179 left of x=50 and 180 from there on
	 **/
	static File greyImage(File folder) throws Exception
	{
		BufferedImage img=new BufferedImage(100,50,BufferedImage.TYPE_INT_RGB);
		for (int y=0; y<50; y++)
			for (int x=0; x<100; x++)
				img.setRGB(x,y,x<50 ? 0xB3B3B3 : 0xB4B4B4);
		File file=new File(folder,"doc.png");
		ImageIO.write(img,"png",file);
		return file;
	}

	/**Runs the action on a thread of its own with System.exit blocked (Exited tells whether it was called);
	 *returns the message of the first dialog that it shows, closing it, or null when it ends without one
	 **/
	static String dialogOf(Callable<?> action) throws Exception
	{
		Exited=false;
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {}
			public void checkExit(int status) {
				Exited=true;
				throw new SecurityException("exit "+status);
			}
		});
		Thread t=new Thread(() -> {
			try { action.call(); } catch (Exception e) {}
		});
		t.start();
		try
		{
			for (long end=System.currentTimeMillis()+120000; t.isAlive() && System.currentTimeMillis()<end; Thread.sleep(50))
				for (Window w : Window.getWindows())
				{
					JOptionPane pane=w instanceof JDialog && w.isShowing() ? optionPane(w) : null;
					if (pane!=null)
					{
						//a hide that comes before show() has begun to wait leaves it waiting: hide until the action ends
						for (long until=System.currentTimeMillis()+10000; t.isAlive() && System.currentTimeMillis()<until; t.join(100))
							EventQueue.invokeLater(() -> w.setVisible(false));
						return String.valueOf(pane.getMessage());
					}
				}
			return null;
		}
		finally
		{
			t.join(10000);
			System.setSecurityManager(null);
		}
	}

	private static JOptionPane optionPane(Container c)
	{
		for (java.awt.Component k : c.getComponents())
		{
			JOptionPane p=k instanceof JOptionPane ? (JOptionPane)k : k instanceof Container ? optionPane((Container)k) : null;
			if (p!=null)
				return p;
		}
		return null;
	}
}//end class
