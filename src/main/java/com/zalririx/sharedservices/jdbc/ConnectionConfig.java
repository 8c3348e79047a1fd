package com.zalririx.sharedservices.jdbc;

import java.sql.Driver;

/**
 *	The Class for connection variables.
 */
class ConnectionConfig {

	/**
	 * field for driver class name.
	 */
	String driverClassName;

	/**
	 * field for jdbcUrl name.
	 */
	String jdbcUrl;

	/**
	 * driver instance the connection is delegated to.
	 */
	Driver driver;

	/**
	 * name of the user property.
	 */
	String userProperty = "user";

	/**
	 * name of the password property.
	 */
	String passwordProperty = "password";

	/**
	 * login timeout.
	 */
	int loginTimeout;

	/**
	 * vaultObjectRef field.
	 */
	String vaultObjectRef;

}
