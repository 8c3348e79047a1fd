/*
 * Checks FileLogger's file output and roll-over in a temporary folder. Log files are expected to
 * be named PAM_<host>_EPV_<suffix>.log, and archives to put a timestamp before ".log". A message
 * logged before setLogDirectory must still end up in the file.
 */
package com.zalririx.sharedservices.evas.vault.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileLoggerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File logFile(String suffix) throws Exception {
        // The host name is read from the local machine, so the expected name matches whichever
        // host runs the test.
        return new File(folder.getRoot(), "PAM_" + InetAddress.getLocalHost().getHostName() + "_EPV_" + suffix + ".log");
    }

    @Test
    public void writesToFileUnderFolder() throws Exception {
        FileLogger logger = new FileLogger();
        logger.initialize("EPV", "ABC_D");
        // Logged while no directory is set, yet the assertion below requires it to reach the file
        // once the directory is given.
        logger.logMessage(Level.INFO, "before the folder is set");
        logger.setLogDirectory(folder.getRoot().getPath());
        logger.logMessage(Level.WARNING, "in the file");
        // FINE lies below the logger's threshold, so this text must not be written.
        logger.logMessage(Level.FINE, "below the threshold");

        String log = new String(Files.readAllBytes(logFile("ABC_D").toPath()), StandardCharsets.UTF_8);
        // Each line holds the level, then the calling class and method, then the text.
        assertTrue(log, log.contains("INFO: FileLoggerTest.writesToFileUnderFolder before the folder is set"));
        assertTrue(log, log.contains("WARNING: FileLoggerTest.writesToFileUnderFolder in the file"));
        assertFalse(log, log.contains("below the threshold"));
    }

    @Test
    public void rollOverDeletesOldestFiles() throws Exception {
        // The %d is filled with days 1 to 3, giving three archive names whose timestamps order
        // them oldest first.
        String archive = logFile("ABC_D").getPath().replace(".log", "_2020010%d000000.log");
        for (int day = 1; day <= 3; day++) {
            assertTrue(new File(String.format(archive, day)).createNewFile());
        }
        File notALog = folder.newFile("notes.txt");
        // A 1 MiB file of zero bytes already meets the 1 MB limit set below, so the first message
        // forces a roll-over.
        Files.write(logFile("ABC_D").toPath(), new byte[1024 * 1024]);

        FileLogger logger = new FileLogger();
        logger.initialize("EPV", "ABC_D");
        logger.setLogDirectory(folder.getRoot().getPath());
        logger.setMaxFileSizeMb(1);
        logger.setMaxLogFiles(3);
        logger.logMessage(Level.INFO, "after the roll-over");

        // the full file is archived; with 4 archives and 3 files allowed, the 2 oldest go
        assertFalse(new File(String.format(archive, 1)).exists());
        assertFalse(new File(String.format(archive, 2)).exists());
        assertTrue(new File(String.format(archive, 3)).exists());
        assertTrue(notALog.exists());
        // What is left is the day-3 archive, the archive of the full file, the new log and
        // notes.txt, which the roll-over must not touch.
        assertEquals(4, folder.getRoot().list().length);
        String log = new String(Files.readAllBytes(logFile("ABC_D").toPath()), StandardCharsets.UTF_8);
        assertFalse("the full file was not archived", log.contains("\0"));
        // The deletion is itself logged into the new file.
        assertTrue(log, log.contains("Deleting oldest log file"));
        assertTrue(log, log.contains("after the roll-over"));
    }
}
