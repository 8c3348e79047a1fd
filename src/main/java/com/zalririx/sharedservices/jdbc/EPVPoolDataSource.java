/*
 * Wraps a ConnectionPoolDataSource so that pooled connections use credentials looked up in a
 * vault. The no-argument call uses the reference given at construction; the two-argument call
 * treats a password that starts with the vault reference marker as a reference and passes any
 * other user and password unchanged to the wrapped source.
 */
package com.zalririx.sharedservices.jdbc;

import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.VAULT_REF_TYPE;

import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.vault.object.PasswordObject;

import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import lombok.SneakyThrows;

public class EPVPoolDataSource extends EPVCommonDataSource implements ConnectionPoolDataSource {
	public EPVPoolDataSource(ConnectionPoolDataSource ds, String vaultObjectReference) {
		super(ds, vaultObjectReference);
	}

	@Override
	public PooledConnection getPooledConnection() {
		return getPooledConnectionFromVault(getVaultObjectRef());
	}

	@Override
	public PooledConnection getPooledConnection(String user, String password) throws SQLException {
		if (password != null && password.trim().startsWith(VAULT_REF_TYPE.getTemplate())) {
			return getPooledConnectionFromVault(password);
		} else {
			return ((ConnectionPoolDataSource) getDataSource()).getPooledConnection(user, password);
		}
	}

	@SneakyThrows
	private PooledConnection getPooledConnectionFromVault(String passwordRef) {
		try {
			PasswordObject passwordObject = resolvePassword(passwordRef);
			try {
				return ((ConnectionPoolDataSource) getDataSource()).getPooledConnection(passwordObject.getAccountID(),
						passwordObject.getPassword());
			} catch (SQLException e) {
				throw e;
			}
		} catch (ServiceException e) {
			System.err.println("ERROR>>>" + e.getMessage());
			throw new SQLException(e.getMessage(), e);
		}
	}

	@Override
	public Logger getParentLogger() {
		return null;
	}
}
