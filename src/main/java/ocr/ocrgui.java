/*
 * Runs a Swing window that loads a document image, measures text features on it and sends it for
 * text recognition. The constructor first reads settings from a properties resource on the class
 * path. It then builds the widgets, sizes the panels, adds the image viewer and redirects standard
 * output to a log file that it appends to. The measuring buttons take pixel readings from the
 * viewer and divide them by the current scale factor, so the side-panel fields hold sizes in
 * original image pixels. Digitizing runs on a worker thread: it checks those fields, runs a local
 * jar or uploads the image to a remote servlet and downloads the returned text, then opens the
 * result in an external editor command. Closing the window closes the log and writes the server
 * URL and image folder back to the settings resource.
 */
package ocr;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

public class ocrgui extends javax.swing.JFrame {
	/**
	 * Starts true so that errors raised while the config loads are printed; ReadConfigFile then
	 * replaces it from the config.
	 */
	private boolean Debug = true;
	/**
	 * Chooses the digitizing route in invokeOCRServer. As set here, the remote server route is
	 * taken, and the jar at local_ocr_executable runs only when this is true.
	 */
	private boolean OCRServerPresentLocally = false;	//looks for the ocr file on a remote server
	/**
	 * Default servlet address. ReadConfigFile overwrites it and the Parameters window edits it;
	 * both the image upload and the command request post to it.
	 */
	String ocr_server_url="http://www.ocrservice.example/servlet/ocrserver_caller";
	String local_ocr_executable="D:\\user\\ocr\\dist\\ocr.jar";
	/**
	 * Starting folder for the file chooser. It is loaded from config, edited in the Parameters
	 * window and saved when the window closes.
	 */
	String image_folder="";
	/**
	 * ImageFile holds the bare file name sent to the remote server in the command params.
	 * ImageFilePath holds the absolute path used for local reads and output names. Both stay null
	 * until an image is opened, and a null path stops digitizing.
	 */
	private String ImageFile=null;
	private String ImageFilePath=null;
	/**
	 * OcrOutFile is the path of the text produced by the latest digitize run; it is opened in the
	 * editor when it is non-null. Msg is scratch text for log lines and dialogs.
	 */
	private String OcrOutFile,Msg=null;
	
	/**
	 * Minimum accepted letter height after the 0.9 reduction in invokeOCRServer; three times this
	 * value, 39, is the maximum.
	 */
	static int PREF_BODY_HEIGHT=13;		//pref_body_ht - preferred body_height
	final static int DOC_VIEWER_LEFT_MARGIN=360;    //360 pxl for kansetting panel
	/**
	 * Read timeout in milliseconds for the remote command request; the upload request sets none.
	 */
	static int OCRClientReqTimeOut=60000;			//1 minute
	/**
	 * SFactor is the scale the viewer shows, and every measurement is divided by it. prev_factor
	 * is the last scale actually applied, so pressing Scale Image again with the same spinner
	 * value does nothing. CORRECTION_FACTOR shrinks the two spacing values before use: 30 becomes
	 * (int)25.5 = 25.
	 */
	float SFactor=1f,prev_factor=1f,CORRECTION_FACTOR=0.85f;
	/**
	 * Set by Binarize so that the next Scale Image press reapplies the factor even when it equals
	 * prev_factor; cleared once scaling runs.
	 */
	boolean force_scale;
    Dimension ScreenSize,frameSize;
	DocImagePanel di_pane; 

	/**
	 * Time stamp, on a 12-hour clock, put in front of the start and end log lines of a digitize
	 * run.
	 */
	SimpleDateFormat formatter;
	/**
	 * Appending stream to the log file that replaces System.out; it is closed when the window
	 * closes.
	 */
	PrintStream LogPS=null;


	/** Creates new form KanScan */
	public ocrgui() {
		// Config must load first, because initOtherComponents copies ocr_server_url and
		// image_folder into the Parameters fields and the file chooser. If the resource is missing
		// or unreadable, the message goes to the console and the process exits before any widget
		// is built.
		if (ReadConfigFile() == false)
		{	
			Msg="Error: Cannot read config file. Terminating...";
			System.out.println(Msg);
			JOptionPane.showMessageDialog(this,
				Msg,"Config File Open Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		// initComponents creates every widget that initOtherComponents then sizes, hides or fills,
		// so the order of these two calls matters.
		initComponents();
		initOtherComponents();
	}

	/**
	 *GUI related initializations
	 */
	private void initOtherComponents()
	{
		String jarpath=null;
		try
		{
			Toolkit tk = Toolkit.getDefaultToolkit(); 
			tk.getScreenResolution();

			ScreenSize=tk.getScreenSize(); 
			// Panel sizes come from the screen: 10 percent of the height plus 80 pixels are held
			// back, and the 360-pixel margin is taken off the width. For a 1920 by 1080 screen,
			// PanelHt = 1080 - 108 - 80 = 892, PanelWidth = 1560 and ImagePanelWidth = 1560 - 200
			// = 1360.
			PanelHt=ScreenSize.height-(int)(ScreenSize.height*0.10)-80;
			PanelWidth=ScreenSize.width-DOC_VIEWER_LEFT_MARGIN;
			ParamPanelWidth=200;
			ImagePanelWidth=PanelWidth-ParamPanelWidth;
			frameSize=ScreenSize;

			ParamPanel.setSize(ParamPanelWidth,PanelHt);

			// The grey-value label stays hidden until displayGreyValue first shows it. Scaling,
			// binarizing and opening an image hide it again because its last reading no longer
			// matches the display.
			GValue_jLabel.setVisible(false);
			DisplayImgFileName_jTextField.setText("");

			// The viewer goes on the west side of the content pane, with the parameter panel
			// already in the center, and gets the debug flag read from config.
			di_pane=new DocImagePanel();
			di_pane.setDebug(Debug);
			add(di_pane,"West");

			// The chooser opens in the configured folder and lists only files that ImageFilter
			// accepts, with the all-files choice removed.
			Image_jFileChooser.setCurrentDirectory(new File(image_folder));
			Image_jFileChooser.addChoosableFileFilter(new ImageFilter());
			Image_jFileChooser.setAcceptAllFileFilterUsed(false);

			force_scale=false;
			formatter=new SimpleDateFormat("yyyy.MM.dd hh:mm:ss z :", Locale.ENGLISH);

			// Finds the folder that holds the running code by going two levels up from the path of
			// this class file. From a jar the result looks like "file:/C:/app/x.jar!": dropping
			// the six-character prefix and the trailing "!" gives "C:/app/x.jar", and the ".jar"
			// check then keeps "C:/app".
			jarpath = new File(ocrgui.class.getResource("ocrgui.class").getPath()).getParentFile().getParent();
			
			if(jarpath.startsWith("file:"))
				jarpath = jarpath.substring(6,jarpath.length()-1);
				
			if(jarpath.endsWith(".jar"))
				jarpath = new File(jarpath).getParent();

			 // The log file sits in that folder and is opened for appending. From the setOut call
			 // on, every later System.out line in the process goes there instead of the console.
			 File logFile=new File(jarpath+File.separator+"kanscan.log");
			 LogPS=new PrintStream(new FileOutputStream(logFile,true));
			 System.setOut(LogPS);


			//set config parameters

			ocr_server_url_jTextField.setText(ocr_server_url);
			// The Parameters window starts with the loaded values; Config_jFrameWindowDeactivated
			// copies edits back.
			image_folder_jTextField.setText(image_folder);
		}
		catch(FileNotFoundException fe)
		{
			// Only opening the log file can raise this here. The frame still comes up and
			// System.out stays on the console, but the remaining steps, including filling the
			// Parameters fields, are skipped.
			Msg="Error - Cannot open log file - "+
				jarpath+File.separator+"kanscan.log";
			System.out.println(Msg);
			JOptionPane.showMessageDialog(this,
				Msg,"File Open Error", JOptionPane.ERROR_MESSAGE);
		}
	}//end initOtherComponents

	/**
	 *This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		// Builds every widget, wires each button and menu item to its handler method, and lays out
		// the Parameters window and the side panel with GroupLayout.
		Image_jFileChooser = new javax.swing.JFileChooser();
		// A separate window for the server URL and image folder that stays on top and cannot be
		// resized; it is hidden until the Parameters menu item shows it.
		Config_jFrame = new javax.swing.JFrame();
		ocr_server_url_jLabel = new javax.swing.JLabel();
		ocr_server_url_jTextField = new javax.swing.JTextField();
		image_folder_jLabel = new javax.swing.JLabel();
		image_folder_jTextField = new javax.swing.JTextField();
		ParamPanel = new javax.swing.JPanel();
		UserLetterHt_FormattedTextField = new javax.swing.JFormattedTextField();
		UserLetterHeight_Button = new javax.swing.JButton();
		UserHSpaceBetwTextBlk_Button = new javax.swing.JButton();
		UserHSpaceBetwTxtBlk_FormattedTextField = new javax.swing.JFormattedTextField();
		UserVSpaceBetwTextBlk_Button = new javax.swing.JButton();
		UserVSpaceBetwTxtBlk_FormattedTextField = new javax.swing.JFormattedTextField();
		ScaleImage_Button = new javax.swing.JButton();
		UserScaleFactor_jSpinner = new javax.swing.JSpinner();
		CallDigitize_jButton = new javax.swing.JButton();
		UserWhiteStart_jSpinner = new javax.swing.JSpinner();
		Binarize_Button = new javax.swing.JButton();
		GValue_jLabel = new javax.swing.JLabel();
		DisplayImgFileName_jLabel = new javax.swing.JLabel();
		DisplayImgFileName_jTextField = new javax.swing.JTextField();
		ocrguiMenuBar = new javax.swing.JMenuBar();
		File_jMenu = new javax.swing.JMenu();
		OpenImageDoc_jMenuItem = new javax.swing.JMenuItem();
		Exit_jMenuItem = new javax.swing.JMenuItem();
		Options_jMenu = new javax.swing.JMenu();
		jParams = new javax.swing.JMenuItem();

		Image_jFileChooser.setCurrentDirectory(new java.io.File("D:\\"));

		Config_jFrame.setTitle("Configurations");
		Config_jFrame.setAlwaysOnTop(true);
		Config_jFrame.setMinimumSize(new java.awt.Dimension(533, 198));
		Config_jFrame.setName("Configurations");
		Config_jFrame.setResizable(false);
		// Losing focus, not only closing, copies the edited values back into the fields.
		Config_jFrame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowDeactivated(java.awt.event.WindowEvent evt) {
				Config_jFrameWindowDeactivated(evt);
			}
		});

		ocr_server_url_jLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
		ocr_server_url_jLabel.setText("KanScan OCR Server URL");

		ocr_server_url_jTextField.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));

		image_folder_jLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
		image_folder_jLabel.setText("Default folder for images");

		image_folder_jTextField.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));

		GroupLayout Config_jFrameLayout = new GroupLayout(Config_jFrame.getContentPane());
		Config_jFrame.getContentPane().setLayout(Config_jFrameLayout);
		Config_jFrameLayout.setHorizontalGroup(
			Config_jFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, Config_jFrameLayout.createSequentialGroup()
				.addGap(30, 30, 30)
				.addGroup(Config_jFrameLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addGroup(GroupLayout.Alignment.LEADING, Config_jFrameLayout.createSequentialGroup()
						.addComponent(image_folder_jLabel)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 21, Short.MAX_VALUE)
						.addComponent(image_folder_jTextField, GroupLayout.PREFERRED_SIZE, 323, GroupLayout.PREFERRED_SIZE))
					.addGroup(GroupLayout.Alignment.LEADING, Config_jFrameLayout.createSequentialGroup()
						.addComponent(ocr_server_url_jLabel)
						.addGap(18, 18, 18)
						.addComponent(ocr_server_url_jTextField, GroupLayout.PREFERRED_SIZE, 323, GroupLayout.PREFERRED_SIZE)))
				.addGap(25, 25, 25))
		);
		Config_jFrameLayout.setVerticalGroup(
			Config_jFrameLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(Config_jFrameLayout.createSequentialGroup()
				.addGap(30, 30, 30)
				.addGroup(Config_jFrameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(ocr_server_url_jLabel)
					.addComponent(ocr_server_url_jTextField, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
				.addGap(18, 18, 18)
				.addGroup(Config_jFrameLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(image_folder_jLabel)
					.addComponent(image_folder_jTextField, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(33, Short.MAX_VALUE))
		);

		// Closing the main frame ends the process after formWindowClosing has closed the log and
		// saved the config.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("KanScan v2.0b");
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		ParamPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 255), 4));
		// The fixed 200-pixel width matches ParamPanelWidth used in initOtherComponents.
		ParamPanel.setMaximumSize(new java.awt.Dimension(200, 32767));
		ParamPanel.setMinimumSize(new java.awt.Dimension(200, 460));
		ParamPanel.setPreferredSize(new java.awt.Dimension(200, 460));

		UserLetterHt_FormattedTextField.setColumns(3);
		// Each of the three measurement fields takes whole numbers through the "#0" pattern.
		// getValue stays null until a value is committed or set by the button beside the field,
		// and invokeOCRServer treats null as 0.
		UserLetterHt_FormattedTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
		UserLetterHt_FormattedTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		UserLetterHt_FormattedTextField.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
		UserLetterHt_FormattedTextField.setPreferredSize(new java.awt.Dimension(40, 22));

		UserLetterHeight_Button.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
		UserLetterHeight_Button.setText("<html>Letter <br />Body Height</html>");
		// Each measuring button copies the viewer's current reading, converted to original pixels,
		// into the field beside it.
		UserLetterHeight_Button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				UserLetterHeight_ButtonActionPerformed(evt);
			}
		});

		UserHSpaceBetwTextBlk_Button.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
		UserHSpaceBetwTextBlk_Button.setText("<html>Horizontal Space <br />betw Text Blocks</html>"); // NOI18N
		UserHSpaceBetwTextBlk_Button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				UserHSpaceBetwTextBlk_ButtonActionPerformed(evt);
			}
		});

		UserHSpaceBetwTxtBlk_FormattedTextField.setColumns(3);
		UserHSpaceBetwTxtBlk_FormattedTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
		UserHSpaceBetwTxtBlk_FormattedTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		UserHSpaceBetwTxtBlk_FormattedTextField.setFont(new java.awt.Font("Tahoma 12", java.awt.Font.PLAIN, 12));
		UserHSpaceBetwTxtBlk_FormattedTextField.setPreferredSize(new java.awt.Dimension(40, 22));

		UserVSpaceBetwTextBlk_Button.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
		UserVSpaceBetwTextBlk_Button.setText("<html>Vertical Space  <br />betw Text Blocks</html>"); // NOI18N
		UserVSpaceBetwTextBlk_Button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				UserVSpaceBetwTextBlk_ButtonActionPerformed(evt);
			}
		});

		UserVSpaceBetwTxtBlk_FormattedTextField.setColumns(3);
		UserVSpaceBetwTxtBlk_FormattedTextField.setFormatterFactory(new javax.swing.text.DefaultFormatterFactory(new javax.swing.text.NumberFormatter(new java.text.DecimalFormat("#0"))));
		UserVSpaceBetwTxtBlk_FormattedTextField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		UserVSpaceBetwTxtBlk_FormattedTextField.setFont(new java.awt.Font("Tahoma 12", java.awt.Font.PLAIN, 12));

		ScaleImage_Button.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
		ScaleImage_Button.setText("Scale Image");
		ScaleImage_Button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ScaleImage_ButtonActionPerformed(evt);
			}
		});

		UserScaleFactor_jSpinner.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
		// Scale factor runs from 0.2 to 8.0 in steps of 0.2 and starts at 1.0. The values are
		// Float objects, which ScaleImage_ButtonActionPerformed reads through their string form.
		UserScaleFactor_jSpinner.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(1.0f), Float.valueOf(0.2f), Float.valueOf(8.0f), Float.valueOf(0.2f)));

		CallDigitize_jButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 18));
		CallDigitize_jButton.setText("Digitize Image");
		CallDigitize_jButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				CallDigitize_jButtonActionPerformed(evt);
			}
		});

		UserWhiteStart_jSpinner.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
		// White threshold runs from 0 to 240 in steps of 5. A value of 0 skips the 120 to 230
		// range check in invokeOCRServer and is sent as BValue=0.
		UserWhiteStart_jSpinner.setModel(new javax.swing.SpinnerNumberModel(0, 0, 240, 5));
		UserWhiteStart_jSpinner.setToolTipText("This pixel value and below will be WHITE");
		UserWhiteStart_jSpinner.setVerifyInputWhenFocusTarget(false);

		Binarize_Button.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
		Binarize_Button.setText("Binarize");
		Binarize_Button.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				Binarize_ButtonActionPerformed(evt);
			}
		});

		GValue_jLabel.setFont(new java.awt.Font("Arial", java.awt.Font.PLAIN, 11));
		GValue_jLabel.setForeground(new java.awt.Color(51, 51, 255));
		// Placeholder text only; displayGreyValue overwrites it before the label is first shown.
		GValue_jLabel.setText("Grey Value at 1234,2334 is 251");
		GValue_jLabel.setPreferredSize(new java.awt.Dimension(160, 14));

		DisplayImgFileName_jLabel.setText("Image File: ");	// NOI18N

		// Read-only display of the opened file name, set by OpenImageDoc_jMenuItemActionPerformed.
		DisplayImgFileName_jTextField.setEditable(false);
		DisplayImgFileName_jTextField.setForeground(new java.awt.Color(0, 51, 255));
		DisplayImgFileName_jTextField.setBorder(null);
		DisplayImgFileName_jTextField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				DisplayImgFileName_jTextFieldActionPerformed(evt);
			}
		});

		GroupLayout ParamPanelLayout = new GroupLayout(ParamPanel);
		ParamPanel.setLayout(ParamPanelLayout);
		ParamPanelLayout.setHorizontalGroup(
			ParamPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(ParamPanelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(ParamPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(ParamPanelLayout.createSequentialGroup()
						.addComponent(CallDigitize_jButton, GroupLayout.PREFERRED_SIZE, 168, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(28, Short.MAX_VALUE))
					.addGroup(ParamPanelLayout.createSequentialGroup()
						.addGroup(ParamPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(ParamPanelLayout.createSequentialGroup()
								.addGroup(ParamPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addGroup(GroupLayout.Alignment.TRAILING, ParamPanelLayout.createSequentialGroup()
										.addComponent(UserLetterHeight_Button, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(UserLetterHt_FormattedTextField, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE))
									.addGroup(ParamPanelLayout.createSequentialGroup()
										.addComponent(UserHSpaceBetwTextBlk_Button, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(UserHSpaceBetwTxtBlk_FormattedTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
									.addGroup(ParamPanelLayout.createSequentialGroup()
										.addComponent(UserVSpaceBetwTextBlk_Button, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(UserVSpaceBetwTxtBlk_FormattedTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 2, GroupLayout.PREFERRED_SIZE))
							.addGroup(GroupLayout.Alignment.TRAILING, ParamPanelLayout.createSequentialGroup()
								.addComponent(Binarize_Button, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(UserWhiteStart_jSpinner, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))
							.addGroup(GroupLayout.Alignment.TRAILING, ParamPanelLayout.createSequentialGroup()
								.addComponent(ScaleImage_Button, GroupLayout.PREFERRED_SIZE, 128, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(UserScaleFactor_jSpinner, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))
							.addGroup(ParamPanelLayout.createSequentialGroup()
								.addComponent(GValue_jLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 16, GroupLayout.PREFERRED_SIZE)))
						.addGap(20, 20, 20))))
			.addGroup(ParamPanelLayout.createSequentialGroup()
				.addGap(18, 18, 18)
				.addComponent(DisplayImgFileName_jLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(DisplayImgFileName_jTextField, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE)
				.addGap(22, 22, 22))
		);
		ParamPanelLayout.setVerticalGroup(
			ParamPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(GroupLayout.Alignment.TRAILING, ParamPanelLayout.createSequentialGroup()
				.addGap(6, 6, 6)
				.addGroup(ParamPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(DisplayImgFileName_jLabel)
					.addComponent(DisplayImgFileName_jTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(ParamPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(UserLetterHeight_Button, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
					.addComponent(UserLetterHt_FormattedTextField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
				.addGroup(ParamPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(ParamPanelLayout.createSequentialGroup()
						.addGap(18, 18, 18)
						.addComponent(UserHSpaceBetwTextBlk_Button, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addGap(18, 18, 18)
						.addComponent(UserVSpaceBetwTextBlk_Button, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGroup(ParamPanelLayout.createSequentialGroup()
						.addGap(27, 27, 27)
						.addComponent(UserHSpaceBetwTxtBlk_FormattedTextField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
						.addGap(35, 35, 35)
						.addComponent(UserVSpaceBetwTxtBlk_FormattedTextField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
				.addGap(37, 37, 37)
				.addGroup(ParamPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(UserScaleFactor_jSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(ScaleImage_Button, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE))
				.addGap(18, 18, 18)
				.addGroup(ParamPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(UserWhiteStart_jSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(Binarize_Button, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE))
				.addGap(18, 18, 18)
				.addComponent(GValue_jLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 165, Short.MAX_VALUE)
				.addComponent(CallDigitize_jButton, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
				.addGap(29, 29, 29))
		);

		// The side panel fills the center of the content pane; the viewer is added later on the
		// west side.
		getContentPane().add(ParamPanel, java.awt.BorderLayout.CENTER);

		File_jMenu.setText("File");

		// Ctrl+O opens an image, and Ctrl+P below opens the Parameters window.
		OpenImageDoc_jMenuItem.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_MASK));
		OpenImageDoc_jMenuItem.setText("Open Image Document");
		OpenImageDoc_jMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				OpenImageDoc_jMenuItemActionPerformed(evt);
			}
		});
		File_jMenu.add(OpenImageDoc_jMenuItem);

		Exit_jMenuItem.setText("Exit");
		Exit_jMenuItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				Exit_jMenuItemActionPerformed(evt);
			}
		});
		File_jMenu.add(Exit_jMenuItem);

		ocrguiMenuBar.add(File_jMenu);

		Options_jMenu.setText("Options");

		jParams.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, java.awt.event.InputEvent.CTRL_MASK));
		jParams.setText("Parameters");
		jParams.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jParamsActionPerformed(evt);
			}
		});
		Options_jMenu.add(jParams);

		ocrguiMenuBar.add(Options_jMenu);

		setJMenuBar(ocrguiMenuBar);

		// Sizes the frame for the side panel alone; createAndShowGUI packs again after the viewer
		// has been added.
		pack();
	}//end initComponents

	/**Scale up or down image of doc viewer panel
	 **/
    private void ScaleImage_ButtonActionPerformed(ActionEvent evt) {
		// Reading the value through its string works whatever Number subtype the spinner returns.
		// Scaling runs only when the value differs from the last one applied or Binarize forced
		// it: going from 1.0 to 1.4 rescales, and pressing again at 1.4 does nothing.
		float sfactor=Float.valueOf(UserScaleFactor_jSpinner.getValue().toString()).floatValue();
		SFactor=sfactor;
		
		if (prev_factor!=sfactor || force_scale)
		{
			 // The viewer gets both the rescaled image and the factor it now shows. The grey-value
			 // label is hidden because its reading was taken before rescaling.
			 di_pane.scaleDocImage(sfactor);
			 di_pane.setScaleFactor(sfactor);
			 
			prev_factor=sfactor;
			force_scale=false;
			GValue_jLabel.setVisible(false);
		}
	}

	/**Set and show user letter height from img panel
	 **/
	private void UserLetterHeight_ButtonActionPerformed(ActionEvent evt) {	
		// Converts the viewer's measurement back to original image pixels by dividing by the
		// displayed scale and truncating: 40 measured at scale 2.0 gives 20, and 25 at 2.0 gives
		// 12.
		UserLetterHt_FormattedTextField.setValue((int)(di_pane.getUserLetterheight()/SFactor));
	}
	
	/**Set and show user hspace between texts from img panel
	 **/
	private void UserHSpaceBetwTextBlk_ButtonActionPerformed(ActionEvent evt) {	
		// Same conversion for horizontal spacing; invokeOCRServer later shrinks the value again by
		// CORRECTION_FACTOR.
		UserHSpaceBetwTxtBlk_FormattedTextField.setValue((int)(di_pane.getUserHSpaceBetwTextBlk()/SFactor));
	}
	
	/**Set and show user vspace between texts from img panel
	 **/
	private void UserVSpaceBetwTextBlk_ButtonActionPerformed(ActionEvent evt) {	
		// Same conversion and later shrinking for vertical spacing.
		UserVSpaceBetwTxtBlk_FormattedTextField.setValue((int)(di_pane.getUserVSpaceBetwTextBlk()/SFactor));
	}
	
	/**Exit from tool
	 **/
	private void Exit_jMenuItemActionPerformed(ActionEvent evt) {
		// Ends the process directly, so windowClosing does not fire here. Unlike closing the
		// window, this does not close the log stream explicitly and does not call SaveConfigFile.
		System.exit(0);
	}

	/**Open an image file containing a 
	 *document image
	 **/
	private void OpenImageDoc_jMenuItemActionPerformed(ActionEvent evt) {
		// Reads image_folder again each time, so a folder changed in the Parameters window takes
		// effect on the next open.
		Image_jFileChooser.setCurrentDirectory(new File(image_folder));
		
		int returnVal=Image_jFileChooser.showOpenDialog(ocrgui.this);
		
		if (returnVal==JFileChooser.APPROVE_OPTION) 
		{
			GValue_jLabel.setVisible(false);
			
			File file=Image_jFileChooser.getSelectedFile();
			// The bare name goes to the display field and later into the remote params; the
			// absolute path is used for reading and for naming output.
			ImageFile=file.getName();
			DisplayImgFileName_jTextField.setText(ImageFile);
			ImageFilePath=file.getAbsolutePath();

			System.out.println("Opening: " + ImageFilePath + " ...");
			
			//show this image on docviewer panel
			di_pane.openImageFile(ImageFilePath);
			// A new image starts unscaled: the field, the spinner and the viewer are all reset to
			// 1, so the first Scale Image press with any other value applies it.
			SFactor=prev_factor=1f;	//set scale factor to 1 initially
			UserScaleFactor_jSpinner.setValue(1f); //set Sfactor=1 on spinner
			di_pane.setScaleFactor(SFactor);
		}
		else
			System.out.println("Open command cancelled by user.");
	}

	/**Digitize - Call OCR server on a thread of its own,
	 *so that the window keeps painting while the server works
	 **/
    private void CallDigitize_jButtonActionPerformed(ActionEvent evt) {
		// Runs the whole digitize job on a new thread so the event dispatch thread keeps painting
		// while it waits on the server or child process. Each press starts its own thread.
		new Thread(new Runnable() {
			public void run() {
				invokeOCRServer();
			}
		}).start();
	}//end method

	/**Call OCR server or OCR executable to extract 
	 *text from image file
	 **/
	private void invokeOCRServer()
	{
		// Checks the inputs, disables the button, runs one of the two recognition routes, then
		// opens the result and enables the button again. Every rejected input returns before the
		// button is disabled, so a rejected input never leaves the button stuck.
		try
		{
			// No image has been opened yet, so there is nothing to send.
			if (ImageFilePath==null)
			{

				Msg="Please select an image file to digitize.";

				JOptionPane.showMessageDialog(this,
					Msg,"Image File Open Error", JOptionPane.ERROR_MESSAGE);

				return;
			}// end if

			Process p=null;
			//verify params
			int letterht=0,hspace=0,vspace=0,whitethshld=0;
			
			// The field value is cut to 90 percent before the bounds are checked: 20 becomes 18
			// and passes, 14 becomes 12 and falls below 13, and 45 becomes 40 and exceeds 39. An
			// empty field gives 0, which skips the lower bound and is sent as BHeight=0.
			Object obj=UserLetterHt_FormattedTextField.getValue();
			if(obj==null)
				letterht=0;
			else
			{ 
			letterht=(int)(Integer.parseInt(obj.toString())*0.9); 
			//We compensate err between scaled image and real image letter-ht
			}

			//bounds on letter height
			if (letterht!=0 && letterht< PREF_BODY_HEIGHT)
			{
				JOptionPane.showMessageDialog(this,
				"Letter Height is less than 15 pixels.\n" +
				"Image resolution is low. Cannot digitize image.",
				"Low Resolution", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The upper bound is 3 × PREF_BODY_HEIGHT = 39, checked after the 0.9 reduction.
			if (letterht> PREF_BODY_HEIGHT*3)
			{
				JOptionPane.showMessageDialog(this,
				"Image resolution is very high. Cannot digitize image.",
				"High Resolution", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Both spacing values are shrunk by CORRECTION_FACTOR, so 40 becomes 34; an empty
			// field gives 0.
			obj=UserHSpaceBetwTxtBlk_FormattedTextField.getValue();
			if(obj==null)
				hspace=0;
			else
			{
				hspace=(int)(Integer.parseInt(obj.toString())*CORRECTION_FACTOR);
			}
			
			obj=UserVSpaceBetwTxtBlk_FormattedTextField.getValue();
			if(obj==null)
				vspace=0;
			else
			{
				vspace=(int)(Integer.parseInt(obj.toString())*CORRECTION_FACTOR);
			}
			
			obj=UserWhiteStart_jSpinner.getValue();
			if(obj==null)
				whitethshld=0;
			else
			{
				// A nonzero threshold must lie between 120 and 230 inclusive: 115 and 235 are
				// rejected, while 120 and 230 pass.
				whitethshld=Integer.parseInt(obj.toString());
			
				if(whitethshld!=0 && (whitethshld<120 || whitethshld>230))
				{
					JOptionPane.showMessageDialog(this,
					"White Threshold value is too low or too high.\n" +	
					"Preferred values between 120 and 230. Please, verify.",
					"White Threshold Value Error", JOptionPane.ERROR_MESSAGE);
					return;
				}//end if
			}

			// The button stays disabled for the rest of the run so it cannot start another job.
			// The end of this method restores it, including after an IOException.
			CallDigitize_jButton.setText("Please Wait...");
			CallDigitize_jButton.setEnabled(false);
				
			System.out.println(formatter.format(new Date()) + "Invoking OCR Server...");
			// Cleared so that the end of the method opens only a file produced by this run, never
			// the previous one.
			OcrOutFile=null;

			if (this.OCRServerPresentLocally)
			{
			
				// Local route: runs the jar at local_ocr_executable as a child Java process. A jar
				// that is missing or not executable is reported, OcrOutFile stays null, and
				// nothing is opened.
				File of=new File(local_ocr_executable);

				if (!of.canExecute())
				{
					System.out.println("Error - cannot find OCR server...");
					JOptionPane.showMessageDialog(this,
						"Error - Cannot find OCR Server.","Invoke OCR Server Error", JOptionPane.ERROR_MESSAGE);
				}
				else
				{
					// Example command: "java -jar <jar> File=C:\scans\page1.png BValue=150
					// BHeight=18". Runtime.exec splits it on whitespace into separate arguments.
					String cmd="java -jar "+local_ocr_executable+" File="+ImageFilePath+
						" BValue="+whitethshld+" BHeight="+letterht;

					if (Debug==true)
						System.out.println(cmd);

					p = Runtime.getRuntime().exec(cmd);

					// Copies the child's standard output into the log line by line. The loop ends
					// only when the child closes that stream, which is how this thread waits for
					// it.
					BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
					String inputLine;

					while ((inputLine = in.readLine()) != null) {
						System.out.println(inputLine);
					}
					in.close();
				
					File pf=new File(ImageFilePath);
		
					// The result path points to an "ocrout" folder beside the image, named from
					// the text before the first dot: C:\scans\page1.png gives
					// C:\scans\ocrout\page1_ocr.txt, and a name like a.b.png gives a_ocr.txt.
					OcrOutFile=pf.getParent()+File.separator+"ocrout"+File.separator+
						pf.getName().substring(0,pf.getName().indexOf('.'))+"_ocr.txt";
				}
			} 
			else	//OCR local executable is not present. call remote ocr server
			{

				// The remote route sends the bare file name plus the two values, such as
				// "page1.png BValue=150 BHeight=18". call_remote_ocr_server uploads the image
				// first and sets OcrOutFile only when a file is downloaded.
				String params=ImageFile+" BValue="+whitethshld+
					" BHeight="+letterht;
				
				call_remote_ocr_server(params);		//ocr files downloaded from this call
			}//end else
		}
		catch (IOException e) {
			// Reached only from the local route, because the remote methods catch their own IO
			// errors.
			System.out.println("Error invoking OCR server...");
			JOptionPane.showMessageDialog(this,
				"There was an error while invoking OCR Server. Please, check log file for details.",
				"Invoke OCR Server Error", JOptionPane.ERROR_MESSAGE);

			if (Debug)
				e.printStackTrace();
		}

		try
		{
			// Opens the result by running an external editor command with the file path as its
			// argument; nothing waits for the editor to close.
			if (OcrOutFile!=null)
			{
				System.out.println(formatter.format(new Date())+
					"Digitization completed - OCRFile is " + OcrOutFile);

				Runtime.getRuntime().exec("notepad.exe " +  OcrOutFile);
			}
		}
		catch(Exception e)
		{ 
			System.out.println("Error lauching notepad.exe..."); 
			JOptionPane.showMessageDialog(this,
				"There was an error while opening OCR file using notepad.\n"+
				"Please, check log file for details.",
				"View OCR File Error", JOptionPane.ERROR_MESSAGE);

			if (Debug)
				e.printStackTrace();
		} 
		// Restores the button label and enables the button for the next run.
		CallDigitize_jButton.setText("Digitize Image");
		CallDigitize_jButton.setEnabled(true);
		}//end method

	/**Call OCR server to extract text from image file
	 **/
	private void call_remote_ocr_server(String params)
	{
		// Two requests go to the same URL: uploadImage posts the image, then this method posts the
		// command, and a failed upload returns before the second request. The reply is read line
		// by line: "##FileName" lines start a download, remote error lines raise a dialog, and all
		// other lines are logged.
		URL url;
		URLConnection connection;
		String msg_from_server;
		try
		{
			System.out.println("OCR server is on a remote server.");

			if (uploadImage()==false)
				return;

			url= new URL(ocr_server_url);
			connection = url.openConnection();

			// Enabling output makes the HTTP connection send a POST. The 60000 ms read timeout
			// limits each wait for reply data, and on expiry it throws a SocketTimeoutException,
			// which the IOException branch below handles.
			connection.setDoOutput(true);
			connection.setReadTimeout(OCRClientReqTimeOut);

			//content type tells the server that a command with params follows
			connection.setRequestProperty("Content-Type",	"OCRCommand");

			//create a output stream on this connection. 
			//we will write the parameters in this stream/
			OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());

			//write the params
			out.write("params=" + URLEncoder.encode(params, "UTF-8"));

			// Closing the writer flushes the URL-encoded body, so "page1.png BValue=150
			// BHeight=18" is sent as "params=page1.png+BValue%3D150+BHeight%3D18".
			out.close();
			
			//now read response from server
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			//check the response stream for any system signals
			while ((msg_from_server = in.readLine()) != null)
			{ 
				// Each "##FileName" line carries a download URL after its first '='. If several
				// arrive, each writes the same output path and OcrOutFile keeps the last one.
				if (msg_from_server.startsWith("##FileName") )
				{
						if(downloadFileFromURL(msg_from_server)==false)
						{
							Msg="Error while reading OCR file from remote server...";
							System.out.println(Msg);
							JOptionPane.showMessageDialog(this, Msg, "OCR File Receive Error", JOptionPane.ERROR_MESSAGE);
						}//end if
				}
				else if (msg_from_server.startsWith("Remote OCRServer - Error"))
				{ 
					// A remote error line is logged and shown as it arrived, and reading then
					// continues with the next line.
					System.out.println(msg_from_server);

					JOptionPane.showMessageDialog(this,
						msg_from_server,"Remote OCR Error", JOptionPane.ERROR_MESSAGE);

				}
				else
					System.out.println(msg_from_server);
			}

			in.close();
		}
		catch (MalformedURLException murl)
		{
			// Invalid URL text typed into the Parameters window ends up here.
			Msg="Error while invoking remote OCR server...\n"+
				"Please, check if the url address for remote ocr server is correct.";
			System.out.println(Msg);
			JOptionPane.showMessageDialog(this, Msg, "Invoke OCR Server Error", JOptionPane.ERROR_MESSAGE);
		}
		catch (IOException io)
		{ 
			Msg="Error while invoking remote OCR server...\n"+
			"Please, check if the url address for remote ocr server is correct.\nAnd, if network is available.";
			System.out.println(Msg);
			JOptionPane.showMessageDialog(this, Msg, "Invoke OCR Server Error", JOptionPane.ERROR_MESSAGE);

			if (Debug)
				io.printStackTrace();
		}
	}//end method

	/**Upload image file to OCR server
	 **/
	private boolean uploadImage()
	{
		// Returns true only when the whole image was posted and the reply was read. Every failure
		// shows a dialog and returns false, which stops call_remote_ocr_server before the command
		// request.
		URL url;
		HttpURLConnection con;
		String msg_from_server;
		try
		{
			//read the file to be uploaded into a byte array.
			File pf=new File(ImageFilePath);
			// Decodes the image and encodes it again as PNG in memory, so the server receives PNG
			// bytes whatever the source format; the whole encoded image is held in buf.
			BufferedImage bufferedImage = ImageIO.read(pf);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			ImageIO.write(bufferedImage,"png",byteStream);
			byte[] buf = byteStream.toByteArray();

			url =new URL(ocr_server_url);
			
			con=(HttpURLConnection)url.openConnection();
			con.setDoInput(true);
			
			// send the data in smaller chunks
			con.setDoOutput(true);
			con.setUseCaches (false);
			// Chunked streaming sends the body in pieces of up to 1000 bytes without a
			// Content-Length header, and it must be set before the output stream is opened. The
			// "Image" content type sets this request apart from the "OCRCommand" one sent later to
			// the same URL.
			con.setChunkedStreamingMode(1000);
			con.setRequestProperty("Content-Type","Image");

			con.setRequestMethod("POST");

			//get the servlet output stream and write the bytes
			OutputStream os = con.getOutputStream();
			os.write(buf);
			os.flush();
			os.close();

			// Make sure it is open for read...
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

			// Reading the reply completes the exchange. An HTTP error status makes getInputStream
			// throw an IOException, so an upload the server rejects returns false. Reply lines
			// only go to the log.
			while ((msg_from_server = in.readLine()) != null){ 
				System.out.println(msg_from_server);
			}
			in.close();

			return true;
		}
		catch (MalformedURLException murl)
		{
			Msg="Error while uploading image to remote OCR server...\n"+
				"Please, check if the url for remote ocr server is correct.";
			System.out.println(Msg);
			JOptionPane.showMessageDialog(this, Msg, "Upload Image Error", JOptionPane.ERROR_MESSAGE);
		}
		catch (IOException io)
		{
			Msg="Error while uploading image to remote OCR server...\n"+
			"Please, check if the url for remote ocr server is correct.\nAnd, if network is available.";
			System.out.println(Msg);
			JOptionPane.showMessageDialog(this, Msg, "Upload Image Error", JOptionPane.ERROR_MESSAGE);

			// In debug mode only the exception message is logged, not the stack trace.
			if (Debug)
				System.out.println(io.getMessage());
		}

		return false;
	}//end method


	/**Download ocr output file from OCR server
	 **/
	private void downloadOCRFile(BufferedReader in)
	{
		// Copies lines from a reply reader that is already open into a UTF-8 text file, until a
		// line starting with "##File End##" or the end of the stream; the marker line is not
		// written. C:\scans\page1.png gives C:\scans\page1_r_ocr.txt. A path with no dot returns
		// without writing and leaves OcrOutFile unchanged.
		String msg_from_server;
		try
		{
			//strip the extension of the file name, not a dot in a folder name
			int index=ImageFilePath.lastIndexOf('.');

			if (index==-1)
				return;

			String ocrfile=ImageFilePath.substring(0,index)+"_r_ocr.txt";

			System.out.println("OCR out file is " + ocrfile);

			BufferedWriter out = new BufferedWriter( new OutputStreamWriter(new FileOutputStream(ocrfile),"UTF8"));
			
			while ((msg_from_server = in.readLine()) != null)
			{ 
				if (msg_from_server.startsWith("##File End##"))
					break;

				out.write(msg_from_server);
				// newLine writes the platform line separator, whatever separator the server used.
				out.newLine();
			}

			out.close();

			// Set only after a complete write, so the editor is never pointed at a partly written
			// file.
			OcrOutFile=ocrfile;
		}
		catch (IOException io)
		{ 	
			Msg="Error while reading OCR file from remote server...";
			System.out.println(Msg);
			JOptionPane.showMessageDialog(this, Msg, "OCR File Receive Error", JOptionPane.ERROR_MESSAGE);

			if (Debug)
				io.printStackTrace();
		}
	}//end method

	/**Download ocr output file from OCR server
	 **/
	private boolean downloadFileFromURL(String msg_from_server)
	{
		
		String line = "";
		
		try{

			// Everything after the first '=' is taken as the URL, so "##FileName=<url>" yields
			// "<url>". A line with no '=' gives index -1, so the whole line is parsed as a URL,
			// fails, and the method returns false.
			int index=msg_from_server.indexOf('=');
	
			URL url = new URL(msg_from_server.substring(index+1));
			
			URLConnection con = url.openConnection();
			BufferedInputStream in = new BufferedInputStream(con.getInputStream());

			//strip the extension of the file name, not a dot in a folder name
			index=ImageFilePath.lastIndexOf('.');
			if (index==-1)
				return false;

			// The bytes land first under a temporary name with an extra '0' at the end, such as
			// C:\scans\page1_r_ocr.txt0, and are later rewritten under the same name without that
			// last character.
			String ocrfile=ImageFilePath.substring(0,index)+"_r_ocr.txt0";
			FileOutputStream out = new FileOutputStream(ocrfile);
			int i = 0;
			byte[]bytesIn = new byte[1024];
			// read returns -1 at the end of the stream, which ends the copy. The bytes are stored
			// as received, without decoding.
			while ((i = in.read(bytesIn)) >= 0) {
			   out.write(bytesIn, 0, i);
			}

			out.close();
			in.close();
			
			//rewrite the downloaded file with CRLF line endings
			File file = new File(ocrfile);
			// Reading the file again as UTF-8 and writing each line followed by "\r\n" turns both
			// LF and CRLF endings into CRLF. Afterwards the temporary file is deleted and
			// OcrOutFile points at the rewritten file.
			BufferedReader reader = new BufferedReader(new FileReader(file,StandardCharsets.UTF_8));
			ocrfile=ocrfile.substring(0,ocrfile.length()-1);
			FileWriter writer = new FileWriter(ocrfile,StandardCharsets.UTF_8);

			while ((line=reader.readLine())!=null) {
				writer.write(line + "\r\n");
			}

			writer.close();
			reader.close();

			System.out.println("OCR out file is " + ocrfile);
			file.delete();

			OcrOutFile=ocrfile;
			return true;
			}
		
			catch (MalformedURLException mf)
			{
			// Failures here only log their message; call_remote_ocr_server shows the dialog when
			// false comes back.
			System.out.println(mf.getMessage());
			}
			catch (IOException io)
			{
			System.out.println(io.getMessage());
			}
			return false;
				
	}//end method

	/**
	 * Static so that code in the package without a reference to the frame can show a reading. It
	 * works through the static label field that initComponents assigns.
	 */
	protected static void displayGreyValue(String s)
	{
		GValue_jLabel.setVisible(true);
		GValue_jLabel.setText(s);
	}
	
	/**
	 * Loads kanscanconfig.lic from beside this class on the class path and returns false when it
	 * is absent or unreadable, which makes the constructor exit. A key missing from the file
	 * leaves its field null. Debug becomes true only when "messages" equals "debugyes", ignoring
	 * case; a missing key gives false.
	 */
	boolean ReadConfigFile()
	{
		Properties p;
		URL url;
				
		try
		{
			p=new Properties();
			
			url=this.getClass().getResource("kanscanconfig.lic");
			if (url==null)
				return false;
			p.load(url.openStream());		
			
			ocr_server_url=p.getProperty("ocr_server_url");

			image_folder=p.getProperty("image_folder");

			Debug="debugyes".equalsIgnoreCase(p.getProperty("messages"));
			
			return true;
		}
		catch (FileNotFoundException e)
		{
			if (Debug)
				System.out.println(e);
			return false;
		}
		catch (IOException e)
		{
			if (Debug)
				System.out.println(e);
			return false;
		}
	}//end method
	
	/**
	 * Writes the server URL and image folder back into the same resource. It loads the current
	 * file first so that keys it does not touch, such as messages, are kept, then overwrites the
	 * two keys and stores the result. The target is url.getFile(), so the resource must be a plain
	 * file on disk; otherwise the open fails and the error dialog appears.
	 */
	void SaveConfigFile()
	{
		Properties p;
		URL url;
		
		try
		{
			p=new Properties();
			
			url=this.getClass().getResource("kanscanconfig.lic");
			
			if (url==null)
			{
				Msg="Error saving license file...";
				System.out.println(Msg);
				JOptionPane.showMessageDialog(this,
					Msg,"Config Save Error", JOptionPane.ERROR_MESSAGE);
				return;
			}//end if
			
			p.load(url.openStream());		
			p.put("ocr_server_url",ocr_server_url);
			p.put("image_folder",image_folder);
			
			FileOutputStream out=new FileOutputStream(url.getFile());
			// store writes this text as a comment header, followed by a time stamp, before the
			// properties.
			p.store(out,"/* properties updated */");
			out.close();
		}
		catch (FileNotFoundException e)
		{
			if (Debug)
				System.out.println(e);
			JOptionPane.showMessageDialog(this,
				"Error saving license file...\n"+e.getMessage(),"Config Save Error", JOptionPane.ERROR_MESSAGE);
		}
		catch (IOException e)
		{
			if (Debug)
				System.out.println(e);
			JOptionPane.showMessageDialog(this,
				"Error saving license file...\n"+e.getMessage(),"Config Save Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	


	/**
	 * Thresholds the displayed image at the spinner value under the current scale. It then sets
	 * force_scale so the next Scale Image press reapplies scaling even at an unchanged factor.
	 */
	private void Binarize_ButtonActionPerformed(java.awt.event.ActionEvent evt) 
	{
		GValue_jLabel.setVisible(false);
		di_pane.binarizeImage(Integer.parseInt(UserWhiteStart_jSpinner.getValue().toString()),SFactor);
		force_scale=true;
	}

	private void jParamsActionPerformed(ActionEvent evt) {
		// Centers the Parameters window on the screen before showing it.
		Config_jFrame.setLocationRelativeTo(null);
		Config_jFrame.setVisible(true);
		Config_jFrame.requestFocus();
	}

	/**
	 * Runs whenever the Parameters window loses focus. The copied folder and URL apply to the next
	 * file open and the next server call, and they are saved only when the main window closes.
	 */
	private void Config_jFrameWindowDeactivated(java.awt.event.WindowEvent evt) {
		if (!image_folder.equals(image_folder_jTextField.getText()))
			image_folder=image_folder_jTextField.getText();
		ocr_server_url=ocr_server_url_jTextField.getText();
	}

	/**
	 * The log is closed first, so from here System.out points at a closed stream and anything
	 * SaveConfigFile prints is dropped. Its dialogs still appear.
	 */
	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		if (LogPS!=null) 
			LogPS.close();
		SaveConfigFile();
	}

	/**
	 * Empty handler wired to the read-only file name field.
	 */
	private void DisplayImgFileName_jTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
	}

	
	private javax.swing.JButton Binarize_Button;
	private javax.swing.JButton CallDigitize_jButton;
	private javax.swing.JFrame Config_jFrame;
	private javax.swing.JLabel DisplayImgFileName_jLabel;
	private javax.swing.JTextField DisplayImgFileName_jTextField;
	private javax.swing.JMenuItem Exit_jMenuItem;
	private javax.swing.JMenu File_jMenu;    
	/**
	 * Static so that displayGreyValue can reach it without an instance; each ocrgui construction
	 * assigns it again.
	 */
	private static javax.swing.JLabel GValue_jLabel;
	private javax.swing.JFileChooser Image_jFileChooser;
	private javax.swing.JMenuItem OpenImageDoc_jMenuItem;
	private javax.swing.JMenu Options_jMenu;
	private javax.swing.JPanel ParamPanel;
	private javax.swing.JButton ScaleImage_Button;
	private javax.swing.JButton UserHSpaceBetwTextBlk_Button;
	private javax.swing.JFormattedTextField UserHSpaceBetwTxtBlk_FormattedTextField;
	private javax.swing.JButton UserLetterHeight_Button;
	private javax.swing.JFormattedTextField UserLetterHt_FormattedTextField;
	private javax.swing.JSpinner UserScaleFactor_jSpinner;
	private javax.swing.JButton UserVSpaceBetwTextBlk_Button;
	private javax.swing.JFormattedTextField UserVSpaceBetwTxtBlk_FormattedTextField;
	private javax.swing.JSpinner UserWhiteStart_jSpinner;
	private javax.swing.JLabel image_folder_jLabel;
	private javax.swing.JTextField image_folder_jTextField;
	private javax.swing.JMenuItem jParams;
    private javax.swing.JLabel ocr_server_url_jLabel; 
    private javax.swing.JTextField ocr_server_url_jTextField; 

	private javax.swing.JMenuBar ocrguiMenuBar;


	/**
	 * Runs on the event dispatch thread.
	 */
	private static void createAndShowGUI()
	{
		//Create and set up the window.
		ocrgui frame = new ocrgui();
		// Packing again sizes the frame to include the viewer added after the pack in
		// initComponents; the frame is then centered and shown.
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

    public static void main(String args[]) {

		// Before any window exists, ApplicationInstanceManager.registerInstance decides whether
		// this process may go on. On false, a dialog is shown and the process exits.
		if (!ApplicationInstanceManager.registerInstance()) 
		{
			JOptionPane.showMessageDialog(null,
				"Another instance of this application is already running.  Exiting.",
				"Multiple Instance Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		// The registered listener's newInstanceCreated callback has an empty body.
		ApplicationInstanceManager.setApplicationInstanceListener(
			new ApplicationInstanceListener() {
			public void newInstanceCreated() {
			}
		});

		// The frame is built on the event dispatch thread, as Swing requires for creating
		// components.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});

    }
    
	/**
	 * Panel sizes computed from the screen in initOtherComponents. They are static, so all
	 * instances share them.
	 */
	static int PanelHt,PanelWidth,ParamPanelWidth,ImagePanelWidth;
}//end class
