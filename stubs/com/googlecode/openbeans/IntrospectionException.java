/*
 * Stand-in for com.googlecode.openbeans.IntrospectionException (openbeans, the java.beans port for Android), which
 * no registry serves. Used only by commons/bundle/bean.
 */
package com.googlecode.openbeans;

public class IntrospectionException extends Exception {

    public IntrospectionException(String message) {
        super(message);
    }
}
