package tls;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * The hostname check the shared http client installs: OkHttp's own verifier.
 */
public final class TlsPolicy implements HostnameVerifier
{
    @Override
    public final boolean verify(String host, SSLSession session)
    {
        return OkHostnameVerifier.INSTANCE.verify(host, session);
    }
}
