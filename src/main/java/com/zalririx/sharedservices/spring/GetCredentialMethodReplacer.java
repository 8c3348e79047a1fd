/*
 * Replaces a Spring bean method so that each call returns the vault content stored under the
 * configured object reference ID.
 */
package com.zalririx.sharedservices.spring;

import com.zalririx.sharedservices.evas.VaultFactory;
import com.zalririx.sharedservices.evas.vault.Vault;

import java.lang.reflect.Method;

import org.springframework.beans.factory.support.MethodReplacer;

public class GetCredentialMethodReplacer implements MethodReplacer {
	private String objectRefID;

	public void setObjectRefID(String objectRefID) {
		this.objectRefID = objectRefID;
	}

	/**
	 * The obj, method and args are ignored, and the vault is fetched anew on every call.
	 */
	public Object reimplement(Object obj, Method method, Object[] args) {
		Vault vault = VaultFactory.getVault();
		return vault.getContent(objectRefID);
	}
}
