/*
 * Carries a vault credential: an account id and password, optionally with an address and a map of
 * named attributes.
 */
package com.zalririx.sharedservices.evas.vault.object;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PasswordObject implements VaultObject, Serializable {

  private static final long serialVersionUID = 4112052047745632165L;
  private String accountId = null;
  private String password = null;
  private String address = null;
  private Map attributes = new HashMap();

  /**
   * Leaves address null and keeps the empty default map; resolvePassword uses this with a null
   * account id for plain passwords.
   */
  public PasswordObject(String accountId, String password) {
    this.accountId = accountId;
    this.password = password;
  }

  public PasswordObject(String accountId, String password, String address, Map attributes) {
    this.accountId = accountId;
    this.password = password;
    this.address = address;
    // Stores the caller's map reference itself, replacing the default empty map.
    this.attributes = attributes;
  }

  public String getAccountID() {
    return accountId;
  }

  public String getPassword() {
    return password;
  }

  public String getAddress() {
    return address;
  }

  public String getAttribute(String name) {
    // Each value is cast to String, so a non-String attribute raises ClassCastException; an absent
    // name returns null.
    return (String) attributes.get(name);
  }

  public Map getAttributes() {
    return attributes;
  }
}
