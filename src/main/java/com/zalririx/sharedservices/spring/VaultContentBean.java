/*
 * Declares an empty class with no fields or methods.
 */
package com.zalririx.sharedservices.spring;

public class VaultContentBean {
}
