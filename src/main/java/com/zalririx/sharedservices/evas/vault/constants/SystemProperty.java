/*
 * Names JVM system property keys with a description that is not stored; toString returns the key
 * itself, so string concatenation in VaultMessage inserts, for example, APP_CD into its -D hints.
 */
package com.zalririx.sharedservices.evas.vault.constants;

public enum SystemProperty {
    OS_NAME("os.name", "OS Name JVM System Property"),
    APP_CD("APP_CD", "Application Code JVM System Property"),
    ENV_CD("ENV_CD", "Environment Code JVM System Property");

    private String propertyName = null;

    private SystemProperty(String propertyName, String description) {
        this.propertyName = propertyName;
    }

    public final String getPropertyName() {
        return this.propertyName;
    }

    @Override
    public final String toString() {
        return this.propertyName;
    }
}
