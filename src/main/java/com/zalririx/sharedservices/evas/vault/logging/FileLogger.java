package com.zalririx.sharedservices.evas.vault.logging;

import com.zalririx.sharedservices.evas.support.ManifestInfo;
import com.zalririx.sharedservices.evas.support.SdkUtil;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

/**
 * Logger utility to write logs to text files.
 */
class FileLogger {

    private String hostName;
    private String callerName;
    private String logSuffix;

    private String logDirectory = "";
    /**
     * Entries whose level intValue is below this are dropped. The default is INFO.
     */
    private int threshold = Level.INFO.intValue();
    private int maxLogFiles = 25;
    /**
     * 25 MB is 26,214,400 bytes, compared against the file length in resolveLogFile.
     */
    private long maxFileSize = 25 * 1024 * 1024;
    private SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private boolean consoleOnly = true;
    private List bufferedMessages = new ArrayList();
    private boolean bufferingEnabled = true;

    /**
     * Initializes the log suffix that is appended to the log files.
     *
     * @param suffix The suffix to add to the log files.
     */
    public final void initialize(String sdkInitials, String suffix) {

        // Produces "<sdkInitials>_<suffix>", which resolveLogFile puts in the log file name.
        this.logSuffix = String.format("%s_%s", sdkInitials, suffix);
        // The host name is looked up only once. A lookup failure falls back to "Unknown".
        if (this.hostName == null) {
            try {
                this.hostName = InetAddress.getLocalHost().getHostName();
            } catch (Exception ex) {
                this.hostName = "Unknown";
            }
        }
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // The last element is the bottom frame of the calling thread: the entry class on the
            // main thread, or the thread class on other threads. Only the simple class name is
            // kept.
            this.callerName = trace[trace.length - 1].getClassName();
            if (!SdkUtil.isNullOrEmpty(this.callerName) && this.callerName.indexOf('.') != -1) {
                this.callerName = this.callerName.substring(this.callerName.lastIndexOf('.') + 1);
            }
        } catch (Exception ex) {
            this.callerName = "Unknown";
        }
    }

    /**
     * Sets the threshold level for log writes.
     *
     * @param level The log level to set the threshold to.
     */
    public final void setLevel(Level level) {
        this.threshold = level.intValue();
    }

    /**
     * Sets the location where logs will be saved.
     *
     * @param fullPath A path to a folder.
     */
    public final void setLogDirectory(String fullPath) {
        if (fullPath == null) {
            this.logDirectory = "";
            this.consoleOnly = true;
        } else {
            if (!fullPath.endsWith("/") && !fullPath.endsWith("\\")) {
                // A trailing separator is needed because resolveLogFile prefixes file names
                // directly with this directory.
                this.logDirectory = fullPath + File.separator;
            } else {
                this.logDirectory = fullPath;
            }
            this.consoleOnly = false;

            //Flush any buffered messages to the log file.
            this.flushBuffer();
        }
    }

    /**
     * Returns the log directory.
     */
    public final String getLogDirectory() {
        return this.logDirectory;
    }

    /**
     * Sets the max size for log files.  Once the limit is reached a new log file will be created.
     *
     * @param sizeMB Size of log files in MB
     */
    public final void setMaxFileSizeMb(int sizeMB) {
        // For example, 10 gives 10,485,760 bytes.
        this.maxFileSize = sizeMB * 1024L * 1024;
    }

    /**
     * Sets the maximum number of log files that will be allowed.  If it is ever reached the oldest logs will
     * be deleted.
     *
     * @param maxFiles The maximum number of log files to have in directory.
     */
    public final void setMaxLogFiles(int maxFiles) {
        this.maxLogFiles = maxFiles;
    }

    /**
     * Disable the buffering of log messages if console only.
     */
    public final void disableBuffering() {
        this.bufferingEnabled = false;
    }

    /**
     * Writes a log entry.
     *
     * @param level   The log level.
     * @param message The log message.
     */
    public synchronized final void logMessage(Level level, String message) {

        BufferedWriter writer = null;

        //Only write if above the current threshold.
        if (level.intValue() < this.threshold) {
            return;
        }
        // Must be called from within a logger method, because the frame lookup relies on a logger
        // frame being on the stack.
        String caller = FileLogger.callerLocation();
        // Until setLogDirectory gets a non-null path, entries go to stdout and are kept in
        // bufferedMessages so flushBuffer can copy them into the first log file.
        if (this.consoleOnly) {
            if (this.bufferingEnabled) {
                this.bufferedMessages.add(String.format("%s %s %s: %s %s", this.timestamp(), FileLogger.processId(), level.getName(), caller, message));
            }
            System.out.println(String.format("%s %s %s: %s %s", this.timestamp(), FileLogger.processId(), level.getName(), caller, message));
        }
        else {
            // The file is opened in append mode and closed on every entry, so each call may
            // trigger a rollover.
            String filename = this.resolveLogFile();
            try {
                writer = new BufferedWriter(new FileWriter(filename, true));
                writer.write(String.format("%s %s %s: %s %s", this.timestamp(), FileLogger.processId(), level.getName(), caller, message));
                writer.newLine();
                writer.close();
            } catch (IOException e) {
                // If the file write fails, the entry is echoed to stdout so it is not lost.
                System.out.println(String.format("%s %s %s: %s %s", this.timestamp(), FileLogger.processId(), level.getName(), caller, message));
                System.out.println("ERROR: Could not write above message into the log file.");
                System.out.println(e.toString());
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ex) {
                        RuntimeException exc = new RuntimeException("Error while trying to close log file.", ex);
                        System.out.println(exc);
                    }
                }
            }
        }
    }

    /**
     * Writes a log entry with message formatting.
     *
     * @param level  The log level.
     * @param format The log message format string.
     * @param values A list of values that corresponds to the format specifiers.
     */
    public final void logFormatted(Level level, String format, Object... values) {
        // Formatting happens before the threshold check in logMessage, so it also runs for entries
        // that are then dropped.
        String message = String.format(format, values);
        this.logMessage(level, message);
    }

    /**
     * Writes an exception entry to the log.
     *
     * @param level The log level for the exception.
     * @param ex    The exception to log.
     */
    public final void logException(Level level, Exception ex) {
        this.logThrowable(level, ex, false);
    }

    /**
     * Writes the JVM and system environment info to the log.
     */
    public synchronized final void logEnvironment() {
        // This method writes directly instead of calling logMessage, so it applies the INFO
        // threshold check itself.
        if (Level.INFO.intValue() < this.threshold) {
            return;
        }

        String pid = FileLogger.processId();
        Runtime runtime = Runtime.getRuntime();

        List messages = new ArrayList();
        try {
            messages.add(String.format("%s %s INFO: Process account name %s", this.timestamp(), pid, System.getProperty("user.name")));
            messages.add(String.format("%s %s INFO: Machine Name %s", this.timestamp(), pid, hostName));
            messages.add(String.format("%s %s INFO: Parent Application %s", this.timestamp(), pid, this.callerName));
            messages.add(String.format("%s %s INFO: Process ID %s", this.timestamp(), pid, FileLogger.processId()));
            messages.add(String.format("%s %s INFO: EPVJavaSDK Version %s", this.timestamp(), pid, ManifestInfo.getManifestAttribute("EPVJavaSDK-Version")));
            messages.add(String.format("%s %s INFO: Build Date %s", this.timestamp(), pid, ManifestInfo.getManifestAttribute("Build-Date")));
            messages.add(String.format("%s %s INFO: JAVA Version %s", this.timestamp(), pid, System.getProperty("java.version")));
            messages.add(String.format("%s %s INFO: JAVA Architecture %s", this.timestamp(), pid, System.getProperty("sun.arch.data.model") + " bit"));
            messages.add(String.format("%s %s INFO: JAVA Home %s", this.timestamp(), pid, System.getProperty("java.home")));
            messages.add(String.format("%s %s INFO: JAVA Vendor %s", this.timestamp(), pid, System.getProperty("java.vendor")));
            messages.add(String.format("%s %s INFO: JAVA Class Path %s", this.timestamp(), pid, System.getProperty("java.class.path")));
            messages.add(String.format("%s %s INFO: JVM Maximum Memory %,d Megabytes", this.timestamp(), pid, runtime.maxMemory() / (1024 * 1024)));
            messages.add(String.format("%s %s INFO: JVM Total Allocated Memory %,d Megabytes reserved", this.timestamp(), pid, runtime.totalMemory() / (1024 * 1024)));
            messages.add(String.format("%s %s INFO: JVM Used Memory %,d Megabytes", this.timestamp(), pid, (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)));
            messages.add(String.format("%s %s INFO: JVM Free Memory %,d Megabytes", this.timestamp(), pid, runtime.freeMemory() / (1024 * 1024)));
            messages.add(String.format("%s %s INFO: Operating system name %s", this.timestamp(), pid, System.getProperty("os.name")));
            messages.add(String.format("%s %s INFO: User working directory %s", this.timestamp(), pid, System.getProperty("user.dir")));
            messages.add(String.format("%s %s INFO: Running EPV SDK from %s", this.timestamp(), pid, SdkUtil.getJarDirectory()));
        } catch (Exception ex) {
            //No need to raise this as well.  Log it as warning and move on.
            messages.add(String.format("%s %s WARNING: Could not read all environment settings.", this.timestamp(), pid));
            messages.add(String.format("%s %s WARNING: Reason: %s", this.timestamp(), pid, ex.toString()));
        }
        int valueCount = messages.size();
        if (this.consoleOnly) {
            if (this.bufferingEnabled) {
                for (int i = 0; i < valueCount; i++) {
                    this.bufferedMessages.add(messages.get(i));
                }
            }
            for (int i = 0; i < valueCount; i++) {
                System.out.println(messages.get(i));
            }
        }
        else {
            this.writeLines(messages);
        }
    }

    /**
     * Writes an exception entry to the log.
     *
     * @param level     The log level for the exception.
     * @param throwable The throwable to be logged.
     */
    protected synchronized final void logThrowable(Level level, Throwable throwable, Boolean inner) {
        String prefix = (inner) ? "Inner " : "";
        String msgText = throwable.getMessage();
        msgText = (SdkUtil.isNullOrEmpty(msgText)) ? "See stack trace for exception details." : msgText;
        StringBuilder sb = new StringBuilder();
        sb.append(prefix + "Exception: " + msgText);
        sb.append("\n");
        // The type line is skipped only when the class is exactly RuntimeException. Subclasses
        // still print it.
        if (!throwable.getClass().getName().equals("java.lang.RuntimeException")) {
            sb.append(String.format("\t%sException Type: %s\n", prefix, throwable.getClass().getName()));
        }
        // Frames are joined by newlines, with no trailing newline.
        boolean afterFirstLine = false;
        for (StackTraceElement trace : throwable.getStackTrace()) {
            if (afterFirstLine) {
                sb.append("\n");
            }
            sb.append("\t");
            sb.append(trace.toString());
            afterFirstLine = true;
        }
        this.logMessage(level, sb.toString());
        Throwable cause = throwable.getCause();
        if (cause != null) {
            // Each cause becomes its own entry at SEVERE with the "Inner " prefix, whatever level
            // the outer throwable used. Recursion follows the cause chain.
            this.logThrowable(Level.SEVERE, cause, true);
        }
    }

    //Write all messages that where buffered in console mode to the file.
    private synchronized void flushBuffer() {
        this.writeLines(this.bufferedMessages);
        // Buffering stays off after the flush, so a later return to console-only mode prints
        // without buffering.
        this.bufferingEnabled = false;
        this.bufferedMessages.clear();
    }

    private synchronized void writeLines(List lines) {
        // A null or empty list returns before resolveLogFile, so no rollover is checked.
        if (lines == null || lines.size() == 0) return;

        String filename = this.resolveLogFile();
        BufferedWriter writer = null;
        int valueCount = lines.size();
        try {
            writer = new BufferedWriter(new FileWriter(filename, true));
            for (int i = 0; i < valueCount; i++) {
                writer.write((String) lines.get(i));
                writer.newLine();
            }
        } catch (IOException e) {
            System.out.println("ERROR: Could not write log message. " + e.getMessage());
            System.out.println(e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    RuntimeException exc = new RuntimeException("Error while trying to close log file. " + ex.getMessage(), ex);
                    System.out.println(exc);
                }
            }
        }
    }

    private String resolveLogFile() {

        String currentLogName = String.format("%sPAM_%s_%s.log", this.logDirectory, this.hostName, this.logSuffix);
        String workingLogName = String.format("PAM_%s_%s.log", this.hostName, this.logSuffix);
        File logFile = new File(currentLogName);
        // Rolls over only once the file has reached maxFileSize, so a single entry can push it
        // past the limit. The archive name is stamped to the second.
        if (logFile.exists() && logFile.length() >= this.maxFileSize) {
            //Archive the current log file.
            String timestamp = this.fileDateFormat.format(Calendar.getInstance().getTime());
            logFile.renameTo(new File(String.format("%sPAM_%s_%s_%s.log", this.logDirectory, this.hostName, this.logSuffix, timestamp)));

            //Remove oldest file if the total number of log files started to build up.
            File target = new File(this.logDirectory);
            // Matches every .log file in the directory except the one named workingLogName.
            File[] archivedLogs = target.listFiles(new LogFileFilter(this, workingLogName));
            if (archivedLogs != null && archivedLogs.length >= this.maxLogFiles) {
                // Files sort by path name. Archived names share a prefix and end in a
                // yyyyMMddHHmmss stamp, so this puts the oldest archives first.
                Arrays.sort(archivedLogs);
                // Deletes enough of the oldest files to leave maxLogFiles - 1 of them, so the new
                // current file brings the total back to maxLogFiles. With 25 allowed and 30 found,
                // firstIndex = 30 - 24 = 6.
                int firstIndex = archivedLogs.length - (this.maxLogFiles - 1);
                for (int i = 0; i < firstIndex; i++) {
                    this.logMessage(Level.INFO, String.format("Deleting oldest log file %s", archivedLogs[i]));
                    try {
                        archivedLogs[i].delete();
                    } catch (Exception ex) {
                        Exception exc = new Exception("Error while trying to clear out old log files.  See innner exception for details.", ex);
                        this.logException(Level.WARNING, exc);
                    }
                }
            }
        }
        return currentLogName;
    }

    private String timestamp() {
        return timestampFormat.format(Calendar.getInstance().getTime());
    }

    private static String callerLocation() {
        // Get the stack trace.
        StackTraceElement[] stack;
        try {
            stack = Thread.currentThread().getStackTrace();
        }
        catch (Exception ex) {
            //If anything happens, return some stub.
            return "Not Avaialable";
        }

        // Walk from the outermost frame to the first logger frame; the frame after it is the caller.
        try {
            // Walks from the outermost frame inward, so the first match is the outermost logger
            // frame and i + 1 is the frame that called into the logger. If a logger frame is the
            // outermost one, i + 1 is out of range and the catch returns "Not Avaialable".
            for (int i = stack.length - 1; i >= 0; i--) {
                if (stack[i].getClassName().equals(FileLogger.class.getName())) {
                    StackTraceElement frame = stack[i + 1];
                    String className = frame.getClassName();
                    if (className.indexOf('.') != -1) {
                        className = className.substring(className.lastIndexOf('.') + 1);
                    }
                    String methodName = frame.getMethodName();
                    return String.format("%s.%s", className, methodName);
                }
            }
        }
        catch (Exception ex) {
            return "Not Avaialable";
        }
        return "Not Found";
    }

    private static String processId() {
        try {
            String processName = ManagementFactory.getRuntimeMXBean().getName();
            // Builds "pid-threadId", for example "4120-1", from the part of the runtime name
            // before '@'. If that part is not a number, only the thread id is returned.
            return String.format("%d-%d", Long.parseLong(processName.split("@")[0]), Thread.currentThread().getId());
        }
        catch (Exception ex) {
            //We return the thread only if we cannot get the process Id for some reason.
            return String.format("%d", Thread.currentThread().getId());
        }
    }
}
