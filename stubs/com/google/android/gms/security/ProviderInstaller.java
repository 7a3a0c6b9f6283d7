/*
 * Stand-in for Play services' security provider installer
 * (com.google.android.gms.security.ProviderInstaller, play-services-basement), which no registry
 * here serves. It installs nothing: the platform's own security provider stays in place.
 */
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public final class ProviderInstaller {

    private ProviderInstaller() {
    }

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
    }
}
