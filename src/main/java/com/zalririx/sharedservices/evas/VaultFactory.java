/*
 * Hands out one Vault per application/environment code pair, building a PamVault on first request
 * and caching it in a shared concurrent map keyed by ManifestInfo.buildKey. Both getVault
 * overloads go through findVault, which reads the cache without a lock and calls the
 * class-synchronized createVault only on a miss. createVault checks the cache again before
 * building, so threads that miss at the same moment produce one cached vault per key. The
 * no-argument overload takes the codes from system properties and rethrows failures undeclared,
 * while the two-argument overload declares ServiceException.
 */
package com.zalririx.sharedservices.evas;

import com.zalririx.sharedservices.evas.exception.ServiceException;
import com.zalririx.sharedservices.evas.support.ManifestInfo;
import com.zalririx.sharedservices.evas.vault.PamVault;
import com.zalririx.sharedservices.evas.vault.Vault;
import com.zalririx.sharedservices.evas.vault.constants.SystemProperty;
import com.zalririx.sharedservices.evas.vault.constants.VaultMessage;
import com.zalririx.sharedservices.evas.vault.constants.VaultType;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class VaultFactory {

	/**
	 * The LOGGER.
	 */
	private static final Logger LOGGER = Logger.getLogger(VaultFactory.class.getName());

	/**
	 * Shared by every caller in the JVM and never cleared, so a vault stays cached for the life of
	 * the class once it is built.
	 */
	private static volatile Map vaultCache = new ConcurrentHashMap();


	/**
	 * Private constructor prevents instantiation.
	 */
	private VaultFactory() {
		///CLOVER:OFF
		super();
		///CLOVER:ON
	}

	/**
	 * Returns the vault for the application and environment codes set as system properties.
	 * A ServiceException is thrown undeclared if no vault can be provided.
	 *
	 * @return the vault
	 */
	public static Vault getVault() {
		// Everything is caught here only so that rethrow can pass a checked ServiceException out
		// of a method that declares no exceptions.
		try {
			final String appCd = System.getProperty(SystemProperty.APP_CD.getPropertyName());
			final String envCd = System.getProperty(SystemProperty.ENV_CD.getPropertyName());

			Vault vault = findVault(appCd, envCd);
			if (vault == null){
				final String errorMsg = MessageFormat.format(VaultMessage.MSG_VAULT_NOT_FOUND.getTemplate(),
						VaultType.AWS_VAULT.getVaultClassName());
				LOGGER.log(Level.SEVERE, errorMsg);
				throw new ServiceException(errorMsg);
			}
			return vault;
		} catch (Throwable t) {
			// T is inferred as RuntimeException, so the original throwable escapes unwrapped.
			throw rethrow(t);
		}
	}

	/**
	 * Unlike the overload above, the codes come from the caller and the checked exception is
	 * declared.
	 */
	public static Vault getVault(final String appCd, final String envCd) throws ServiceException {
		Vault vault = findVault(appCd, envCd);
		if (vault == null){
			final String errorMsg = MessageFormat.format(VaultMessage.MSG_VAULT_NOT_FOUND.getTemplate(),
					VaultType.AWS_VAULT.getVaultClassName());
			LOGGER.log(Level.SEVERE, errorMsg);
			throw new ServiceException(errorMsg);
		}
		return vault;
	}

	/**
	 * Returns the cached vault, creating it under the class lock if it is missing.
	 */
	private static Vault findVault(final String appCd, final String envCd) throws ServiceException {

			Vault vault;
			final String key = ManifestInfo.buildKey(appCd, envCd);
			// This lock-free read is the fast path once a vault exists.
			if ((vault = (Vault)vaultCache.get(key)) == null) {
				vault = createVault(appCd, envCd);
			}

		return vault;
	}

	/**
	 * Synchronizing on the class serializes creation for all keys, not just the one being built.
	 */
	private static synchronized Vault createVault(final String appCd, final String envCd) throws ServiceException {

		final long start = System.currentTimeMillis();
		Vault vault;
		final String key = ManifestInfo.buildKey(appCd, envCd);
		// A second lookup under the lock catches a vault stored by another thread that missed the
		// cache at the same time.
		if ((vault = (Vault)vaultCache.get(key)) == null) {

			try {
				final String sdkSource = ManifestInfo.getJarPath();
				System.out.println(
						MessageFormat.format(VaultMessage.MSG_VAULT_SDK_SOURCE_INFO.getTemplate(), 
								getVersion(),sdkSource,
								System.getProperty("os.name")));

				vault = new PamVault(appCd, envCd);
				LOGGER.log(Level.FINEST, "VaultName=AWSVault; VaultVersion={0}",
						vault.getVersion());
				LOGGER.log(Level.FINEST, "The {0} is initialized",
						VaultType.AWS_VAULT);
				// The vault is cached only after its constructor succeeds, so a failed build
				// leaves no entry and the next call tries again.
				vaultCache.put(key, vault);
				final long elapsed = System.currentTimeMillis() - start;
				System.out.println(MessageFormat.format(VaultMessage.MSG_VAULT_INIT_INFO.getTemplate(),
						appCd, 
						envCd, 
						Long.valueOf(elapsed)));
			} catch (Throwable t) {
				Throwable error = t;
				// Check if it's ExceptionInInitializerError. If it is, get the
				// actual exception
				// that caused it to be thrown.
				if (t instanceof ExceptionInInitializerError) {
					error = t.getCause();
				}
				LOGGER.log(Level.SEVERE, error.getMessage());
				throw new ServiceException(error.getMessage(), error);
			}
		}


		return vault;
	}

	public static String getVersion() {
		return ManifestInfo.getSdkVersion();
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
