/*
 * Wraps a vendor CommonDataSource together with a vault object reference, forwarding log writer
 * and login timeout calls to the wrapped source. Subclasses supply the connection methods and
 * reach the wrapped source and reference through the protected getters. resolvePassword turns a
 * password string into a PasswordObject: strings starting with VAULT:: are looked up in a vault
 * obtained from VaultFactory, and any other non-null string becomes a credential with no account
 * id.
 */
package com.zalririx.sharedservices.jdbc;

import com.zalririx.sharedservices.evas.VaultFactory;
import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.vault.Vault;
import com.zalririx.sharedservices.evas.vault.constants.VaultMessage;
import com.zalririx.sharedservices.evas.vault.object.PasswordObject;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Wrapper;

import javax.sql.CommonDataSource;

public abstract class EPVCommonDataSource implements Wrapper, CommonDataSource {
    private CommonDataSource dataSource = null;
    private String vaultObjectRef = null;
    
    /**
     * Fields are assigned before the null checks, but a thrown IllegalArgumentException aborts
     * construction, so both values are non-null in every instance.
     */
    public EPVCommonDataSource(CommonDataSource dataSource, String vaultObjectReference) {
        this.dataSource = dataSource;
        this.vaultObjectRef = vaultObjectReference;
        if (dataSource == null) {
            throw new IllegalArgumentException("CommonDataSource cannot be null");
        }
        if (vaultObjectReference == null) {
            throw new IllegalArgumentException("Vault Object Reference ID cannot be null");
        }
    }

    protected final CommonDataSource getDataSource() {
        return dataSource;
    }

    public PrintWriter getLogWriter() throws SQLException {
        return dataSource.getLogWriter();
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        dataSource.setLogWriter(out);
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        dataSource.setLoginTimeout(seconds);

    }

    public int getLoginTimeout() throws SQLException {
        return dataSource.getLoginTimeout();
    }

    /**
     * Returns the wrapped source if it already has the requested type, else delegates to the
     * wrapped source when it is itself a Wrapper; otherwise throws SQLException.
     */
    public Object unwrap(Class iface) throws java.sql.SQLException {
        if (iface.isAssignableFrom(dataSource.getClass())) {
            return dataSource;
        }
        else if (Wrapper.class.isAssignableFrom(dataSource.getClass())) {
            return Wrapper.class.cast(dataSource).unwrap(iface);
        }

        throw new java.sql.SQLException("DataSource of type [" + getClass().getName() + "] can only be unwrapped as [javax.sql.DataSource], not as [" + iface.getName() + "]");
    }

    /**
     * Mirrors unwrap's two checks, returning false instead of throwing when neither applies.
     */
    public boolean isWrapperFor(Class iface) throws SQLException {
        if (iface.isAssignableFrom(dataSource.getClass())) {
            return true;
        }

        else if (Wrapper.class.isAssignableFrom(dataSource.getClass())) {
            return Wrapper.class.cast(dataSource).isWrapperFor(iface);
        }

        return false;
    }

    protected final String getVaultObjectRef() {
        return vaultObjectRef;
    }

    protected static PasswordObject resolvePassword(String password) throws ServiceException {
        PasswordObject pwdObject = null;
        String[] vaultRef = null;
        Vault v = null;

        // Check if the password is provided as Vault Object Reference
        if (password != null && password.trim().startsWith(VaultMessage.VAULT_REF_TYPE.getTemplate())) {
            // Use the Vault Object Reference to get the Password from the vault.
            // By reference:
            // VAULT::<APP_CD>::<ENV_CD>::<ObjectRefID>
            // or By reference with Default App Env Config:
            // VAULT::<ObjectRefID>
            vaultRef = password.trim().split(VaultMessage.VAULT_REF_SPLITTER.getTemplate());

            // Splitting the trimmed text on :: keeps the leading VAULT element, e.g.
            // VAULT::ABC::D::ref1 gives four parts (app code, environment code, object id at 1 to
            // 3) and VAULT::ref1 gives two; any other count, such as bare VAULT::, leaves
            // pwdObject null.
            if (vaultRef.length == 4) {
                // By reference: VAULT::<APP_CD>::<ENV_CD>::<ObjectRefID>
                v = VaultFactory.getVault(vaultRef[1], vaultRef[2]);
                // The cast requires the stored object to be a PasswordObject; any other
                // VaultObject type raises ClassCastException.
                pwdObject = (PasswordObject) v.getVaultObject(vaultRef[3]);
            }
            else if (vaultRef.length == 2) {
                // By reference with Default App Env Config: VAULT::<ObjectRefID>
                v = VaultFactory.getVault();
                pwdObject = (PasswordObject) v.getVaultObject(vaultRef[1]);
            }
        }
        else if (password != null) {
         // When the Vault Object Reference is not provided then consider the input password as actual password
            pwdObject = new PasswordObject(null, password);    
        }
        // Null when the input is null or a vault reference has neither two nor four parts.
        return pwdObject;
    }
}
