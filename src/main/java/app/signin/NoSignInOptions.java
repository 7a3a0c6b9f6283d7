/*
 * Options value for sign-in that carries no settings and is shared through the single INSTANCE.
 */
package app.signin;

import java.util.Arrays;

import app.api.ApiDefinition;
import app.common.ObjectUtils;

public final class NoSignInOptions implements ApiDefinition.Options {

    public static final NoSignInOptions INSTANCE = new NoSignInOptions();

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof NoSignInOptions)) {
            return false;
        }

        // Any other NoSignInOptions instance is equal exactly when these ObjectUtils.equal checks
        // on null pairs hold.
        return ObjectUtils.equal(null, null) && ObjectUtils.equal(null, null) && ObjectUtils.equal(null, null) && ObjectUtils.equal(null, null) && ObjectUtils.equal(null, null);
    }

    @Override
    public final int hashCode() {
        // The array holds only constants, so every instance gets the same hash.
        return Arrays.hashCode(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
    }

}
