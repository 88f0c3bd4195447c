/*
 * Builds the applet's upload panel from page parameters, doing that setup inside a privileged
 * block when the applet is initialised.
 */
package be.norririx.ftp.ui.swing.applet;

import be.norririx.ftp.ui.swing.UploadPanel;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JApplet;

/**
 * Applet for the UploadPanel
 * 
 */
public class UploadApplet extends JApplet implements PrivilegedAction<Object> {

	/*
	 * (non-Javadoc)
	 * @see java.applet.Applet#init()
	 */
	public void init() {
		super.init();
		// Passes this applet as the action, so run() executes with permission checks stopping at
		// this class's protection domain.
		AccessController.doPrivileged(this);
	}

	/*
	 * (non-Javadoc)
	 * @see java.security.PrivilegedAction#run()
	 */
	public Object run() {
		String hostname = getParameter("hostname");
		String portString = getParameter("port");
		// A missing port parameter gives 0, and a non-numeric one throws NumberFormatException.
		int port = (portString != null ? Integer.parseInt(portString) : 0);
		String username = getParameter("username");
		String password = getParameter("password");
		String path = getParameter("path");

		getContentPane().add(new UploadPanel(hostname, port, username, password, path));
		return null;
	}

}
