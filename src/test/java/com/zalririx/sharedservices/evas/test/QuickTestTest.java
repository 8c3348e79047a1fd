package com.zalririx.sharedservices.evas.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalririx.sharedservices.TestSupport;
import com.zalririx.sharedservices.util.StringUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class QuickTestTest {

    @Test
    public void vaultModePrintsObjectWithHashedPassword() throws Exception {
        TestSupport.startS3StandIn();
        InputStream console = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            System.setIn(TestSupport.answers("y", "127.0.0.1", System.getProperty("http.proxyPort"), "n",
                    "PasswordObject", "1", "0"));
            System.setOut(new PrintStream(printed, true));
            QuickTest.main(new String[] {"EPV", "ABC", "D", "db1"});
        } finally {
            System.setIn(console);
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text, text.contains("PasswordObject for db1 Retrieved in "));
        assertTrue(text, text.contains("UserName: evas_app"));
        assertTrue(text, text.contains("Password.hashed: " + StringUtility.getSHA1Hash("s3cr=t!")));
        assertTrue(text, text.contains("Address: db.example.test"));
        assertTrue(text, text.contains("Owner: payments"));
        assertFalse(text, text.contains("s3cr=t!"));
    }
}
