/*
 * Tests the EPV JDBC wrappers against an in-memory H2 database created with the vault object's
 * credentials, so a connection opens only if the vault lookup supplied them. EPVDriver takes an
 * EPV:: URL naming the real driver, the vault reference and the real jdbc_url. EPVDataSource,
 * EPVPoolDataSource and EPVXADataSource wrap an H2 data source, and EPVDataSourceFactory builds
 * one from a JNDI Reference. Each success is proven by the user name H2 reports.
 */
package com.zalririx.sharedservices.jdbc;

import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.MSG_EPV_JDBC_URL_ERROR;
import static com.zalririx.sharedservices.evas.vault.constants.VaultMessage.MSG_IVALID_VAULT_PARAMATER_ERROR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalririx.sharedservices.TestSupport;
import com.zalririx.sharedservices.evas.exception.ServiceException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.NamingManager;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class EPVJdbcTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so it still exists
     * for every test after createDatabase.
     */
    private static final String H2_URL = "jdbc:h2:mem:evas;DB_CLOSE_DELAY=-1";

    /**
     * The full reference form, VAULT::<app>::<env>::<object>. The short VAULT::<object> form used
     * below takes the two codes from APP_CD and ENV_CD.
     */
    private static final String VAULT_DB1 = "VAULT::ABC::D::db1";

    @BeforeClass
    public static void createDatabase() throws Exception {
        TestSupport.startS3StandIn();
        // The database is made with the vault object's user and password: only they open it.
        DriverManager.getConnection(H2_URL, "evas_app", "s3cr=t!").close();
    }

    /**
     * Reads the user name, then closes the connection it was given through try-with-resources, so
     * callers pass fresh connections.
     */
    private static String userOf(Connection connection) throws SQLException {
        try (Connection c = connection) {
            return c.getMetaData().getUserName();
        }
    }

    /**
     * Builds a new H2 data source on each call, so no two tests share a wrapped instance.
     */
    private static JdbcDataSource h2() {
        JdbcDataSource h2 = new JdbcDataSource();
        h2.setURL(H2_URL);
        return h2;
    }

    /**
     * Returns whatever the connect attempt throws. H2 does not know the user "someone", so a
     * connection can open only if the vault replaced the credentials.
     */
    private static Exception connectError(String url, String password) {
        try {
            DriverManager.getConnection(url, "someone", password).close();
        } catch (Exception e) {
            return e;
        }
        throw new AssertionError("connected to " + url);
    }

    @Test
    public void driverTakesCredentialsFromVault() throws Exception {
        try {
            // Here the reference sits in the URL as vault_object_ref, and no user or password is
            // passed at all.
            assertEquals("EVAS_APP", userOf(DriverManager.getConnection(
                    "EPV::jdbc_driver=org.h2.Driver::vault_object_ref=" + VAULT_DB1 + "::login_timeout=7::jdbc_url=" + H2_URL)));
            // login_timeout in the URL is expected to reach DriverManager globally, which is why
            // finally resets it to 0 for the other tests.
            assertEquals(7, DriverManager.getLoginTimeout());
        } finally {
            DriverManager.setLoginTimeout(0);
        }
        System.setProperty("APP_CD", "ABC");
        System.setProperty("ENV_CD", "D");
        try {
            assertEquals("EVAS_APP", userOf(DriverManager.getConnection(
                    "EPV::jdbc_driver=org.h2.Driver::jdbc_url=" + H2_URL, "someone", "VAULT::db1")));
        } finally {
            System.clearProperty("APP_CD");
            System.clearProperty("ENV_CD");
        }
    }

    @Test
    public void driverErrorPaths() throws Exception {
        String url = "EPV::jdbc_driver=org.h2.Driver::jdbc_url=" + H2_URL;
        // Without jdbc_driver the URL is rejected with the URL error template.
        assertEquals(MSG_EPV_JDBC_URL_ERROR.getTemplate(), connectError("EPV::jdbc_url=" + H2_URL, VAULT_DB1).getMessage());
        // A plain password and a reference with too few parts are both refused as invalid vault
        // parameters, not passed through to H2.
        assertEquals(MSG_IVALID_VAULT_PARAMATER_ERROR.getTemplate(), connectError(url, "s3cr=t!").getMessage());
        assertEquals(MSG_IVALID_VAULT_PARAMATER_ERROR.getTemplate(), connectError(url, "VAULT::ABC::db1").getMessage());
        // An absent vault object fails with the vault's ServiceException as the cause.
        assertTrue(connectError(url, "VAULT::ABC::D::unknown").getCause() instanceof ServiceException);
        // Plain jdbc: URLs are left to other drivers.
        assertFalse(new EPVDriver().acceptsURL(H2_URL));
        // DriverManager must pick EPVDriver for EPV URLs, which requires it to be registered.
        assertTrue(DriverManager.getDriver(url) instanceof EPVDriver);
    }

    @Test
    public void dataSourceTakesCredentialsFromVault() throws Exception {
        EPVDataSource dataSource = new EPVDataSource(h2(), VAULT_DB1);

        assertEquals("EVAS_APP", userOf(dataSource.getConnection()));
        assertEquals("EVAS_APP", userOf(dataSource.getConnection("someone", VAULT_DB1)));
        // Real credentials that are not a vault reference must still connect.
        assertEquals("EVAS_APP", userOf(dataSource.getConnection("evas_app", "s3cr=t!")));
    }

    @Test
    public void poolDataSourceTakesCredentialsFromVault() throws Exception {
        EPVPoolDataSource dataSource = new EPVPoolDataSource(h2(), VAULT_DB1);

        assertEquals("EVAS_APP", userOf(dataSource.getPooledConnection().getConnection()));
        assertEquals("EVAS_APP", userOf(dataSource.getPooledConnection("someone", VAULT_DB1).getConnection()));
        assertEquals("EVAS_APP", userOf(dataSource.getPooledConnection("evas_app", "s3cr=t!").getConnection()));
    }

    @Test
    public void xaDataSourceTakesCredentialsFromVault() throws Exception {
        EPVXADataSource dataSource = new EPVXADataSource(h2(), VAULT_DB1);

        assertEquals("EVAS_APP", userOf(dataSource.getXAConnection().getConnection()));
        assertEquals("EVAS_APP", userOf(dataSource.getXAConnection("someone", VAULT_DB1).getConnection()));
        assertEquals("EVAS_APP", userOf(dataSource.getXAConnection("evas_app", "s3cr=t!").getConnection()));
    }

    @Test
    public void dataSourceErrorPathsAndUnwrap() throws Exception {
        try {
            new EPVDataSource(h2(), "VAULT::ABC::D::unknown").getConnection();
            fail("connected without a vault object");
        } catch (Exception e) {
            assertTrue(e instanceof SQLException);
            assertTrue(e.getCause() instanceof ServiceException);
        }
        JdbcDataSource h2 = h2();
        EPVPoolDataSource wrapper = new EPVPoolDataSource(h2, VAULT_DB1);
        // Unwrapping must reach the wrapped H2 data source itself, since assertSame compares
        // identity.
        assertTrue(wrapper.isWrapperFor(DataSource.class));
        assertFalse(wrapper.isWrapperFor(String.class));
        assertSame(h2, wrapper.unwrap(DataSource.class));
    }

    @Test
    public void jndiFactoryWrapsVendorDataSource() throws Exception {
        // The factory named in the Reference is EPVDataSourceFactory, so NamingManager hands the
        // Reference to it.
        Reference reference = new Reference(JdbcDataSource.class.getName(), EPVDataSourceFactory.class.getName(), null);
        // vendorFactoryClass names the H2 JNDI factory that builds the underlying data source,
        // while password carries the vault reference.
        reference.add(new StringRefAddr("vendorFactoryClass", "org.h2.jdbcx.JdbcDataSourceFactory"));
        reference.add(new StringRefAddr("password", VAULT_DB1));
        reference.add(new StringRefAddr("url", H2_URL));
        reference.add(new StringRefAddr("user", ""));
        reference.add(new StringRefAddr("description", "vault test"));
        reference.add(new StringRefAddr("loginTimeout", "0"));

        Object dataSource = NamingManager.getObjectInstance(reference, null, null, null);
        // The factory is expected to return an EPVXADataSource.
        assertEquals("EVAS_APP", userOf(((EPVXADataSource) dataSource).getXAConnection().getConnection()));

        Reference noVendor = new Reference(JdbcDataSource.class.getName(), EPVDataSourceFactory.class.getName(), null);
        noVendor.add(new StringRefAddr("password", VAULT_DB1));
        // Without vendorFactoryClass the test expects null instead of a data source.
        assertNull(NamingManager.getObjectInstance(noVendor, null, null, null));
    }
}
