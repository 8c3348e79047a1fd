/*
 * Wraps an XADataSource so that XA connections use credentials looked up in a vault. The
 * no-argument call uses the reference given at construction; the two-argument call treats a
 * password that starts with the vault reference marker as a reference and passes any other user
 * and password unchanged to the wrapped source.
 */
package com.zalririx.sharedservices.jdbc;

import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.VAULT_REF_TYPE;

import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.vault.object.PasswordObject;

import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

import lombok.SneakyThrows;

public class EPVXADataSource extends EPVCommonDataSource implements XADataSource {
	public EPVXADataSource(XADataSource xadataSource, String vaultObjectReference) {
		super(xadataSource, vaultObjectReference);
	}

	@Override
	public XAConnection getXAConnection() {
		return getXAConnectionFromVault(getVaultObjectRef());
	}

	@Override
	public XAConnection getXAConnection(String user, String password) throws SQLException {
		if (password != null && password.trim().startsWith(VAULT_REF_TYPE.getTemplate())) {
			return getXAConnectionFromVault(password);
		} else {
			return ((XADataSource) getDataSource()).getXAConnection(user, password);
		}
	}

	@SneakyThrows
	private XAConnection getXAConnectionFromVault(String passwordRef) {
		try {
			PasswordObject passwordObject = resolvePassword(passwordRef);
			try {
				return ((XADataSource) getDataSource()).getXAConnection(passwordObject.getAccountID(),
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
