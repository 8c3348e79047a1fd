/*
 * Lists the supported vault kinds; its single constant pairs an index and description, which are
 * not stored, with the class name AWSVault that getVaultClassName and toString both return.
 */
package com.zalririx.sharedservices.evas.vault.constants;

public enum VaultType {
    AWS_VAULT(0, "AWSVault", "AWS Vault");

    private String vaultClassName = null;

    private VaultType(int index, String vaultClassName, String description) {
        this.vaultClassName = vaultClassName;
    }

    public final String getVaultClassName() {
        return this.vaultClassName;
    }

    @Override
    public final String toString() {
        return vaultClassName;
    }
}
