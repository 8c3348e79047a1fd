package com.zalririx.sharedservices.evas.vault.object;

/**
 * Common interface for all objects stored in a vault
 *
 */
public interface VaultObject {
       // marker Interface
}
