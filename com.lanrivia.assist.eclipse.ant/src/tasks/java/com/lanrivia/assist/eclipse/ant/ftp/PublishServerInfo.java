package com.lanrivia.assist.eclipse.ant.ftp;

import com.lanrivia.assist.eclipse.ant.util.PasswordEncrypt;

/**
 * Holder for FTP publish settings. The string fields start empty rather than null, but the
 * firewall data stays null until it is set. The password is held only in encrypted form.
 */
public class PublishServerInfo {
	// The folder to ftp the files into
	private String fServerPath = "";
	// The server name to FTP to 
	private String fServerName = ""; 
	// The port number to FTP to
	private String fFtpPort = "";
	// The FTP folder info
	private String fFtpFolder = "";
	// The user login info
	private String fUserLogin = "";
	// The encrypted password for login info
	private String fPassword = "";
	// Should we save password
	private boolean fSavePassword = false;
	// Are we using passive mode
	private boolean fPassiveMode = false;
	// Are we using a firewall
	private boolean fUseFirewall = false;
	// The FTP firewall data - if any
	private FtpFirewall fFirewallData;
	// The connection timeout
	private int fConnectionTimeout = 10000;	

/**
 * 
 * Get the connection timeout value.
 * 
 * @return The connection timeout value that was specified.
 */

public int getConnectionTimeout() {
	return fConnectionTimeout;
}

/**
 * 
 * Get the firewall data if any was set.  If no firewall data
 * was set then this value will be null.
 * 
 * @return An FtpFirewall object if firewall data is set.  Otherwise null.
 */

public FtpFirewall getFirewallData() {
	// Null unless setFirewallData was called. A true getUseFirewall does not guarantee a non-null
	// value here, since the two are set independently.
	return fFirewallData;
}

/**
 * 
 * Get the FTP folder.  The path name of the FTP folder
 * on the server that is being FTP into.
 * 
 * @return The FTP folder.
 */

public String getFtpFolder() {
	return fFtpFolder;
}

/**
 * 
 * Get the FTP port.  The port of the server that we
 * FTP to.
 * 
 * @return The FTP port.
 */

public String getFtpPort() {
	// The port is kept as a string, empty by default, and is never parsed here. Callers must
	// convert it and handle empty or non-numeric values.
	return fFtpPort;
}

/**
 * 
 * Are we using passive mode for FTP
 * 
 * @return True if, and only if, we are using passive mode else false.
 */

public boolean getPassiveMode() {
	return fPassiveMode;
}

/**
 * 
 * The password for the user login
 * 
 * @return The decrypted login password.
 */

public String getPassword() {
	// Decrypted on every call with the default key, which must be the same key setPassword used.
	// Before any setPassword call, the field still holds its initial value, which encrypt never
	// produced.
	String decryptedPassword = PasswordEncrypt.decrypt(fPassword, PasswordEncrypt.getDefaultKey());
	return decryptedPassword;
}

/**
 * 
 * Should we store the password?
 * 
 * @return True if, and only if, we are saving the password else false.
 */

public boolean getSavePassword() {
	return fSavePassword;
}

/**
 * 
 * The name of the server we are FTP'ing to
 * 
 * @return The server name sting.
 */

public String getServerName() {
	return fServerName;
}

/**
 * 
 * Get the server path.  The server path is the
 * directory on the actual server that is being FTP into.
 * Example of a qualified path name would be:  
 * /home/user/domain/Content/site.war/
 * 
 * @return The server's path
 */

public String getServerPath() {
	return fServerPath;
}

/**
 * 
 * Are we using a firewall to connect to the FTP server.
 *  
 * @return True if, and only if, we are using a firewall to connect else false.
 */

public boolean getUseFirewall() {
	return fUseFirewall;
}

/**
 * 
 * Get the user login info
 * 
 * @return The user login string
 */

public String getUserLogin() {
	return fUserLogin;
}

/**
 * 
 * Set the connection timeout.
 * 
 * @param newConnectionTimeout The new connection timeout to set
 */

public void setConnectionTimeout(int newConnectionTimeout) {
	fConnectionTimeout = newConnectionTimeout;
}

/**
 * 
 * Set the firewall data.
 * 
 * @param newFirewallData The new data about the firewall we are using.
 */

public void setFirewallData(FtpFirewall newFirewallData) {
	// Stores the reference, so later changes to that FtpFirewall object show through
	// getFirewallData.
	fFirewallData = newFirewallData;
}

/**
 * 
 * Set the FTP folder.  Change the path where we FTP to.
 * 
 * @param newFtpFolder The new FTP folder to use for the FTP publish.
 */

public void setFtpFolder(String newFtpFolder) {
	fFtpFolder = newFtpFolder;
}

/**
 * 
 * Set the FTP port.  Change the FTP port we are using.
 * 
 * @param newFtpPort The new port to use
 */

public void setFtpPort(String newFtpPort) {
	fFtpPort = newFtpPort;
}

/**
 * 
 * Set whether we use passive FTP mode or not.
 * 
 * @param newPassiveMode The new boolean for passive mode.
 */

public void setPassiveMode(boolean  newPassiveMode) {
	fPassiveMode = newPassiveMode;
}

/**
 * 
 * Set the password for the login data.  The password is stored encrypted.
 * 
 * @param newPassword The new login password.
 */

public void setPassword(String newPassword) {
	// Encrypting here keeps plain text out of the field; getPassword reverses it with the same
	// default key.
	String encryptedPassword = PasswordEncrypt.encrypt(newPassword, PasswordEncrypt.getDefaultKey());
	fPassword = encryptedPassword;
}

/**
 * 
 * Set whether the password should be saved between stops and starts.
 * 
 * @param newSavePassword The new password save bolleen set value.
 */

public void setSavePassword(boolean newSavePassword) {
	// Only a flag; the encrypted password is kept in memory whatever its value.
	fSavePassword = newSavePassword;
}

/**
 * 
 * Set the server name we are connecting to.
 * 
 * @param newServerName The new server name to use for the FTP.
 */

public void setServerName(String newServerName) {
	fServerName = newServerName;
}

/**
 * 
 * Set the path for the destination server.  It should be complete.
 * 
 * @param newServerPath The new server path to use.
 */

public void setServerPath(String newServerPath) {
	fServerPath = newServerPath;
}

/**
 * 
 * Set whether we are using a firewall.
 * 
 * @param newUseFirewall The new boolean indecating to use or not to use a firewall
 */

public void setUseFirewall(boolean newUseFirewall) {
	fUseFirewall = newUseFirewall;
}

/**
 * 
 * The new user login string
 * 
 * @param newUserLogin The new user login to use for the FTP 
 */

public void setUserLogin(String newUserLogin) {
	fUserLogin = newUserLogin;
}


}
