package ocr;

/**Told by ApplicationInstanceManager when another 
 *instance of the application tries to start
 **/
public interface ApplicationInstanceListener {
	public void newInstanceCreated();
}//end interface
