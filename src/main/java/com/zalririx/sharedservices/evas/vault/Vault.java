package com.zalririx.sharedservices.evas.vault;

import com.zalririx.sharedservices.evas.support.ManifestInfo;
import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.vault.object.VaultObject;
import com.zalririx.sharedservices.util.StringUtility;

/**
 * The Vault abstract class is the primary base class for a concrete implementation.
 */
public abstract class Vault {
    /**
     * Constructor of the abstract class.
     * 
     * @param applicationCode Enterprise VAS application code
     * @param environmentCode Enterprise VAS env code
     * 
     */
    public Vault(String applicationCode, String environmentCode) {
        // The application code is checked first, and both checks throw unchecked exceptions, so
        // callers need no throws clause.
        if (StringUtility.isNullOrEmpty(applicationCode)) {
            throw new RuntimeException("Application code is required");
        }
        if (StringUtility.isNullOrEmpty(environmentCode)) {
            throw new RuntimeException("Environment code is required");
        }
        applicationCode = applicationCode.trim();
        environmentCode = environmentCode.trim();
    }

    /**
     * A method that is responsible for retrieving VaultObject that contains login details.
     * 
     * @param vaultObjectReference a {@link VaultObject} reference
     * @return Vault Object
     * @throws ServiceException thrown when {@link Vault} failure
     */
    public abstract VaultObject getVaultObject(String vaultObjectReference) throws ServiceException;

    /**
     * Retrieve password for any other application.
     * 
     * @param vaultObjectReference to retrieve the password for.
     * @return content of the password.
     */
    public abstract String getContent(String vaultObjectReference);

    /**
     * Helper method that allows to get libraries version from within the client application.
     * @return String
     */
    public String getVersion() {
        // The version is read from the library's manifest, not from the concrete vault.
        return ManifestInfo.getSdkVersion();
    }
}
