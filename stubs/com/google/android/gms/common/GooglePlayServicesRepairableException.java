/*
 * Stand-in for Play services' GooglePlayServicesRepairableException
 * (com.google.android.gms.common), which no registry here serves. Thrown by nothing in the
 * ProviderInstaller stand-in; it exists for the callers' catch clauses.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
