package com.zalririx.sharedservices.evas.vault;

import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.vault.logging.PamConnector;
import com.zalririx.sharedservices.evas.vault.object.VaultObject;
import com.zalririx.sharedservices.util.StringUtility;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The PamVault class is the primary object and workhorse for the vault driver. It requires a PasswordObject
 * reference ID to retrieve the corresponding PasswordObject.
 */

public class PamVault extends Vault {
    private static final Logger logger = Logger.getLogger(PamVault.class.getName());
    private PamConnector pam;

    /**
     * Creates a new instance of the PamVault object.
     * 
     * @param aAppID must be a valid application code
     * @param aEnv   must be a valid environment code for the passed application code
     */
    public PamVault(String aAppID, String aEnv) {
        // The superclass rejects null or empty codes before any PAM connector is built.
        super(aAppID, aEnv);
        try {
            // Any connector failure is logged at SEVERE and rethrown unchecked with the original
            // as its cause.
            this.pam = new PamConnector(aAppID.trim(), aEnv.trim());
        } catch (Exception e) {
            RuntimeException rte = new RuntimeException("Error while trying to initialize the PAM component.", e);
            logger.log(Level.SEVERE, "Message=" + e.getMessage(), e);
            throw rte;
        }
    }

    /**
     * Retrieve the PasswordObject by providing a valid PasswordObject Reference ID.
     * 
     * @param aPasswordObjRef is a unique EPV reference ID
     * @return PasswordObject entity object
     * @throws ServiceException thrown when failure while trying to retrieve the PasswordObject
     */
    @Override
    public VaultObject getVaultObject(String aPasswordObjRef) throws ServiceException {
        // This check sits outside the try, so a missing reference raises RuntimeException rather
        // than ServiceException.
        if (StringUtility.isNullOrEmpty(aPasswordObjRef)) {
            throw new RuntimeException("Object reference is required");
        }
        try {
            // Surrounding whitespace is ignored, so " abc " and "abc" fetch the same object.
            aPasswordObjRef = aPasswordObjRef.trim();
            return pam.getObject(aPasswordObjRef);
        } catch (Exception e) {
            // Logged only at FINE; the caller gets a ServiceException with the same message and
            // cause.
            logger.log(Level.FINE, "Message=" + e.getMessage(), e);
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Retrieve password for any other application by providing Vault Object Reference ID.
     * 
     * @param aPasswordObjRef is a unique EPV reference ID
     * @return password String that needs to be used for authentication
     */
    @Override
    public String getContent(String aPasswordObjRef) {
        if (StringUtility.isNullOrEmpty(aPasswordObjRef)) {
            throw new RuntimeException("Object reference is required");
        }
        try {
            String retrievedPassword = pam.getPasswordContent(aPasswordObjRef.trim());
            // This ServiceException is caught just below and wrapped again, so the caller sees a
            // ServiceException caused by another one; the message uses the untrimmed reference.
            if (StringUtility.isNullOrEmpty(retrievedPassword)) {
                throw new ServiceException(String.format("No password information found for %s", aPasswordObjRef));
            }
            return retrievedPassword;
        } catch (Exception e) {
            logger.log(Level.FINE, "Message=" + e.getMessage(), e);
            // getContent declares no checked exceptions, so the ServiceException is rethrown
            // undeclared. Code that must handle it has to catch Exception, because the compiler
            // won't accept a catch for a checked type the try never declares.
            throw sneakyThrow(new ServiceException(e.getMessage(), e));
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception passes through unchanged;
        // the RuntimeException return type only lets callers write "throw".
        throw (T) thrown;
    }
}
