package host;

import be.norririx.ftp.ui.swing.applet.UploadApplet;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the applet's host, a browser's Java plug-in, which no JDK ships
 * any more. It does the host's part and no more: it creates UploadApplet,
 * answers getParameter from name=value arguments, calls init() and start(),
 * and shows the applet in a frame. It has no document, code base or applet
 * context.
 * 
 */
public class AppletHost implements AppletStub {

	/**
	 * The applet's parameters, by name
	 */
	private Map<String, String> parameters = new HashMap<String, String>();

	public AppletHost(String... arguments) {
		for (String argument : arguments) {
			int equals = argument.indexOf('=');
			parameters.put(argument.substring(0, equals),
					argument.substring(equals + 1));
		}
	}

	/**
	 * Creates and starts the applet as the plug-in does, on the Swing thread.
	 */
	public static UploadApplet start(String... arguments) {
		UploadApplet applet = new UploadApplet();
		applet.setStub(new AppletHost(arguments));
		applet.init();
		applet.start();
		return applet;
	}

	/**
	 * Usage: AppletHost hostname=H port=P username=U password=W path=/folder
	 */
	public static void main(final String[] arguments) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("FTP upload");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(start(arguments));
				frame.setSize(640, 400);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Always true, whereas a plug-in reports the applet inactive until start() and after stop().
	 */
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return null;
	}

	public URL getCodeBase() {
		return null;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
	}
}
