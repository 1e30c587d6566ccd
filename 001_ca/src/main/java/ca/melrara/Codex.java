package ca.melrara;

import ca.melrara.gui.attributeeditor.ApplicationQuitter;
import ca.melrara.attributeeditor.DocumentUpdater;
import ca.melrara.attributeeditor.LicenseFileDialog;
import ca.melrara.gui.attributeeditor.NewDocumentAction;
import ca.melrara.gui.attributeeditor.StartupChoice;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.AppPreferences;
import ca.melrara.plugin.DebugFlag;
import ca.melrara.plugin.DebugSettings;
import ca.melrara.plugin.Log;
import ca.melrara.window.MainFrame;
import ca.melrara.window.RichTextScrollPane;
import ca.melrara.window.WindowManager;

import de.schlichtherle.util.ObfuscatedString;

import licensing.client.Layout;
import licensing.client.License;
import licensing.client.LicenseInfo;
import licensing.client.LicenseManager;
import licensing.client.StartupAction;

import java.awt.Desktop;
import java.awt.SplashScreen;
import java.awt.SystemColor;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.Vector;

import javafx.application.Platform;

import javax.swing.JApplet;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Main UI class. Static class that handles the main logic for the UI.
 */
public class Codex {

	/*
	 * Identifies the file to use for the license file.
	 */
	private static final String dataFileName;
	/**
	 * These three values are resolved once here and passed unchanged to every LicenseManager that
	 * createLicenseManager builds.
	 */
	private static final String serverName;
	private static final String serverKey;
	private static final String endpointUrl;
	/** The localized error prefix */
	private static String errorPrefix;
	/** The localized help URL */
	private static String helpUrl;
	/** The applet reference (always null) */
	private static final JApplet applet;
	/** The content holder (always null) */
	private static final RichTextScrollPane frameHolder;

	/**
	 * Window manager.
	 */
	static final WindowManager windowManager;

	static {
		new ObfuscatedString(new long[]{-4105070934065252210L, -4672338205243281593L}).toString();
		dataFileName = (new ObfuscatedString(new long[]{
				1975067276566591495L, 8557115918792069590L, -1586111493839337688L
				})).toString();
		serverName = (new ObfuscatedString(new long[]{
				5864257381660721779L, 7134559131014641630L
				})).toString();
		serverKey = (new ObfuscatedString(new long[]{
				-350538054635089882L, -2547163620864532362L, -5322993699413833214L,
				-8328723417555597663L, 3969813343152542190L, 1270113677486269681L,
				-6668084755174116846L, -5861596538087953801L, -8645788801167761715L,
				-2943957142892864980L, -3762201371331328951L, -4635085564676446776L,
				-5552658209433099467L, 2077070395355416915L, 5135131735813896300L,
				4976605546259757781L, 9010734069931245342L, -6333824777974898910L,
				8532662874968902543L, 2655734405057034754L, -2743885460491342372L,
				9142721163986510745L, 1113722273187851661L, -5183526636431262623L,
				-1252572984562091418L, -5443418993142917966L, -2294640392364056495L,
				-3599580080031093513L, 1337432096349142218L, 7586831203536851413L,
				6434920311964769025L, -7846161738041483593L, -9184435735699155467L,
				-5696283523759681736L, -4298279598173566390L, 275967934729754773L,
				-2836305580987056697L, 7868791988025387953L, 3544953024260031939L,
				3234003667827696025L, -1691903655191796810L, -2771540788385490014L,
				-2055774411797380315L, -2001185802514899711L, -2185957277389761654L,
				2360217526056814215L, -3816719313129440390L, -2074860114295839153L,
				2712618121186212622L, 9122975661627024286L, -7569505687070463281L,
				6964208611626538555L, -2057779981876449959L, -6983234364017977012L,
				-7047078016641927276L, 4573954987648496002L, -3337228224018022707L,
				-2349141677610815363L, -2230017877747438090L, -5975953825353569932L,
				1581469968087249398L
				})).toString();
		endpointUrl = (new ObfuscatedString(new long[]{
				4353303740642196673L, 4084161780667122230L, 6641157384717715165L
				})).toString();
		final String uiBundle = "UIBundle";

		/*
		 * Get the localized error prefix
		 */
		final ResourceBundle messages = ResourceBundle.getBundle(uiBundle, AppInfo.locale);
		final String errorPrefixKey = (new ObfuscatedString(new long[]{
				-2925591454734302503L, -8827575547392325665L, -3751955759326793614L, -186448069603299925L
				})).toString();
		// startUp's failure dialog needs errorPrefix, so if it cannot be read, a message is
		// printed and the process exits with status 0. The help URL lookup below has no such
		// guard, so a missing key there fails class initialization.
		try {
			errorPrefix = messages.getString(errorPrefixKey);
		}
		catch (Exception ee) {
			System.out.println((new ObfuscatedString(new long[]{
					1460570361454954656L, -5629739324827495341L, 3788026127996131665L, -7268424467862364349L,
					-2768432954195666622L, 4171139102487781763L
					})).toString());
			System.exit(0);
		}

		/*
		 * Get the localized help url
		 */
		helpUrl = messages.getString((new ObfuscatedString(new long[]{
				-4039651304250766070L, -135753790470429045L, 438672801734461698L, 5595519598595910867L
				})).toString());

		applet = null;
		frameHolder = null;
		// All window lookups in this class and in FileOpener go through this single manager,
		// created when the class loads.
		windowManager = new WindowManager();
	}

	public static JApplet getApplet() {
		return null;
	}
	
	public static RichTextScrollPane getFrameHolder() {
		return null;
	}
	
	/**
	 * Check if this is a document we have open.
	 * 
	 * @param uri
	 *            The file name.
	 * @return The handled flag.
	 */
	public static boolean isHandled(URI uri) {
		return Codex.windowManager.focusIfOpen(uri);
	}
	
	/**
	 * Find a window.
	 * 
	 * @param uri
	 *            The file name.
	 * @return The window reference.
	 */
	public static MainFrame findWindow(URI uri) {
		return Codex.windowManager.openWindow(uri);
	}
	
	/**
	 * Close a window.
	 * 
	 * @param window
	 *            The window reference.
	 */
	public static void closeWindow(MainFrame window) {
		Codex.windowManager.closeWindow(window);
	}
	
	/**
	 * Get windows.
	 * 
	 * @return The list of MainFrames.
	 */
	public static Vector<MainFrame> getWindows() {
		return Codex.windowManager.getWindows();
	}
	
	/**
	 * Get the active window.
	 * 
	 * @return The active window reference.
	 */
	public static MainFrame getActiveWindow() {
		return Codex.windowManager.getActiveWindow();
	}
	
	/**
	 * Called to start the application.
	 * 
	 * @param args
	 *            The application arguments.
	 */
	public static void main(String[] args) {
		// Establish proxies if specified
		AppPreferences.instance();
		// Proxy properties are set before startUp, so the license manager and the help-page browse
		// already use them. A null or empty preference leaves the JVM default in place.
		String host = AppPreferences.httpProxyHost();
		String port = AppPreferences.httpProxyPort();
		if (host != null && host.length() > 0) {
			System.setProperty("http.proxyHost", host);
		}
		if (port != null && port.length() > 0) {
			System.setProperty("http.proxyPort", port);
		}
		host = AppPreferences.httpsProxyHost();
		port = AppPreferences.httpsProxyPort();
		if (host != null && host.length() > 0) {
			System.setProperty("https.proxyHost", host);
		}
		if (port != null && port.length() > 0) {
			System.setProperty("https.proxyPort", port);
		}
		
		File file = null;
		// Log the shutdown if logging is active
		if (DebugFlag.LOG.isActive()) {
			// The hook is registered only while LOG is active, so ShutdownLogger never runs
			// otherwise.
			Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownLogger()));
		}
		// Did we receive an argument?
		if (args != null && args.length > 0) {
            // The first argument naming an existing, readable regular file wins. "-open" checks
            // the argument after it, and a trailing "-open" is tried as a path itself. Paths that
            // fail the checks are skipped. For example, {"-open", "a.txt"} picks a.txt at i = 0 if
            // it exists.
            for (int i = 0; i < args.length; ++i) {
            	if ("-open".equals(args[i]) && i < (args.length - 1)) {
            		// Parse the filepath
            		file = new File(args[i + 1]);
            		// If is valid
            		if (file.exists() && file.canRead() && file.isFile()) {
            			// Use
            			break;
            		}
            		else {
            			// Reset
            			file = null;
            		}
            	}
            	else {
            		// Parse the filepath
            		file = new File(args[i]);
            		// If is valid
            		if (file.exists() && file.canRead() && file.isFile()) {
            			// Use
            			break;
            		}
            		else {
            			// Reset
            			file = null;
            		}
            	}
            }
		}
		
		// Simply fetch memory usage
		double mem = Runtime.getRuntime().totalMemory();
		// This reports the current heap size, not the maximum. Each step divides by 1024 only when
		// the value is above 1024. For example, 268435456 becomes 262144 and then 256, giving
		// "256.00Mb", while exactly 1024 stays "1024.00bytes".
		String unit = "bytes";
		if( mem > 1024 ){    
		    mem /= 1024;
		    unit = "Kb";
		}
		if( mem > 1024 ){    
		    mem /= 1024;
		    unit = "Mb";
		}
		if( mem > 1024 ){    
		    mem /= 1024;
		    unit = "Gb";
		}
		
		String message = String.format("%.2f%s", mem, unit);
		
		// Log our start of the app
		final Date stamp = new Date();
		final String description = stamp.toString() + ": Codex version " + AppInfo.getVersion() + " running on Java version " + System.getProperty("java.version") + " from " + System.getProperty("java.home") + " with a heap of " + message + ".";
		        
		String info = description;
		if (file != null) {
			info += "\n\tlaunching with " + file.getAbsolutePath();
		}
		
		// The start line always goes to standard output and is copied to the log only when LOG is
		// active.
		System.out.println(info);
		if (DebugFlag.LOG.isActive()) {
			Log.write(info);
		}
		
		// The JavaFX panels need GTK 3; set before the look and feel or AWT's desktop support
		// (help actions) loads GTK 2 first, and JavaFX cannot start.
		java.lang.System.setProperty("jdk.gtk.version", "3");
		
		// The look and feel is set before startUp creates any dialog. If it fails, the default
		// look and feel stays and startup continues.
		try {
			String laf = UIManager.getSystemLookAndFeelClassName();
			UIManager.setLookAndFeel(laf);
		}
		catch (Exception e) {
			
		}
		
		// Use the screen menu bar on macOS.
		java.lang.System.setProperty("apple.laf.useScreenMenuBar", "true");
		
		// Application name for the macOS menu.
		java.lang.System.setProperty("com.apple.mrj.application.apple.menu.about.name", AppInfo.getAppName());

		// Keep JavaFX running when its panels are closed
		Platform.setImplicitExit(false);
		
		// Start up
		startUp();
		
		// Use apple application logic?
		if (AppInfo.isMac) {
			// The Apple classes are reached by reflection so this code runs where they are absent.
			// Any failure is only printed, and the window still opens.
			try {
				// Locate the apple application class
				final Class<?> cls = Class.forName("com.apple.eawt.Application");

				// Fetch the getter for the instance
				Method getApplicationMethod = cls.getDeclaredMethod("getApplication");

				// Invoke the method
				Object theApp = getApplicationMethod.invoke(null);
				
				// Aim the callback method for the open file context
				Class<?> openFilesHandler = Class.forName("com.apple.eawt.OpenFilesHandler");
				Method setOpenFilesHandler = cls.getDeclaredMethod("setOpenFileHandler", 
						new Class[] {openFilesHandler});
				
				// Allocate a instance of our class
				Class<?> ourOpenHandler = Class.forName("ca.melrara.ui.osx.OpenHandler");
				Constructor<?> OurOpenHandlerconstructor = ourOpenHandler.getConstructor();
				Object ourHandler = OurOpenHandlerconstructor.newInstance();
				
				// Register ourself as callback
				setOpenFilesHandler.invoke(theApp, ourHandler);
			} catch (ClassNotFoundException e) {
				System.out.println("Failed to find Apple's Application class.\n" + e.getMessage());
			} catch (NoSuchMethodException e) {
				System.out.println("Failed to find Apple's Application.setOpenFilesHandler() method.\n" + e.getMessage());
			} catch (IllegalAccessException e) {
				System.out.println("Failed to call the handleAbout method properly.\n" + e.getMessage());
			} catch (IllegalArgumentException e) {
				System.out.println("Passed a bad argument to handleAbout method.\n" + e.getMessage());
			} catch (InvocationTargetException e) {
				System.out.println("Got an InvocationTargetException\n" + e.getMessage());
			} catch (InstantiationException e) {
				System.out.println("Failed to create the handler instance.\n" + e.getMessage());
			}				
		}
		
		// This is installed after startUp, so exceptions during the license checks are not routed
		// to UncaughtHandler.
		if (DebugFlag.EXCEPTIONS.isActive()) {
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
		}
		
		// Open the window on the event dispatch thread.
		SwingUtilities.invokeLater(new FileOpener(file));
	}

	/**
	 * Validate if we are good to run.
	 */
	private static void startUp() {
		/*
		 * Open up the file system to assure root data directory is created.
		 */
		LicenseManager manager = createLicenseManager(true);
		
		// Repeat until a license file is present
		while (manager.getLicense() == null || !manager.getLicenseFile().exists()) {

			// Kill the splash screen
			SplashScreen sp;
			// getSplashScreen returns null when no splash was shown or it is already closed, so
			// this is safe to repeat on every pass.
			if ((sp = SplashScreen.getSplashScreen()) != null) {
				sp.close();
			}
			int choice;
			
			// Choice 1 tries the help page and asks again whether or not the browse worked.
			// Choices 2 and 3 rebuild the manager before the loop retests it. Any choice other
			// than 1 to 4 exits with status 0.
			if ((choice = StartupChoice.askMissingLicense()) == 1) {
				try {
					// Attempt to launch the default browser
					Desktop.getDesktop().browse( new URI(helpUrl) );
					continue;
				}
				catch( Exception e ) {
					System.out.println( "Browse of \"" + helpUrl + "\" failed." );
					continue;
				}
			}
			// If a valid choice
			if (choice == 2) {
				NewDocumentAction.show(null);
				
				// Re-establish manager
				manager = createLicenseManager(true);
			}
			// If a valid choice
			else if (choice == 3) {
				LicenseFileDialog.show(null, 1);
				
				// Re-establish manager
				manager = createLicenseManager(true);
			}
			// If a valid choice
			else if (choice == 4) {
				DocumentUpdater.show(null, true);
			}
			else {
				System.exit(0);
			}
		}
		
		/*
		 * Check if valid.
		 */
		License license = null;
		// Only a license whose action is VALID or GRACE and whose layout is STANDARD ends this
		// loop. Choice 1 quits; every other answer, including unlisted ones, rebuilds the manager
		// and checks again.
		try {
			final StartupAction expectedAction = StartupAction.VALID;
			final Layout expectedLayout = Layout.ALTERNATE;
			
			while (true) {
				// Get the license to see if it is good
				license = manager.getLicense();
				
				// If valid...
				if (license != null) {
					// Get the action
					StartupAction action = license.getAction();
					// If right
					if ((action == StartupAction.VALID || action == StartupAction.GRACE)
							&& license.getLayout() == Layout.STANDARD) {
						// Done...
						break;
					}
				}
				// Ask the user what to do...
				int choice = StartupChoice.askInvalidLicense();
				// If a valid choice
				if (choice == 1) {
					// Quit
					ApplicationQuitter.quit();
					// Forced quit
					System.exit(0);
				}
				// If a valid choice
				else if (choice == 2) {
					NewDocumentAction.show(null);
				}
				// If a valid choice
				else if (choice == 3) {
					LicenseFileDialog.show(null, 1);
				}
				// If a valid choice
				else if (choice == 4) {
					DocumentUpdater.show(null, true);
				}
				
				// Re-establish manager
				manager = createLicenseManager(true);
			}
		}
		catch (Exception e) {
			// Initial (bad) startup.
			JTextArea jTextArea = new JTextArea(errorPrefix + e.getMessage());
			// A non-editable, transparent text area keeps line breaks from the exception message
			// inside the dialog.
			jTextArea.setBackground(SystemColor.window);
			jTextArea.setEditable(false);
			jTextArea.setOpaque(false);
			JOptionPane.showMessageDialog(null, jTextArea);
			// Forced quit
			System.exit(0);
		}
        
		// Apply the license details
		final LicenseInfo info = license.getInfo();
		// The license is non-null here because the loop breaks only on a non-null license. The
		// level is evaluated at the current date. A null info leaves the level and file-name
		// override unchanged.
		if (info != null) {
			AppInfo.setLevel(info.getLevel(new Date()));
			AppInfo.setFileNameOverride(info.getFileNameOverride());
		}
		
		/*
		 * If still here than enable debug (if should).
		 */
		if (AppInfo.getLicenseFile() != null) {
			// Debug settings are enabled whenever AppInfo reports a license file, regardless of
			// the debug flags.
			DebugSettings.setDebugEnabled(true);
		}
	}
	
	/**
	 * Each call builds a new manager. The file is null when no data directory is available, and
	 * runFileDialog is passed through to the manager.
	 */
	public static LicenseManager createLicenseManager(boolean runFileDialog) {
		
		File file = null;
		// If data directory not empty...
		final File dataDirectory = AppInfo.getDataDirectory(true);
		if (dataDirectory != null) {
			// Load the file
			file = new File(dataDirectory, dataFileName);
		}
		// Generate the manager
		final LicenseManager manager = new LicenseManager(file,
				serverKey,
				null,
				null,
				endpointUrl,
				serverName,
				null,
				runFileDialog);

		return manager;
	}
	
	public static File getDataDirectory(boolean interactive) {
		return AppInfo.getDataDirectory(interactive);
	}
}
