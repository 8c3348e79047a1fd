/*
 * Checked exception type with no members beyond its serialization version.
 */
package com.zalririx.sharedservices.exception;

public class ResourceException extends Exception {

   private static final long serialVersionUID = 5112052038745632165L;

}
