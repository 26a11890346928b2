package com.lanrivia.assist.eclipse.ant.ftp;

/**
 * A simple data class that is used to contain data about FTP firewall
 * settings.
 *
 */

public class FtpFirewall {


/**
 * The hostname is a string.
 */

private String fHostname;

/**
 * The user Id if a string.
 */

private String fUserID;

/**
 * The password if a string
 */

private String fPassword;

/**
 * The port number is an integer
 */

private int fPort;

/**
 * The firewall type - values for this variable are defined as integer constants
 */

private int fType;

/**
 * The save password it a a boolean, that is true when the password
 * must be saved- false otherwise.
 */

private boolean fSavePassword;

/**
 * The firewall type value.  General type.
 */

public static final int FIREWALL_GENERAL = 0;

/**
 * The firewall type value.  Site type.
 */

public static final int FIREWALL_SITE = 1;

/**
 * The firewall type value.  User no logon type.
 */

public static final int FIREWALL_USER_NO_LOGON = 2;

/**
 * The firewall type value.  User type.
 */

public static final int FIREWALL_USER = 3;

/**
 * The firewall type value.  Open type.
 */

public static final int FIREWALL_OPEN = 4;

/**
 * Indicates if SOCKS should be used.
 */

private boolean fUseSocks = false;

/**
 * The SOCKS hostname used when fUseSocks is true.
 */

private String fSocksHostName = "";

/**
 * The SOCKS port used when fUseSocks is true.
 */

private int fSocksPort = 1080;

/**
 * The constructor for the FtpFirewall class.
 * Default values for hostname and userid are empty strings, and
 * a default port of 2121 is set.  Default type is
 * for provide userid and password on connect.
 */

public FtpFirewall() {
	// Every field is set here, including the SOCKS ones whose initializers already hold the same
	// values, so a new instance matches the documented defaults.
	fHostname = "";
	fType = FIREWALL_USER_NO_LOGON;
	fPassword = "";
	fSavePassword = false;
	fUserID = "";
	fUseSocks = false;
	// The firewall port 2121 is separate from the SOCKS port 1080; changing one does not affect
	// the other.
	fPort = 2121;
	fSocksHostName = "";
	fSocksPort = 1080;
}

/**
 * Creates firewall data with the given hostname and firewall type.
 */

public FtpFirewall(String newHostname, int newType) {
	// Only hostname and type are set here. User ID and password stay null, the port stays 0 and
	// the save flag stays false. The SOCKS fields keep their initializer values: off, empty host,
	// 1080.
	fHostname = newHostname;
	// Any int is accepted; nothing checks it against the FIREWALL_ constants.
	fType = newType;
}

/**
 * Get the firewall hostname..
 */

public String getHostname() {
	return fHostname;
}

/**
 * Get the firewall password.
 */

public String getPassword() {
	return fPassword;
}

/**
 * Get the firewall port.
 */

public int getPort() {
	return fPort;
}

/**
 * Get the save password boolean.
 */

public boolean getSavePassword() {
	return fSavePassword;
}

/**
 * Get the SOCKS hostname.
 *
 * @return the SOCKS host name.
 */

public String getSocksHostName() {
	return fSocksHostName;
}

/**
 * Get the SOCKS port.
 *
 * @return the SOCKS port.
 */

public int getSocksPort() {
	return fSocksPort;
}

/**
 * Get the firewall type
 */

public int getType() {
	return fType;
}

/**
 * Get the firewall user Id.
 */

public String getUserID() {
	return fUserID;
}

/**
 * Are we using SOCKS.
 *
 * @return true if SOCKS is being use, false otherwise.
 */

public boolean getUseSocks() {
	return fUseSocks;
}

/**
 * Set the firewall hostname..
 */

public void setHostname(String newHostname) {
	fHostname = newHostname;
}

/**
 * Set the firewall password.
 */

public void setPassword(String newPassword) {
	// Kept as plain text exactly as given, unlike the encrypted password in PublishServerInfo.
	fPassword = newPassword;
}

/**
 * Set the port number
 */

public void setPort(int newPort) {
	// No range check; any int, including 0 or a negative, is stored.
	fPort = newPort;
}

/**
 * Set the firewall save passwrd.
 */

public void setSavePassword(boolean newBool) {
	fSavePassword = newBool;
}

/**
 * Set the SOCKS hostname.
 *
 * @param newSocksHostName the new SOCKS host name.
 */

public void setSocksHostName(String newSocksHostName) {
	fSocksHostName = newSocksHostName;
}

/**
 * Set the SOCKS port.
 *
 * @param newSocksPort the new SOCKS port.
 */

public void setSocksPort(int newSocksPort) {
	fSocksPort = newSocksPort;
}

/**
 * Set the firewall type
 */

public void setType(int newType) {
	fType = newType;
}

/**
 * Set the firewall user Id.
 */

public void setUserID(String newUserID) {
	fUserID = newUserID;
}

/**
 * Set whether we use SOCKS.
 *
 * @param flag true enables SOCKS, false disables SOCKS.
 */

public void setUseSocks(boolean flag) {
	fUseSocks = flag;
}



}
