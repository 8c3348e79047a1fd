/*
 * Checks VaultFactory and Vault against the local S3 proxy that TestSupport starts, using the
 * bucket it names. A vault for application ABC and environment D reads its objects from the bucket
 * and is cached per code pair. It can also be chosen through the APP_CD and ENV_CD system
 * properties. Blank references, absent keys and objects without a password are reported with the
 * messages asserted here.
 */
package com.zalririx.sharedservices.evas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalririx.sharedservices.TestSupport;
import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.vault.Vault;
import com.zalririx.sharedservices.evas.vault.object.PasswordObject;

import org.junit.BeforeClass;
import org.junit.Test;

public class VaultFactoryTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // Starts only once per JVM, so this class reuses the proxy and bucket property if another
        // test class already started them.
        TestSupport.startS3StandIn();
    }

    @Test
    public void vaultReadsObjectsFromS3AndIsBuiltOnce() throws Exception {
        Vault vault = VaultFactory.getVault("ABC", "D");

        assertEquals("s3cr=t!", vault.getContent("db1"));
        // The padded reference must resolve to the same object as "db1", so references are
        // expected to be trimmed before the lookup.
        PasswordObject object = (PasswordObject) vault.getVaultObject(" db1 ");
        assertEquals("evas_app", object.getAccountID());
        assertEquals("s3cr=t!", object.getPassword());
        assertEquals("db.example.test", object.getAddress());
        assertEquals("payments", object.getAttribute("Owner"));
        // A second call with the same codes must return the very same instance, not a new vault.
        assertSame(vault, VaultFactory.getVault("ABC", "D"));
    }

    @Test
    public void defaultVaultComesFromSystemProperties() throws Exception {
        System.setProperty("APP_CD", "ABC");
        System.setProperty("ENV_CD", "D");
        try {
            assertSame(VaultFactory.getVault("ABC", "D"), VaultFactory.getVault());
        } finally {
            System.clearProperty("APP_CD");
            System.clearProperty("ENV_CD");
        }
        try {
            VaultFactory.getVault();
            fail("no vault without APP_CD");
        } catch (Exception e) {
            assertTrue(e instanceof ServiceException);
            assertEquals("Application code is required", e.getMessage());
        }
    }

    @Test
    public void vaultErrorPaths() throws Exception {
        Vault vault = VaultFactory.getVault("ABC", "D");
        try {
            // A whitespace-only reference is refused with an unchecked exception rather than a
            // ServiceException.
            vault.getVaultObject(" ");
            fail("empty reference accepted");
        } catch (RuntimeException e) {
            assertEquals("Object reference is required", e.getMessage());
        }
        try {
            vault.getVaultObject("unknown");
            fail("unknown object found");
        } catch (ServiceException e) {
            // The NoSuchKey code from the S3 404 answer must still be visible in the
            // ServiceException message.
            assertTrue(e.getMessage(), e.getMessage().contains("NoSuchKey"));
        }
        try {
            vault.getContent("nopwd");
            fail("content without password");
        } catch (Exception e) {
            assertTrue(e instanceof ServiceException);
            assertEquals("No password information found for nopwd", e.getMessage());
        }
    }
}
