/*
 * Builds an X509TrustManager whose checks all go to the platform's. The constructor looks up the
 * default trust manager factory and keeps its first X509TrustManager. Each check and the issuer
 * list then forward to that one, with nothing added.
 */
package app.tls;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The trust manager of the shared http client's TLS context: it hands every check to the
 * platform's default trust manager.
 */
public final class CompositeTrustManager implements X509TrustManager
{
    private final X509TrustManager platform;

    public CompositeTrustManager() throws GeneralSecurityException
    {
        final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default trust store.
        factory.init((KeyStore)null);

        X509TrustManager found = null;
        // Only the first X509TrustManager is kept; any later ones are ignored.
        for (final TrustManager tm : factory.getTrustManagers())
        {
            if (tm instanceof X509TrustManager)
            {
                found = (X509TrustManager)tm;
                break ;
            }
        }
        // The constructor throws rather than leaving platform null, so the forwarding methods
        // below always have a target.
        if (null == found)
            throw new GeneralSecurityException("no X509TrustManager");
        platform = found;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
    {
        // A CertificateException from the platform passes straight through and rejects the
        // server's chain.
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers()
    {
        return platform.getAcceptedIssuers();
    }
}
