/*
 * Ant task that looks up the credential named by objectRefID in the vault and stores it in a
 * project property. Any appCd or envCd attribute is written into a JVM-wide system property,
 * because VaultFactory.getVault reads the codes from there. Those properties therefore stay set
 * for later tasks in the same JVM. The task fails the build if objectRefID is missing, if either
 * code is still unset, if the lookup throws, or if it returns null.
 */
package com.zalririx.sharedservices.evas.ant;

import com.zalririx.sharedservices.evas.VaultFactory;
import com.zalririx.sharedservices.evas.vault.Vault;
import com.zalririx.sharedservices.evas.vault.constants.SystemProperty;
import com.zalririx.sharedservices.evas.vault.constants.VaultMessage;
import com.zalririx.sharedservices.util.StringUtility;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GetCredentialTask extends Task {

  private String objectRefID;
  private String appCd;
  private String envCd;
  private String property;

  public void setObjectRefID(String objectRefID) {
    this.objectRefID = objectRefID;
  }

  public void setAppCd(String appCd) {
    this.appCd = appCd;
  }

  public void setEnvCd(String envCd) {
    this.envCd = envCd;
  }

  public void setProperty(String property) {
    this.property = property;
  }

  public void execute() {

    // objectRefID is checked first, before any system property is changed.
    if (StringUtility.isNullOrEmpty(objectRefID)) {
      throw(new BuildException("Must set property attribute objectRefID."));
    }

    // A blank attribute leaves the existing property alone, so an earlier task or a -D option can
    // supply the code.
    if (!StringUtility.isNullOrEmpty(appCd))
    {
        log("GetCredentialTask>>> Setting System Property " +
                 SystemProperty.APP_CD.getPropertyName() + " to " + appCd);
        System.setProperty(SystemProperty.APP_CD.getPropertyName(), appCd);
    }
    if (!StringUtility.isNullOrEmpty(envCd))
    {
        log("GetCredentialTask>>> Setting System Property " +
                SystemProperty.ENV_CD.getPropertyName() + " to " + envCd);
        System.setProperty(SystemProperty.ENV_CD.getPropertyName(), envCd);
    }

    // Both codes must be present by now, taken from the attributes or set earlier.
    if (!StringUtility.isNullOrEmpty(System.getProperty(SystemProperty.APP_CD.getPropertyName())) &&
            !StringUtility.isNullOrEmpty(System.getProperty(SystemProperty.ENV_CD.getPropertyName())))
    {
        String vaultReturnValue = null;

        try {
            log("GetCredentialTask>>> Getting credential for " + objectRefID);
            final Vault vault = VaultFactory.getVault();
            vaultReturnValue = vault.getContent(objectRefID);
        } catch(Throwable t) {
            throw new BuildException(
                    "Could not get the password from the vault for " + "[" + objectRefID + "]",t);

        }
        if(vaultReturnValue != null) {
            log("GetCredentialTask>>> Setting Return Property [" + property + "]");
            this.getProject().setProperty(property, vaultReturnValue);
        }
        else {
            // A null lookup result fails the build, and the project property stays unset.
            throw(new BuildException("Unable to locate objectRefID [" + objectRefID + "]"));
        }
    }
    else
        throw new BuildException(VaultMessage.MSG_ANT_PROP_MISSING.getTemplate());

  }

}
