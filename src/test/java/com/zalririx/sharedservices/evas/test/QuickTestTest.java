/*
 * Drives QuickTest's interactive main by swapping System.in for canned answers and capturing
 * System.out. One test reads a vault object and checks that its fields are printed, with the
 * password shown only as a SHA-1 hash. The other goes through EPVDriver to an in-memory H2
 * database.
 */
package com.zalririx.sharedservices.evas.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalririx.sharedservices.TestSupport;
import com.zalririx.sharedservices.util.StringUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.DriverManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class QuickTestTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        TestSupport.startS3StandIn();
    }

    /** Runs QuickTest's main with the given answers and returns what it printed. */
    private static String quickTest(String[] args, String... answers) {
        // The real console streams are saved and restored in finally, so a failing run cannot
        // leave later tests reading from or printing into byte buffers.
        InputStream console = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // Answers are joined with newlines because each prompt consumes one line.
            System.setIn(new ByteArrayInputStream(String.join("\n", answers).getBytes()));
            System.setOut(new PrintStream(printed, true));
            QuickTest.main(args);
        } finally {
            System.setIn(console);
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void vaultModePrintsObjectWithHashedPassword() throws Exception {
        // The answers include the proxy host and the port that TestSupport set, so QuickTest
        // reaches the same local S3 proxy as the other tests.
        String text = quickTest(new String[] {"EPV", "ABC", "D", "db1"},
                "y", "127.0.0.1", System.getProperty("http.proxyPort"), "n", "PasswordObject", "1", "0");

        assertTrue(text, text.contains("PasswordObject for db1 Retrieved in "));
        assertTrue(text, text.contains("UserName: evas_app"));
        assertTrue(text, text.contains("Password.hashed: " + StringUtility.getSHA1Hash("s3cr=t!")));
        assertTrue(text, text.contains("Address: db.example.test"));
        assertTrue(text, text.contains("Owner: payments"));
        // The plain password must appear nowhere in the output, only its hash.
        assertFalse(text, text.contains("s3cr=t!"));
    }

    @Test
    public void driverModeConnectsThroughEpvDriver() throws Exception {
        String h2Url = "jdbc:h2:mem:quicktest;DB_CLOSE_DELAY=-1";
        // Opening the named in-memory database once creates it with this user and password.
        // DB_CLOSE_DELAY=-1 keeps it alive after close, so QuickTest's later connection finds it.
        DriverManager.getConnection(h2Url, "evas_app", "s3cr=t!").close();

        String text = quickTest(new String[0], "EPVDriver", "y", "127.0.0.1", System.getProperty("http.proxyPort"), "n",
                TestSupport.BUCKET, "EPV::jdbc_driver=org.h2.Driver::jdbc_url=" + h2Url, "VAULT::ABC::D::db1", "ignore", "1");

        // H2 reports the user name in upper case, hence EVAS_APP rather than evas_app.
        assertTrue(text, text.contains("Database Connection for [EVAS_APP] is Established Successfully."));
        // This line holds only for an H2 2.2 driver on the test class path.
        assertTrue(text, text.contains("  DriverName / Version: H2 JDBC Driver / 2.2"));
        assertTrue(text, text.contains("  URL: jdbc:h2:mem:quicktest;user=EVAS_APP"));
    }
}
