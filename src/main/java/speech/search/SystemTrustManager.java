/*
 * X509 trust manager that forwards client and server certificate checks to the platform's default
 * trust manager, looked up once when each instance is built. If the lookup finds none, every check
 * throws CertificateException, so all chains are rejected, and the accepted issuers list is empty.
 */
package speech.search;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class SystemTrustManager implements X509TrustManager {

    // Platform trust manager that does the actual certificate checks
    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        requirePlatformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        requirePlatformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // The interface expects a non-null array, so this returns an empty array rather than null.
        return platformTrustManager == null ? new X509Certificate[0] : platformTrustManager.getAcceptedIssuers();
    }

    private X509TrustManager requirePlatformTrustManager() throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("No platform trust manager");
        }
        return platformTrustManager;
    }

    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store; the first
            // X509 manager it offers is used.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // The failure is only printed, and the null result makes later checks reject every
            // chain.
            e.printStackTrace();
        }
        return null;
    }

}
