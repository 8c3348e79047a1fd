package com.zalririx.sharedservices.jdbc;

import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.vault.constants.VaultMessage;
import com.zalririx.sharedservices.evas.vault.object.PasswordObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import lombok.SneakyThrows;

/**
 * Vault enabled implementation of {@link javax.sql.DataSource} that may be used to obtain Vault enabled implementation of
 * {@link java.sql.Connection} instances that can delegate calls to the replaceabled connection implementations of the vendor
 * specific JDBC drivers.
 * The sole purpose of this class is to fetch the database credential from vault and use that to
 * connect to the database
 */
public class EPVDataSource extends EPVCommonDataSource implements DataSource {

    /**
     * Creates a new Vault enabled implementation of {@link java.sql.Connection} instances that uses the
     * replaceable connection implementations of the vendor specific JDBC drivers.
     * Note that the vaultObjectReference cannot be null or a RuntimeException will be thrown at instantiation time.
     * @param dataSource The interface to create connections to database
     * @param vaultObjectReference The reference to the key in the Vault to get below parameters:
     *  VaultObject - EPV object containing userId and password, these are of primary importance
     */
    public EPVDataSource(DataSource dataSource, String vaultObjectReference) {
        super(dataSource, vaultObjectReference);
    }

    /**
     * {@inheritDoc}
     * Implementation of {@link javax.sql.DataSource#getConnection()}
     * Attempts to establish a database connection using the vaultObjectReference passed in at instantiation time.
     * The vaultObjectReference maps to PasswordObject envelope having the "userId" and "password"
     *
     * @return Connection to the database.
     */
    @Override
    public Connection getConnection() {
        // getConnectionFromVault is @SneakyThrows, so SQLException from the vendor source
        // propagates even though this method declares none.
        return getConnectionFromVault(this.getVaultObjectRef());
    }

    /**
     * {@inheritDoc}
     * Implementation of {@link javax.sql.DataSource#getConnection(String,String)}
     * If the password is a vault reference, the credentials are resolved from the vault and the supplied
     * user name is ignored; otherwise the user name and password are passed to the underlying dataSource.
     *
     * @param userId the database user name, used only when pwd is not a vault reference
     * @param pwd either the real db password or a vault reference token, Ex:VAULT::VaultRef1
     * @exception SQLException if the database is not available
     */
    @Override
    public Connection getConnection(String userId, String pwd) throws SQLException {
        Connection conn = null;
        // This is the same trimmed prefix test resolvePassword applies, so a reference is resolved
        // from the vault and userId is ignored.
        if (pwd != null && pwd.trim().startsWith(VaultMessage.VAULT_REF_TYPE.getTemplate())) {
            conn = getConnectionFromVault(pwd);
        }
        else {
            // A plain password goes to the vendor source unchanged, together with the caller's
            // userId.
            conn = ((DataSource) getDataSource()).getConnection(userId, pwd);
        }
        return conn;
    }

    /**
     * Internal method to resolve DB password credential from the vault
     * The vaultObjectReference maps to vault object envelope having the "userId" and "password"
     *
     * @return Connection to the database.
     */
    @SneakyThrows
    private Connection getConnectionFromVault(String password) {
        Connection conn = null;
        PasswordObject pwdObject = null;
        try {
            pwdObject = resolvePassword(password);
            // A reference that splits into neither 2 nor 4 parts yields a null pwdObject here,
            // which surfaces as NullPointerException rather than SQLException.
            conn = ((DataSource) getDataSource()).getConnection(pwdObject.getAccountID(), pwdObject.getPassword());
        }
        catch (ServiceException ve) {
            System.err.println("ERROR>>>" + ve.getMessage());
            // Vault failures are logged to stderr and rethrown as SQLException with the original
            // cause, so callers handle a single exception type.
            throw new SQLException(ve.getMessage(), ve);
        }
        // Do not catch SQLException, will be handled by Calling Application
        return conn;
    }

    @Override
    public Logger getParentLogger() {
        return null;
    }

}
