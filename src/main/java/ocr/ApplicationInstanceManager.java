package ocr;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**Lets one instance of the application run at a time.
 *The first instance holds a server socket on the loopback address;
 *a later instance finds the port taken, tells the first one and gives up.
 **/
public class ApplicationInstanceManager {
	final static int SINGLE_INSTANCE_NETWORK_PORT=44331;
	private static ApplicationInstanceListener subListener=null;

	/**Returns true for the first running instance, false while another one runs
	 **/
	public static boolean registerInstance()
	{
		final ServerSocket socket;
		try
		{
			socket=new ServerSocket(SINGLE_INSTANCE_NETWORK_PORT,10,InetAddress.getLoopbackAddress());
		}
		catch (IOException e)
		{
			System.out.println("Port "+SINGLE_INSTANCE_NETWORK_PORT+" is taken - another instance is running.");
			try
			{
				new Socket(InetAddress.getLoopbackAddress(),SINGLE_INSTANCE_NETWORK_PORT).close();
			}
			catch (IOException ce)
			{
				System.out.println(ce.getMessage());
			}
			return false;
		}

		Thread instanceListenerThread=new Thread(new Runnable() {
			public void run() {
				while (!socket.isClosed())
				{
					try
					{
						socket.accept().close();
						if (subListener!=null)
							subListener.newInstanceCreated();
					}
					catch (IOException e)
					{
						System.out.println(e.getMessage());
					}
				}
			}
		});
		instanceListenerThread.setDaemon(true);
		instanceListenerThread.start();
		return true;
	}//end method

	public static void setApplicationInstanceListener(ApplicationInstanceListener listener)
	{
		subListener=listener;
	}
}//end class
