/*
 * Holds the message texts and fixed strings shared by the vault and JDBC code: each constant pairs
 * a key, returned by toString, with a template, returned by getTemplate. The MSG_ constants are
 * messages, some with positional placeholders; the rest are plain values such as class names,
 * directory and file-name patterns, manifest attribute names and the VAULT:: prefix and ::
 * separator that EPVCommonDataSource.resolvePassword matches and splits on. Templates are built
 * once when the enum initializes, so texts that concatenate SystemProperty constants take whatever
 * that enum's toString returns at that moment.
 */
package com.zalririx.sharedservices.evas.vault.constants;

public enum VaultMessage {
    /**
     * Concatenating SystemProperty.APP_CD calls its toString, which yields the property name, so
     * the text reads -DAPP_CD=<YourAppCode>; renaming the property changes these messages too.
     */
    MSG_VAULT_INVENTORY_SYS_PROP_MISSING("MSG_VAULT_INVENTORY_SYS_PROP_MISSING", "Unable to get the JVM System Property. Please provide -D"+ SystemProperty.APP_CD +"=<YourAppCode> and -D"+ SystemProperty.ENV_CD +"=<AppVaultEnvCode: D|T|A|I|P>. " +
            "If the aplication is running on your laptop/desktop then please make sure LocalVault.xml is located in " +
            "C:\\export\\appl\\epv\\localvault\\<YourAppCode>\\<YourAppEnvCode>" + " directory. You may contact the vault-help@mail.example for additional help."),
            /**
             * Templates numbered {0}, {1} and so on are MessageFormat-style placeholders filled by
             * argument position; this one takes the vault name.
             */
            MSG_VAULT_NOT_FOUND("MSG_VAULT_NOT_FOUND", "The requested vault {0} is not registered. Please contact EPV Support to check the vault inventory configuration"),
            /**
             * Takes three arguments in order: {0} the application code, {1} the environment code
             * and {2} the exception text; the property names around them are fixed at
             * initialization.
             */
            MSG_EPV_EVAS_CONFIG_MISSING("MSG_EPV_EVAS_CONFIG_MISSING", "Unable to get the configuration from the Vault for "+ SystemProperty.APP_CD +"={0} & "+ SystemProperty.ENV_CD +"={1} Exception: {2}"),
            MSG_EPV_API_CONFIG_MISSING("MSG_EPV_API_CONFIG_MISSING", "Unable to get the configuration from the Vault for {0}"),
            MSG_EPV_LOCAL_VAULT_DATA_MISSING("MSG_EPV_LOCAL_VAULT_DATA_MISSING", "The Local Vault {0} doesn't contains any data"),
            /**
             * Carries the same advice text as MSG_VAULT_INVENTORY_SYS_PROP_MISSING and
             * MSG_ANT_PROP_MISSING after a different lead sentence; editing one leaves the others
             * unchanged.
             */
            MSG_VAULT_CONFIG_MISSING("MSG_VAULT_CONFIG_MISSING", "Unable to get the vault configuration, please check the application JVM System Property; Please provide -D"+ SystemProperty.APP_CD +
                    "=<YourAppCode> and -D"+ SystemProperty.ENV_CD +"=<AppVaultEnvCode: D|T|A|I|P>. " +
                    "If the aplication is running on your laptop/desktop then please make sure LocalVault.xml is located in " +
                    "C:\\export\\appl\\epv\\localvault\\<YourAppCode>\\<YourAppEnvCode>" + " directory. You may contact the vault-help@mail.example for additional help."),
                    MSG_UNABLE2REG_VAULT_EX("MSG_UNABLE2REG_VAULT_EX", "Unable to initialize {0}. Cause: {1}"),
                    /**
                     * Three arguments: the vault name, the configured class name, and the type
                     * name it was expected to have.
                     */
                    MSG_INVALID_VAULT_CLASS("MSG_INVALID_VAULT_CLASS", "VaultName={0}; VaultClassName={1} is not of type {2}, please contact EPV Support"),
                    MSG_ANT_PROP_MISSING("MSG_ANT_PROP_MISSING", "Unable to get the Required Properties; Please provide -D"+ SystemProperty.APP_CD +
                            "=<YourAppCode> and -D"+ SystemProperty.ENV_CD +"=<AppVaultEnvCode: D|T|A|I|P>. " +
                            "If the aplication is running on your laptop/desktop then please make sure LocalVault.xml is located in " +
                            "C:\\export\\appl\\epv\\localvault\\<YourAppCode>\\<YourAppEnvCode>" + " directory. You may contact the vault-help@mail.example for additional help."),
                            /**
                             * Arguments: {0} the LocalVault file, {1} the application code, {2}
                             * the environment code.
                             */
                            MSG_LOCAL_VAULT_MISSING("MSG_LOCAL_VAULT_MISSING", "LocalVault file {0} is missing for the "+ SystemProperty.APP_CD +"={1} and "+ SystemProperty.ENV_CD +"={2}."),
                            MSG_LOCAL_VAULT_LOADING("MSG_LOCAL_VAULT_LOADING", "EPV_INFO>>> Loading Local Vault data from {0}"),
                            /**
                             * Four arguments alternate property name and value, e.g. APP_CD, ABC,
                             * ENV_CD, D gives APP_CD=ABC and ENV_CD=D.
                             */
                            MSG_ENTERPRISE_VAULT_LOADING("MSG_ENTERPRISE_VAULT_LOADING", "EPV_INFO>>> Loading Enterprise Vault Config for {0}={1} and {2}={3} from Enterprise Vault"),
                            MSG_CCP_VAULT_LOADING("MSG_CCP_VAULT_LOADING", "EPV_INFO>>> Loading CCP Vault Config for {0}={1} and {2}={3} from CCP Vault"),
                            MSG_VAULT_SDK_SOURCE_WARNING("MSG_VAULT_SDK_SOURCE_WARNING", "EPV_WARNING>>> VaultFactory {0} is loaded from non-standard EPV location {1} on {2}. This location violates the EPV support model " +
                                    "and could potentially break your application during future EPV Provider / SDK upgrades. Please follow the EPV Guide for standard EPV location."),
                                    MSG_VAULT_SDK_SOURCE_INFO("MSG_VAULT_SDK_SOURCE_INFO", "EPV_INFO>>> VaultFactory {0} is loaded from {1} on {2}"),
                                    /**
                                     * {2} is the elapsed initialization time in milliseconds.
                                     */
                                    MSG_VAULT_INIT_INFO("MSG_VAULT_INIT_INFO", "EPV_INFO>>> Vault for APP_CD={0}; ENV_CD={1} is initialized in {2} ms."),
                                    /**
                                     * From here through MSG_CONNECTION_FAILED_INFO templates use
                                     * %s placeholders or none, which fit String.format rather than
                                     * the {n} style above; MessageFormat leaves %s unchanged and
                                     * String.format leaves {0} unchanged.
                                     */
                                    MSG_DRIVER_LOAD_INFO("MSG_DRIVER_LOAD_INFO", "%s is registered in DriverManager in %s ms."),
                                    MSG_DB_CONNECTION_TIME_INFO("MSG_DB_CONNECTION_TIME_INFO", "Database conenction including EPV call took %s ms."),
                                    MSG_EPV_JDBC_URL_ERROR("MSG_EPV_JDBC_URL_ERROR", "EPV_ERROR>>> The EPV enabled JDBC URL should be \"EPV::jdbc_driver=<Vendor JDBC driver class>::[user_property=<Vendor defined username property>::][pwd_property=<Vendor defined password property>::][vault_object_ref=<vault object ref>::]jdbc_url=<actual jdbc url>\". Please check the application JDBC URL configuration."),
                                    /**
                                     * Lists the two reference shapes resolvePassword accepts: four
                                     * parts VAULT::<APP_CD>::<ENV_CD>::<ObjectRefID> or two parts
                                     * VAULT::<ObjectRefID>.
                                     */
                                    MSG_IVALID_VAULT_PARAMATER_ERROR("MSG_IVALID_VAULT_PARAMATER_ERROR", "EPV_ERROR>>> The vault object reference configured in password field is inavlid. Use VAULT::<APP_CD>::<ENV_CD>::<ObjectRefID> or VAULT::<ObjectRefID> if APP_CD and ENV_CD set as JVM System Properties. Please check the application JDBC password configuration."),
                                    MSG_PWD_RETRIVED_INFO("MSG_PWD_RETRIVED_INFO", "Password retrieved from vault in %s ms."),
                                    /**
                                     * Two %s arguments in order: the connection target, then the
                                     * elapsed milliseconds.
                                     */
                                    MSG_CONNECTION_SUCCESS_INFO("MSG_CONNECTION_SUCCESS_INFO", "Connection is established to %s in %s ms."),
                                    MSG_CONNECTION_FAILED_INFO("MSG_CONNECTION_FAILED_INFO", "Failed to establish connection to %s in %s ms."),

                                    //Constants
                                    AWS_VAULT_CONFIG_READER("AWS_VAULT_CONFIG_READER", "com.amazonaws.services.s3.AmazonS3"),
                                    /**
                                     * AWS_VAULT_CONFIG_READER above and this constant hold fully
                                     * qualified class names as plain strings.
                                     */
                                    AWS_VAULT_CLASS("AWS_VAULT_CLASS", "com.zalririx.sharedservices.evas.vault.AWSVault"),
                                    EPV_EVAS_PATH("EPV_EVAS_PATH", "/export/apps/epv/evas/japi"),
                                    EPV_JBOSS_MODULE_PATH("EPV_JBOSS_MODULE_PATH", "/export/webapps/redhat"), EPV_WEBAPPS_PATH("EPV_WEBAPPS_PATH", "/export/webapps/"),
                                    /**
                                     * Directory template taking {0} the application code and {1}
                                     * the environment code, e.g. ABC and D end in
                                     * localvault/ABC/D.
                                     */
                                    EPV_LOCAL_VAULT_PATH("EPV_LOCAL_VAULT", "/export/appl/epv/localvault/{0}/{1}"),
                                    /**
                                     * {0} is a directory path, giving <dir>/LocalVault.xml and
                                     * <dir>/key/SecretKey.ser; the :: separator has no regex
                                     * metacharacters, so String.split in resolvePassword splits on
                                     * it literally.
                                     */
                                    EPV_LOCAL_VAULT("EPV_LOCAL_VAULT", "{0}/LocalVault.xml"), EPV_LOCAL_VAULT_KEY("EPV_LOCAL_VAULT_KEY_FILE", "{0}/key/SecretKey.ser"),VAULT_REF_TYPE("VAULT_REF", "VAULT::"), VAULT_REF_SPLITTER("VAULT_REF_SPLITTER", "::"),
                                    /**
                                     * Takes two %s arguments, the SDK version then the build
                                     * number; the next two constants are manifest attribute names.
                                     */
                                    EPV_SDK_VERSION_MSG("EPV_SDK_VERSION_MSG", "EPV SDK Ver %s (Build %s)"), MANIFEST_ATTRIB_EPV_SDK_VER("MANIFEST_ATTRIB_EPV_SDK_VER", "EPVJavaSDK-Version"),
                                    MANIFEST_ATTRIB_EPV_BUILD_NUMBER("MANIFEST_ATTRIB_EPV_BUILD_NUMBER", "Build-Number");

    /**
     * Identifier returned by toString; for every MSG_ constant it equals the constant name.
     */
    private String messageKey = null;
    /**
     * Raw text returned by getTemplate; placeholders remain until a caller fills them.
     */
    private String template = null;

    private VaultMessage(String messageKey, String template) {
        this.messageKey = messageKey;
        this.template = template;
    }

    /**
     * Returns the unformatted template, which resolvePassword uses directly as a prefix and a
     * split pattern.
     */
    public final String getTemplate() {
        return template;
    }

    /**
     * Returns the key, not the template, so printing or concatenating a constant shows its key.
     */
    @Override
    public final String toString() {
        return this.messageKey;
    }
}
