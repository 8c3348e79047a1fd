/*
 * Unit checks for the helpers the rest of the code relies on. They cover StringUtility's SHA-1 hex
 * and blank test, UserInputReader's prompt handling on piped input, and SdkUtil's parsing and
 * comparison helpers. None of them needs the S3 proxy.
 */
package com.zalririx.sharedservices.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalririx.sharedservices.evas.support.SdkUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

/**
 * The rules that QuickTest and the vault rest on.
 */
public class RulesTest {

    @Test
    public void stringUtility() throws Exception {
        // "abc" hashes to bytes that include 0x06, which must print as "06"
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", StringUtility.getSHA1Hash("abc"));
        // StringUtility counts a whitespace-only string as empty.
        assertTrue(StringUtility.isNullOrEmpty(" \t"));
        assertFalse(StringUtility.isNullOrEmpty(" a "));
    }

    @Test
    public void userInputReader() throws Exception {
        InputStream console = System.in;
        try {
            // Piped answers: each question reads its own line
            System.setIn(new ByteArrayInputStream("\nmaybe\nn\n answer \nX\n".getBytes()));
            // The empty first line yields the default "d".
            assertEquals("d", UserInputReader.getUserInput("q", "d"));
            // "maybe" is not in the allowed list "y,n", so the reader asks again and takes the
            // next line, "n".
            assertEquals("n", UserInputReader.getUserInput("q", "y", "y,n"));
            // The spaces around the answer are trimmed away.
            assertEquals("answer", UserInputReader.getUserInput("q"));
            try {
                // "X" cancels with an IOException whose message is the answer in lower case.
                UserInputReader.getUserInput("q", "y", "y,n");
                fail("x did not cancel");
            } catch (IOException e) {
                assertEquals("x", e.getMessage());
            }
            try {
                // With no lines left, the reader throws "End of input" rather than returning null.
                UserInputReader.getUserInput("q");
                fail("end of input gave an answer");
            } catch (IOException e) {
                assertEquals("End of input", e.getMessage());
            }
        } finally {
            System.setIn(console);
        }
    }

    @Test
    public void sdkUtilParseAndCompare() {
        // Unlike StringUtility's check, SdkUtil's does not count a blank string as empty.
        assertFalse(SdkUtil.isNullOrEmpty(" "));
        assertEquals(12, SdkUtil.parseIntOrDefault("12", 7));
        // The leading space makes the integer parse fail, so the default 7 comes back, whereas the
        // float parse below trims first.
        assertEquals(7, SdkUtil.parseIntOrDefault(" 5", 7));
        assertEquals(7, SdkUtil.parseIntOrDefault(null, 7));
        assertEquals(2.5f, SdkUtil.parseFloatOrDefault(" 2.5 ", 0f), 0f);
        assertEquals(1.5f, SdkUtil.parseFloatOrDefault("abc", 1.5f), 0f);
        assertTrue(SdkUtil.equalsInt("-5", -5));
        // "05" must not match 5, so equalsInt does not simply compare parsed numbers.
        assertFalse(SdkUtil.equalsInt("05", 5));
        // Two nulls are equal, but a null against a value is not, in either order.
        assertTrue(SdkUtil.equalsNullSafe(null, null));
        assertFalse(SdkUtil.equalsNullSafe(null, "a"));
        assertFalse(SdkUtil.equalsNullSafe("a", null));
    }
}
