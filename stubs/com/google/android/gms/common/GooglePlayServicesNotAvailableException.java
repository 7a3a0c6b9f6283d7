/*
 * Stand-in for Play services' GooglePlayServicesNotAvailableException
 * (com.google.android.gms.common), which no registry here serves. Thrown by nothing in the
 * ProviderInstaller stand-in; it exists for the callers' catch clauses.
 */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Play services not available: " + errorCode);
    }
}
