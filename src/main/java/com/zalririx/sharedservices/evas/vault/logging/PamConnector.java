package com.zalririx.sharedservices.evas.vault.logging;

import com.zalririx.sharedservices.evas.support.SdkUtil;
import com.zalririx.sharedservices.evas.vault.object.PasswordObject;
import com.zalririx.sharedservices.evas.vault.object.VaultObject;

import java.util.Map;
import java.util.logging.Level;

/**
 * Reads vault objects from Amazon S3. Each object is the S3 object
 * &lt;APP_CD&gt;/&lt;ENV_CD&gt;/&lt;objectRef&gt; of key=value lines in the bucket named by
 * the AWS_VREF system property.
 */
public class PamConnector {

    private String appCd;
    private String envCd;
    private FileLogger logger = new FileLogger();

    public PamConnector(String appCd, String envCd) {
        this.appCd = appCd;
        this.envCd = envCd;
        // Without PAM_LOG_DIR the log goes to the console.
        logger.initialize("EPV", appCd + "_" + envCd);
        logger.setLogDirectory(System.getProperty("PAM_LOG_DIR"));
        logger.logEnvironment();
    }

    public VaultObject getObject(String objectRef) {
        String key = appCd + "/" + envCd + "/" + objectRef;
        try {
            Map map = new SdkUtil().loadMap(System.getProperty("AWS_VREF"), key);
            logger.logMessage(Level.INFO, String.format("Vault object %s read", key));
            return new PasswordObject((String) map.get("UserName"), (String) map.get("Password"),
                    (String) map.get("Address"), map);
        } catch (Exception e) {
            logger.logException(Level.SEVERE, e);
            throw e;
        }
    }

    public String getPasswordContent(String objectRef) {
        return ((PasswordObject) getObject(objectRef)).getPassword();
    }
}
