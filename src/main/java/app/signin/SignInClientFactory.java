/*
 * Client builder declared for SignInClientImpl with ClientOptions.
 */
package app.signin;

import android.content.Context;
import android.os.Looper;

import app.api.ApiConnection;
import app.api.ApiDefinition;
import app.common.ClientSettings;
import app.signin.internal.SignInClientImpl;

public final class SignInClientFactory extends ApiDefinition.ClientBuilder<SignInClientImpl, ClientOptions> {

    @Override
    public final ApiDefinition.Client buildClient(Context applicationContext, Looper looper, ClientSettings clientSettings, ApiDefinition.Options options, ApiConnection.ConnectionCallbacks connectedListener, ApiConnection.ConnectionFailedListener failedListener) {
        // The options passed in must be ClientOptions; any other Options type fails here with
        // ClassCastException.
        ClientOptions clientOptions2 = (ClientOptions) options;
        throw null;
    }

}
