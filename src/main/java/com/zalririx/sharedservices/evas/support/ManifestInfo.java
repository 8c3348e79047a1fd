/*
 * Derives information from the location and JAR manifest of the archive that holds VaultFactory,
 * and builds the cache key VaultFactory uses. Each method finds the class's own .class resource or
 * code-source path and works from there. The manifest readers locate MANIFEST.MF in that same JAR
 * and return a fallback text when the class was not loaded from one.
 */
package com.zalririx.sharedservices.evas.support;

import com.zalririx.sharedservices.evas.VaultFactory;
import com.zalririx.sharedservices.evas.vault.constants.VaultMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ManifestInfo {

  /**
   * Log output goes under VaultFactory's logger name.
   */
  private static final Logger logger = Logger.getLogger(VaultFactory.class.getName());

  public static String buildKey(final String appCd, final String envCd) {
      // String concatenation turns a null code into the text "null", so ("app", null) gives
      // "app::null".
      return appCd + "::" + envCd;
  }
  public static String getJarPath(){
      String jarPath = "";
      try {
          final Class<VaultFactory> aClass = VaultFactory.class;
          // Escapes such as %20 in the code-source path are URL-decoded. If UTF-8 is reported
          // unsupported, the method returns an empty string.
          jarPath = URLDecoder.decode(
                  aClass.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");

          // Drops everything up to the first colon, so "/C:/libs/x.jar" gives indexOf 2 and the
          // path becomes "/libs/x.jar".
          if(jarPath.contains(":") && jarPath.startsWith("/")){
              jarPath = jarPath.substring(jarPath.indexOf(":")+1);
          }
      }
      catch (UnsupportedEncodingException uex)
      {
          uex.printStackTrace();
      }
      return jarPath;
  }
  public static String getSdkVersion() {
      final String sdkVersion  = getManifestAttribute(VaultMessage.MANIFEST_ATTRIB_EPV_SDK_VER.getTemplate());
      final String buildNumber = getManifestAttribute(VaultMessage.MANIFEST_ATTRIB_EPV_BUILD_NUMBER.getTemplate());

      // The version and build number are formatted together; either can be null or the fallback
      // text if it could not be read.
      return String.format(VaultMessage.EPV_SDK_VERSION_MSG.getTemplate(),sdkVersion,buildNumber);
  }
  public static String getManifestAttribute(final String name) {
      final Class<VaultFactory> clazz = VaultFactory.class;
      final String className = clazz.getSimpleName() + ".class";
      // A class in a JAR yields a URL such as "jar:file:/x.jar!/pkg/VaultFactory.class".
      final String classPath = clazz.getResource(className).toString();

      String retValue = "not avialable";
      if (!classPath.startsWith("jar")) {
          // Class not from JAR
          return(retValue);
      }
      // Keeps the text through the last "!" and appends the manifest entry, so the example becomes
      // "jar:file:/x.jar!/META-INF/MANIFEST.MF".
      final String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1)
              + "/META-INF/MANIFEST.MF";
      try (InputStream manifestStream = new URL(manifestPath).openStream()) {
          final Manifest manifest = new Manifest(manifestStream);
          final Attributes attr = manifest.getMainAttributes();
          // An attribute absent from the manifest yields null, not the fallback text.
          retValue = attr.getValue(name);
      } catch (IOException ex) {

          // A read failure is logged at FINE only, and the fallback text is returned.
          logger.log(Level.FINE, ex.getMessage());
      }

      return retValue;
  }
	/**
	 * Same lookup as getManifestAttribute, but read failures propagate and every main attribute is
	 * printed to standard output.
	 */
	public static void printManifest() throws IOException {
		final Class<VaultFactory> clazz = VaultFactory.class;
		final String className = clazz.getSimpleName() + ".class";
		final String classPath = clazz.getResource(className).toString();
		if (!classPath.startsWith("jar")) {
			// Class not from JAR
			return;
		}
		final String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1)
				+ "/META-INF/MANIFEST.MF";
		final Manifest manifest = new Manifest();
		try (InputStream manifestStream = new URL(manifestPath).openStream()) {
			manifest.read(manifestStream);
		}
		final Attributes attr = manifest.getMainAttributes();
		for (Object key : attr.keySet()) {
			System.out.println(key + ": " + attr.getValue(key.toString()));
		}
	}
}
