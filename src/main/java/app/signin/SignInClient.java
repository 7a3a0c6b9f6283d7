/*
 * Client contract for sign-in that can disconnect and accept a SignInResult.
 */
package app.signin;

import app.api.ApiDefinition;
import app.signin.internal.SignInResult;

public interface SignInClient extends ApiDefinition.Client {

    void disconnect();

    void deliverResult(SignInResult result);

}
