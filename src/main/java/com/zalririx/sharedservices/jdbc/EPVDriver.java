/*
 * Acts as a JDBC driver for URLs beginning with "EPV::", which carry the real driver class, the
 * real JDBC URL and optional settings separated by "::". The static block registers one instance
 * with DriverManager. connect turns the URL into a ConnectionConfig through parseUrl, takes a
 * vault reference from the password property or the URL, fetches an account ID and password from
 * the vault and hands them to the delegate driver through connectWithCredentials. parseUrl also
 * stores the delegate in activeDriver, which the version and compliance methods read, so they
 * reflect whichever URL this shared instance parsed last.
 */
package com.zalririx.sharedservices.jdbc;

import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.MSG_CONNECTION_FAILED_INFO;
import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.MSG_CONNECTION_SUCCESS_INFO;
import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.MSG_DB_CONNECTION_TIME_INFO;
import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.MSG_DRIVER_LOAD_INFO;
import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.MSG_EPV_JDBC_URL_ERROR;
import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.MSG_IVALID_VAULT_PARAMATER_ERROR;
import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.MSG_PWD_RETRIVED_INFO;
import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.VAULT_REF_SPLITTER;
import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.VAULT_REF_TYPE;

import com.zalririx.sharedservices.evas.VaultFactory;
import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.vault.Vault;
import com.zalririx.sharedservices.evas.vault.object.PasswordObject;
import com.zalririx.sharedservices.util.StringUtility;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC driver that reads the database credentials from a vault and then
 * delegates the connection to the real JDBC driver named in the URL.
 */
public class EPVDriver implements Driver {

	/**
	 * Logger field.
	 */
	private static final Logger LOGGER = Logger.getLogger(EPVDriver.class.getName());

	/**
	 * list of jdbc driver class names that are looked up through DriverManager.
	 */
	private List driverClassNames = new ArrayList();

	/**
	 * Driver instance the last parsed URL was delegated to; null until a URL
	 * has been parsed.
	 */
	private Driver activeDriver = null;

	/**
	 * Static block which registers Driver instance.
	 */
	static {
		// Runs once when the class is loaded, so loading this class is enough to make
		// DriverManager offer it for EPV:: URLs; a registration failure becomes a RuntimeException
		// and so fails class initialization.
		try {
			long startTime = System.currentTimeMillis();
			java.sql.DriverManager.registerDriver(new EPVDriver());
			long endTime = System.currentTimeMillis();
			LOGGER.log(Level.FINE,
					String.format(MSG_DRIVER_LOAD_INFO.getTemplate(), EPVDriver.class.getName(), endTime - startTime));

		} catch (SQLException e) {
			String msg = String.format("Error Registering EPVDriver. %1s", e.getMessage());
			System.err.println(msg);
			throw new RuntimeException(msg, e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		// Only the "EPV::" prefix is checked here; a URL that has the prefix but lacks the
		// required keys is rejected later by parseUrl with an SQLException.
		if (url == null || !url.startsWith("EPV::")) {
			return false;
		}
		return true;
	}

	@Override
	public Connection connect(String url, Properties props) throws SQLException {
		// Returning null rather than throwing lets DriverManager go on to try the other registered
		// drivers for a URL that is not ours.
		if (!acceptsURL(url)) {
			return null;
		}

		long connectStartTime = System.currentTimeMillis();
		// The caller's Properties is copied because connectWithCredentials overwrites the user and
		// password entries, and the caller's object must stay unchanged; props must therefore be
		// non-null.
		Properties connectionProperties = (Properties) props.clone();
		ConnectionConfig config = parseUrl(url);
		if (config.driver == null) {
			System.err.println(MSG_EPV_JDBC_URL_ERROR.getTemplate());
			throw new SQLException(MSG_EPV_JDBC_URL_ERROR.getTemplate());
		}

		// The value under the password property name, "password" unless pwd_property= overrides
		// it, is read as a vault reference rather than a password, and the URL's vault_object_ref
		// is used only when that property is absent.
		String vaultRef = connectionProperties.getProperty(config.passwordProperty);
		if (vaultRef == null) {
			vaultRef = config.vaultObjectRef;
		}
		if (vaultRef == null || !vaultRef.trim().startsWith(VAULT_REF_TYPE.getTemplate())) {
			System.err.println(MSG_IVALID_VAULT_PARAMATER_ERROR.getTemplate());
			throw new SQLException(MSG_IVALID_VAULT_PARAMATER_ERROR.getTemplate());
		}
		// DriverManager's login timeout is JVM-wide, so a positive login_timeout here also changes
		// the timeout for later connections through any driver; zero or less leaves it untouched.
		if (config.loginTimeout > 0) {
			LOGGER.log(Level.FINE, "Setting LoginTimeout to {0} sec.", config.loginTimeout);
			DriverManager.setLoginTimeout(config.loginTimeout);
		}
		Connection conn = null;
		// The number of pieces after the split picks the vault: four pieces use pieces 1 and 2 to
		// select a vault and piece 3 as the object name, two pieces use the default vault with
		// piece 1, and any other count is rejected.
		String[] params = vaultRef.trim().split(VAULT_REF_SPLITTER.getTemplate());
		try {

			if (params.length == 4) {
				Vault vault = VaultFactory.getVault(params[1], params[2]);
				long startTime = System.currentTimeMillis();
				PasswordObject vaultObject = (PasswordObject) vault.getVaultObject(params[3]);
				long endTime = System.currentTimeMillis();
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE, String.format(MSG_PWD_RETRIVED_INFO.getTemplate(), (endTime - startTime),
							config.jdbcUrl));
				}
				conn = connectWithCredentials(config, connectionProperties, vaultObject.getAccountID(),
						vaultObject.getPassword());
			} else if (params.length == 2) {
				Vault vault = VaultFactory.getVault();
				long startTime = System.currentTimeMillis();
				PasswordObject vaultObject = (PasswordObject) vault.getVaultObject(params[1]);
				long endTime = System.currentTimeMillis();
				if (LOGGER.isLoggable(Level.FINE)) {
					LOGGER.log(Level.FINE, String.format(MSG_PWD_RETRIVED_INFO.getTemplate(), (endTime - startTime),
							config.jdbcUrl));
				}
				conn = connectWithCredentials(config, connectionProperties, vaultObject.getAccountID(),
						vaultObject.getPassword());
			} else {
				System.err.println(MSG_IVALID_VAULT_PARAMATER_ERROR.getTemplate());
				throw new SQLException(MSG_IVALID_VAULT_PARAMATER_ERROR.getTemplate());
			}
		} catch (ServiceException e) {
			System.err.println(e.getMessage());
			throw new SQLException(e.getMessage(), e);
		}
		// Empties the copy that now holds the resolved account ID and password once the delegate
		// has returned the connection.
		connectionProperties.clear();
		if (LOGGER.isLoggable(Level.FINE)) {
			LOGGER.log(Level.FINE, String.format(MSG_DB_CONNECTION_TIME_INFO.getTemplate(),
					System.currentTimeMillis() - connectStartTime));
		}
		return conn;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		DriverPropertyInfo result[];
		ConnectionConfig config = parseUrl(url);
		if (config.driver != null) {
			result = config.driver.getPropertyInfo(config.jdbcUrl, info);
		} else {
			result = new DriverPropertyInfo[0];
		}

		return result;
	}

	@Override
	public int getMajorVersion() {
		if (activeDriver != null) {
			return activeDriver.getMajorVersion();
		} else {
			return 1;
		}
	}

	@Override
	public int getMinorVersion() {
		if (activeDriver != null) {
			return activeDriver.getMinorVersion();
		} else {
			return 1;
		}
	}

	@Override
	public boolean jdbcCompliant() {
		if (activeDriver != null) {
			return activeDriver.jdbcCompliant();
		} else {
			return true;
		}
	}

	/**
	 * Example: "EPV::jdbc_driver=a.B::vault_object_ref=X::Y::jdbc_url=jdbc:z:db" gives jdbcUrl
	 * "jdbc:z:db", driverClassName "a.B" and vaultObjectRef "X::Y".
	 */
	private ConnectionConfig parseUrl(String url) throws SQLException {
		if (url == null || !url.startsWith("EPV::") || !url.contains("::jdbc_driver=") || !url.contains("::jdbc_url=")) {
			throw new SQLException(MSG_EPV_JDBC_URL_ERROR.getTemplate());
		}
		url = url.trim();
		ConnectionConfig config = new ConnectionConfig();
		// Everything after the first "jdbc_url=" is the delegate URL (the +9 skips that key), so
		// the URL must come last and may itself contain "::".
		config.jdbcUrl = url.substring(url.indexOf("jdbc_url=") + 9);
		if (StringUtility.isNullOrEmpty(config.jdbcUrl)) {
			throw new SQLException(MSG_EPV_JDBC_URL_ERROR.getTemplate());
		}
		// Only the part before "::jdbc_url=" is split into key=value pieces, so the first piece is
		// the "EPV" prefix, which matches no key and is ignored.
		url = url.substring(0, url.indexOf("::jdbc_url="));
		String params[] = url.split("::");
		boolean vaultRefFound = false;
		for (int i = 0; i < params.length; i++) {
			if (params[i].startsWith("jdbc_driver=")) {
				// Each substring offset is the length of its key, for example 12 for
				// "jdbc_driver=" and 14 for "login_timeout=".
				config.driverClassName = params[i].substring(12);
				vaultRefFound = false;
			} else if (params[i].startsWith("user_property=")) {
				config.userProperty = params[i].substring(14);
				vaultRefFound = false;
			} else if (params[i].startsWith("pwd_property=")) {
				config.passwordProperty = params[i].substring(13);
				vaultRefFound = false;
			} else if (params[i].startsWith("login_timeout=")) {
				// A non-numeric value makes Integer.parseInt throw NumberFormatException, which is
				// unchecked and leaves this method as-is.
				config.loginTimeout = Integer.parseInt(params[i].substring(14));
				vaultRefFound = false;
			} else if (params[i].startsWith("vault_object_ref=")) {
				config.vaultObjectRef = params[i].substring(17);
				vaultRefFound = true;
			} else if (vaultRefFound) {
				config.vaultObjectRef = config.vaultObjectRef + "::" + params[i];
			}
		}

		// Listed class names are resolved by asking DriverManager which registered driver accepts
		// the delegate URL; any other name is loaded and instantiated by reflection, which needs a
		// public no-argument constructor.
		if (driverClassNames.contains(config.driverClassName)) {
			activeDriver = DriverManager.getDriver(config.jdbcUrl);
			config.driver = activeDriver;
		} else {
			if (StringUtility.isNullOrEmpty(config.driverClassName)) {
				System.err.println(MSG_EPV_JDBC_URL_ERROR.getTemplate());
				throw new SQLException(MSG_EPV_JDBC_URL_ERROR.getTemplate());
			}
			try {
				activeDriver = (Driver) Class.forName(config.driverClassName).newInstance();
				config.driver = activeDriver;
			} catch (Exception e) {
				throw new SQLException(e.toString());
			}
		}
		return config;
	}

	/**
	 * Writes the vault credentials under the configured user and password property names into
	 * props, which overrides any values already there, then connects with the delegate URL; the
	 * elapsed time is logged at FINE on success and at INFO on failure before the exception is
	 * rethrown.
	 */
	private static Connection connectWithCredentials(ConnectionConfig config, Properties props, String userName,
			String password) throws SQLException {
		Connection c;
		long startTime = System.currentTimeMillis();
		props.setProperty(config.userProperty, userName);
		try {
			props.setProperty(config.passwordProperty, password);
			c = config.driver.connect(config.jdbcUrl, props);
			if (LOGGER.isLoggable(Level.FINE)) {
				LOGGER.log(Level.FINE, String.format(MSG_CONNECTION_SUCCESS_INFO.getTemplate(), config.jdbcUrl,
						(System.currentTimeMillis() - startTime)));
			}
		} catch (SQLException e) {
			if (LOGGER.isLoggable(Level.INFO)) {
				LOGGER.log(Level.INFO, String.format(MSG_CONNECTION_FAILED_INFO.getTemplate(), config.jdbcUrl,
						(System.currentTimeMillis() - startTime)));
			}
			throw e;
		}
		return c;
	}

	@Override
	public Logger getParentLogger() {
		return null;
	}

}
