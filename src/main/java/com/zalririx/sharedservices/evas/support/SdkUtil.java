package com.zalririx.sharedservices.evas.support;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSCredentialsProviderChain;
import com.amazonaws.auth.InstanceProfileCredentialsProvider;
import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.zalririx.sharedservices.evas.VaultFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A utility class for the EVAS SDK.
 */
public class SdkUtil {



    /**
     * Returns true if the string value is null or empty.
     *
     * @param value
     * @return
     */
    public static boolean isNullOrEmpty(String value) {
        // Whitespace counts as content, so " " is not empty.
        return (value == null || "".equals(value));
    }

    /**
     * Returns a default value if the string value is null/empty or if it cannot be parsed
     * to an integer.
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        if (isNullOrEmpty(value))
            return defaultValue;
        else {
            try {
                // Integer.parseInt does not trim, so " 5" gives the default value.
                return Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                return defaultValue;
            }
        }
    }

    /**
     * Returns a default value if the string value is null/empty or if it cannot be parsed
     * to a float.
     *
     * @param value
     * @param defaultValue
     * @return
     */
    public static float parseFloatOrDefault(String value, float defaultValue) {
        if (isNullOrEmpty(value))
            return defaultValue;
        else {
            try {
                // Float.parseFloat trims surrounding whitespace and accepts forms like "1.5f" and
                // "NaN", so " 1.5 " parses to 1.5.
                return Float.parseFloat(value);
            } catch (NumberFormatException nfe) {
                return defaultValue;
            }
        }
    }

    /**
     * Compares a string value to an integer value, after converting the integer value
     * to a string. Returns true if they are equal.
     *
     * @param leftOperand
     * @param rightOperand
     * @return
     */
    public static boolean equalsInt(String leftOperand, int rightOperand) {
        // Compares text exactly, so "-5" matches -5 but "05" and "+5" do not.
        return equalsNullSafe(leftOperand, String.format("%d", rightOperand));
    }

    /**
     * Compares 2 strings for equality in a null safe manner.
     *
     * @param leftOperand
     * @param rightOperand
     *
     * @return
     */
    public static boolean equalsNullSafe(String leftOperand, String rightOperand) {
        // Two nulls are equal. A null never equals a non-null value.
        if (leftOperand == null && rightOperand == null)
            return true;

        if (leftOperand == null && rightOperand != null)
            return false;

        if (leftOperand != null && rightOperand == null)
            return false;

        return leftOperand.equals(rightOperand);
    }

    /**
     * Returns the directory of the JAR file that contains the SDK classes.
     *
     * @return
     */
    public static String getJarDirectory() {
        String directory = "";
        try {
            // Decodes URL escapes in the code-source path, e.g. "%20" becomes a space.
            directory = URLDecoder.decode(VaultFactory.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
            if (directory == null) directory = "";
            if (directory.toLowerCase().startsWith("file:")) directory = directory.substring(5);
            // Cuts at the jar name, so "/opt/lib/evas-sdk.jar" gives "/opt/lib/". If neither jar
            // name is found, the whole path is returned.
            int locationOfJar = directory.toLowerCase().indexOf("evas-sdk.jar");
            if (locationOfJar == -1)
                locationOfJar = directory.toLowerCase().indexOf("evas-local-sdk.jar");
            if (locationOfJar != -1)
                directory = directory.substring(0, locationOfJar);

            return(directory);
        } catch (UnsupportedEncodingException uee) {
            throw(new RuntimeException("Could not determine the location of the JAR file. " + uee.getMessage(), uee));
        }
    }

    /**
     * Loads the properties from an AWS S3 object.
     *
     * @param bucket
     * @param key
     * @return
     */
    public Properties loadProperties(final String bucket, final String key) {
        //Get S3 Object from the specified bucket and key
        final AmazonS3 s3Client = createS3Client();
        final S3Object s3Object = s3Client.getObject(new GetObjectRequest(bucket, key));
        final Properties props = new Properties();
        // InputStreamReader without a charset decodes with the platform default.
        final BufferedReader in = new BufferedReader(new InputStreamReader(s3Object.getObjectContent()));
        String line;
        try {
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed first, so indented "#" lines are also skipped. Blank lines and
                // lines without "=" are dropped.
                if (!line.startsWith("#")) {
                    // ignore comments
                    if (line.contains("=")) {
                        // Splits at the first "=" only, so "a = b=c" stores key "a" with value
                        // "b=c". A repeated key keeps the last value.
                        props.put(line.substring(0, line.indexOf("=")).trim(), line.substring(line.indexOf("=") + 1).trim());
                    }
                }
            }
            return props;

        } catch (Throwable t) {
            // Lets IOException and S3 errors propagate unchanged without being declared.
            throw(rethrow(t));
        }
    }
    /**
     * Loads the key/value pairs from an AWS S3 object into a map.
     *
     * @param bucket
     * @param key
     * @return
     */
    public Map loadMap(final String bucket, final String key) {
        //Get S3 Object from the specified bucket and key
        final AmazonS3 s3Client = createS3Client();
        final S3Object s3Object = s3Client.getObject(new GetObjectRequest(bucket, key));
        final Map props = new HashMap();
        final BufferedReader in = new BufferedReader(new InputStreamReader(s3Object.getObjectContent()));
        String line;
        try {
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("#")) {
                    // ignore comments
                    if (line.contains("=")) {
                        props.put(line.substring(0, line.indexOf("=")).trim(), line.substring(line.indexOf("=") + 1).trim());
                    }
                }
            }
            return props;

        } catch (Throwable t) {
            throw(rethrow(t));
        }
    }
    private static AmazonS3 createS3Client() {
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setProtocol(Protocol.HTTPS);
        // Proxy port, user and password are read only when a proxy host is set.
        if (System.getProperty("http.proxyHost") != null) {
            clientConfig.setProxyHost(System.getProperty("http.proxyHost"));
            if (System.getProperty("http.proxyPort") != null)
                clientConfig.setProxyPort(Integer.parseInt(System.getProperty("http.proxyPort")));

            if (System.getProperty("http.proxyUser") != null)
                clientConfig.setProxyUsername(System.getProperty("http.proxyUser"));

            if (System.getProperty("http.proxyPassword") != null)
                clientConfig.setProxyPassword(System.getProperty("http.proxyPassword"));
        }

        // Instance-profile credentials are tried first, then the local profile file.
        final AWSCredentialsProvider credentialProviderChain =
                new AWSCredentialsProviderChain(
                        new InstanceProfileCredentialsProvider(),
                        new ProfileCredentialsProvider()
                );
        return new AmazonS3Client(credentialProviderChain, clientConfig);
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
