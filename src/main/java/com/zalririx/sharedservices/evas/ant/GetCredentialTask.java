package com.zalririx.sharedservices.evas.ant;

import com.zalririx.sharedservices.evas.VaultFactory;
import com.zalririx.sharedservices.evas.vault.Vault;
import com.zalririx.sharedservices.evas.vault.constants.SystemProperty;
import com.zalririx.sharedservices.evas.vault.constants.VaultMessage;
import com.zalririx.sharedservices.util.StringUtility;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GetCredentialTask extends Task {

  public void execute() {

    if (StringUtility.isNullOrEmpty(null)) {
      throw(new BuildException("Must set property attribute objectRefID."));
    }

    if (!StringUtility.isNullOrEmpty(null))
    {
        log("GetCredentialTask>>> Setting System Property " +
                 SystemProperty.APP_CD.getPropertyName() + " to " + null);
        System.setProperty(SystemProperty.APP_CD.getPropertyName(), null);
    }
    if (!StringUtility.isNullOrEmpty(null))
    {
        log("GetCredentialTask>>> Setting System Property " +
                SystemProperty.ENV_CD.getPropertyName() + " to " + null);
        System.setProperty(SystemProperty.ENV_CD.getPropertyName(), null);
    }

    if (!StringUtility.isNullOrEmpty(null) &&
            !StringUtility.isNullOrEmpty(null))
    {
        String vaultReturnValue = null;

        try {
            log("GetCredentialTask>>> Getting credential for " + null);
            // Reads the application and environment codes from the system properties set above.
            final Vault vault = VaultFactory.getVault();
            vaultReturnValue = vault.getContent(null);
        } catch(Throwable t) {
            // Any failure, including the undeclared ServiceException from the vault factory,
            // becomes a BuildException with its cause, so Ant stops the build.
            throw new BuildException(
                    "Could not get the password from the vault for " + "[" + null + "]",t);

        }
        // A null from the vault is reported as an unknown reference and no property is set.
        if(vaultReturnValue != null) {
            log("GetCredentialTask>>> Setting Return Property [" + null + "]");
            this.getProject().setProperty(null, vaultReturnValue);
        }
        else {
            throw(new BuildException("Unable to locate objectRefID [" + null + "]"));
        }
    }
    else
        throw new BuildException(VaultMessage.MSG_ANT_PROP_MISSING.getTemplate());

  }

}
