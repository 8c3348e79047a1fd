/*
 * Runs a console smoke test of vault password retrieval, or of JDBC connections opened through
 * DriverManager, and prints timings and results. main picks the path from the argument count and
 * first argument, may ask for HTTP proxy settings, and calls either runVaultTest or
 * runInteractive. runInteractive gathers its own inputs and either calls runVaultTest or opens
 * connections in a loop. Proxy, AWS_VREF and login-timeout answers are stored JVM-wide through
 * System properties or DriverManager, so they must be set before the vault or connection is
 * created.
 */
package com.zalririx.sharedservices.evas.test;

import com.zalririx.sharedservices.evas.VaultFactory;
import com.zalririx.sharedservices.evas.support.ManifestInfo;
import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.vault.Vault;
import com.zalririx.sharedservices.evas.vault.object.PasswordObject;
import com.zalririx.sharedservices.util.StringUtility;
import com.zalririx.sharedservices.util.UserInputReader;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Set;

public class QuickTest {
    /**
     * Fully interactive main method used when user wants interactive test session.
     * The user can optionally enter all parameters via the command line.
     *
     * Supported modes:
     * <ol>
     * <li>EPV Test</li>
     * <li>EPVDriver Test</li>
     * </ol>
     * The method will setup HTTP proxy parameters based on user provided information.
     *
     * @param args command line arguments.
     */

    public static void main(String[] args) {
        QuickTest quickTest = new QuickTest();

        try {
            // Finds the path of the code source that loaded VaultFactory and URL-decodes it, so an
            // encoded space such as %20 prints as a space.
            String quickTestLoadedFrom = URLDecoder.decode(VaultFactory.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
            System.out.println(">>> QuickTest is loaded from " + quickTestLoadedFrom + " on " + System.getProperty("os.name"));
            System.out.println("===================================================");

            ManifestInfo.printManifest();
            System.out.println("===================================================");

            // With two arguments, an "EPV" first argument runs the vault test, using the APP_CD
            // and ENV_CD system properties and args[1] as the object reference; any other first
            // argument goes to interactive mode.
            if (args.length == 2) {
                String proxyInUse = UserInputReader.getUserInput("Are you running this QuickTest behind the proxy?", "y", "y,n");
                if ("y".equalsIgnoreCase(proxyInUse)) {
                    System.setProperty("http.proxyHost", UserInputReader.getUserInput("Please provide proxy host", "203.0.113.10"));
                    System.setProperty("http.proxyPort", UserInputReader.getUserInput("Please provide proxy port", "80"));
                    proxyInUse = UserInputReader.getUserInput("Does proxy need authentication?", "y", "y,n");
                    if ("y".equalsIgnoreCase(proxyInUse)) {
                        System.setProperty("http.proxyUser", UserInputReader.getUserInput("Please provide proxy user"));
                        System.setProperty("http.proxyPassword", UserInputReader.getUserInput("Please provide proxy user password"));
                    }
                }

                if ((args.length == 2) && ("EPV".equals(args[0]))) {
                    quickTest.runVaultTest(System.getProperty("APP_CD"), System.getProperty("ENV_CD"), args[1]);
                } else {
                    // runInteractive asks its own proxy questions, so on this branch they are
                    // asked a second time and the later answers replace the properties set above.
                    quickTest.runInteractive();
                }
            } else if ((args.length == 4) && ("EPV".equals(args[0]))) {
                String proxyInUse = UserInputReader.getUserInput("Are you running this QuickTest behind the proxy?", "y", "y,n");
                if ("y".equalsIgnoreCase(proxyInUse)) {
                    System.setProperty("http.proxyHost", UserInputReader.getUserInput("Please provide proxy host", "203.0.113.10"));
                    System.setProperty("http.proxyPort", UserInputReader.getUserInput("Please provide proxy port", "80"));
                    proxyInUse = UserInputReader.getUserInput("Does proxy need authentication?", "y", "y,n");
                    if ("y".equalsIgnoreCase(proxyInUse)) {
                        System.setProperty("http.proxyUser", UserInputReader.getUserInput("Please provide proxy user"));
                        System.setProperty("http.proxyPassword", UserInputReader.getUserInput("Please provide proxy user password"));
                    }
                }
                quickTest.runVaultTest(args[1], args[2], args[3]);
            } else {
                quickTest.runInteractive();
            }
        } catch (Throwable throwable) {
            // Every failure, including Errors and the NumberFormatException from a non-numeric
            // cycle or sleep answer, is printed here and main then returns normally.
            throwable.printStackTrace();
        }
    }

    private void runVaultTest(String appcd, String env, String key) throws ServiceException, IOException, NoSuchAlgorithmException {
        // Any answer other than exactly "PasswordObject" takes the Content branch below.
        String input = UserInputReader.getUserInput("What would you like to see?", "PasswordObject", "Content,PasswordObject");
        String testAmount = UserInputReader.getUserInput("Please provide the number of test cycles", "1");
        int numberOfCycles = Integer.parseInt(testAmount);

        testAmount = UserInputReader.getUserInput("Please provide the sleep time between test cycles", "0");
        long sleepTime = Long.parseLong(testAmount);

        System.out.println("===================================================");
        System.out.println(">>> TEST RESULTS");
        System.out.println("===================================================");
        
        // One vault instance is created before the loop and reused for every cycle.
        Vault vault = VaultFactory.getVault(appcd, env);

        // Pre-decrement makes the body run exactly numberOfCycles times: for 3 the checks see 2, 1
        // and 0, then stop at -1; zero or a negative count runs no cycle.
        while (--numberOfCycles >= 0) {
            if ("PasswordObject".equals(input)) {
                // The timing covers only the vault lookup, not the printing that follows.
                long s = System.currentTimeMillis();
                PasswordObject pwdObj = (PasswordObject) vault.getVaultObject(key);
                System.out.println("PasswordObject for " + key + " Retrieved in " + (System.currentTimeMillis() - s) + " ms.");
                printPasswordObject(pwdObj);
            } else {
                long s = System.currentTimeMillis();
                String pwd = vault.getContent(key);
                System.out.println("Password Content for " + key + " Retrieved in " + (System.currentTimeMillis() - s) + " ms.");
                // Only a SHA-1 hash of the password is printed, so runs can be compared without
                // showing the secret.
                System.out.println("Password.hashed: " + StringUtility.getSHA1Hash(pwd));
            }
            // The pause also follows the last cycle, and an interrupt only cuts the current pause
            // short.
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // Ignore exception
                }
            }
        }
    }

    private void runInteractive() throws ServiceException, IOException, NoSuchAlgorithmException, SQLException {
        System.out.println("===================================================");
        System.out.println(">>> TEST INPUTS");
        System.out.println("===================================================");

        String input = UserInputReader.getUserInput("Please provide the type of test", "API", "API,EPVDriver");
        System.out.println("===================================================");

        String proxyInUse = UserInputReader.getUserInput("Are you running this QuickTest behind the proxy?", "y", "y,n");
        if ("y".equalsIgnoreCase(proxyInUse)) {
            System.setProperty("http.proxyHost", UserInputReader.getUserInput("Please provide proxy host", "203.0.113.10"));
            System.setProperty("http.proxyPort", UserInputReader.getUserInput("Please provide proxy port", "80"));
            proxyInUse = UserInputReader.getUserInput("Does proxy need authentication?", "y", "y,n");
            if ("y".equalsIgnoreCase(proxyInUse)) {
                System.setProperty("http.proxyUser", UserInputReader.getUserInput("Please provide proxy user"));
                System.setProperty("http.proxyPassword", UserInputReader.getUserInput("Please provide proxy user password"));
            }
        }

        if ("API".equals(input)) {
            // Existing APP_CD and ENV_CD system properties become the prompt defaults, and a null
            // property becomes an empty default.
            String appCode = System.getProperty("APP_CD");
            String envCode = System.getProperty("ENV_CD");
            // AWS_VREF is stored as a system property before runVaultTest creates the vault, so it
            // is visible to that creation.
            System.setProperty("AWS_VREF", UserInputReader.getUserInput("Please provide the AWS_VREF"));
            // Java evaluates arguments left to right, so the prompts appear in the order APP_CD,
            // ENV_CD, then the object reference.
            this.runVaultTest(UserInputReader.getUserInput("Please provide the APP_CD", appCode == null ? "" : appCode),
                              UserInputReader.getUserInput("Please provide the ENV_CD", envCode == null ? "" : envCode),
                              UserInputReader.getUserInput("Please provide the Object Reference ID used in Vault"));
        } else if ("EPVDriver".equals(input)) {
            System.setProperty("AWS_VREF", UserInputReader.getUserInput("Please provide the AWS_VREF"));

            String jdbcUrl = UserInputReader.getUserInput("Please enter JDBC URL");
            // This placeholder user is sent only together with a typed password; when the URL
            // carries a vault reference, the connection is opened from the URL alone.
            String jdbcUser = "tobefilled";
            String jdbcPwd = null;
            // Only prompt for JDBC password when the URL does not reference a vault object
            if (!jdbcUrl.contains("vault_object_ref=")) {
                jdbcPwd = UserInputReader.getUserInput("Please enter JDBC password");
            }

            String connTimeout = null;
            // Only prompt for connection timeout when it is not supplied already
            if (!jdbcUrl.contains("login_timeout=")) {
                connTimeout = UserInputReader.getUserInput("Please enter Connection Login Timeout in seconds", "120");
                // Typing "ignore" leaves the DriverManager login timeout unchanged; any other
                // answer must parse as an integer number of seconds.
                if (!connTimeout.equalsIgnoreCase("ignore")) {
                    // setLoginTimeout is JVM-wide, so it applies to every later DriverManager
                    // connection attempt, not only to this test.
                    DriverManager.setLoginTimeout(Integer.parseInt(connTimeout));
                }
            }

            String testAmount = UserInputReader.getUserInput("Please provide the number of test cycles", "1");
            int numberOfCycles = Integer.parseInt(testAmount);

            Connection connection = null;
            Driver driver = null;
            DatabaseMetaData metaData = null;
            // Each cycle opens a fresh connection and closes it at the end, so each timing
            // includes the full login.
            for (int i = 0; i < numberOfCycles; i++) {
                System.out.println("===================================================");
                System.out.println(">>> TEST RESULTS " + i);
                System.out.println("===================================================");
                long s = System.currentTimeMillis();
                if (jdbcPwd != null) {
                    connection = DriverManager.getConnection(jdbcUrl, jdbcUser, jdbcPwd);
                } else {
                    connection = DriverManager.getConnection(jdbcUrl);
                }
                // Only the getConnection call is timed; reading metadata and the driver version
                // comes after.
                long execTime = System.currentTimeMillis() - s;

                metaData = connection.getMetaData();
                System.out.println("Database Connection for [" + metaData.getUserName() + "] is Established Successfully. ExecTime: " + execTime + " ms.");
                System.out.println("  ProductVersion: " + metaData.getDatabaseProductVersion());
                // Looks up the registered driver that accepts this URL, to report its major and
                // minor version.
                driver = DriverManager.getDriver(jdbcUrl);
                System.out.println("  DriverName / Version: " + metaData.getDriverName() + " / " + driver.getMajorVersion() + "." + driver.getMinorVersion());
                // Prints the URL as reported by the driver's metadata, with the connected user
                // name appended.
                System.out.println("  URL: " + metaData.getURL() + ";user=" + metaData.getUserName());
                connection.close();
            }
        }
        // The closing separator is printed after either test type, and alone when the answer
        // matches neither.
        System.out.println("===================================================");
    }

    private static void printPasswordObject(PasswordObject passwordObject) throws NoSuchAlgorithmException {
        // A null object only prints a notice; no exception is raised.
        if (passwordObject != null) {
            System.out.println("UserName: " + passwordObject.getAccountID());
            System.out.println("Password.hashed: " + StringUtility.getSHA1Hash(passwordObject.getPassword()));
            System.out.println("Address: " + passwordObject.getAddress());
            // Walks all attribute names and skips the one named exactly "Password" (a
            // case-sensitive match), so the plain password is never printed, only its hash above.
            for (String key : (Set<String>) passwordObject.getAttributes().keySet()) {
                if (!key.equals("Password"))
                    System.out.println(key + ": " + passwordObject.getAttribute(key));
            }
        } else {
            System.out.println("Account object is null...");
        }
    }
}
