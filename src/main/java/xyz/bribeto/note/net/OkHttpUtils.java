/*
 * Builds an OkHttpClient whose TLS connections use a trust manager that forwards every check to
 * the platform default, and adds a RequestHeaderInterceptor to every request. createHttpClient
 * calls createSslSocketFactory, which creates the trust manager and stores it in a field.
 * createHttpClient then hands that field to the builder alongside the factory.
 */
package xyz.bribeto.note.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    /**
     * Assigned as a side effect of createSslSocketFactory and read right after it in
     * createHttpClient.
     */
    private MyTrustManager trustManager;

    // Delegates certificate checks to the platform's default trust manager
    public class MyTrustManager implements X509TrustManager {
        private final X509TrustManager defaultTrustManager;

        /**
         * Initialising the factory with a null KeyStore makes it use the system's default
         * certificate store; the first manager it returns is taken as the X.509 one.
         */
        MyTrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }

    private SSLSocketFactory createSslSocketFactory() {
        SSLContext sslContext;
        SSLSocketFactory socketFactory = null;
        try {
            trustManager = new MyTrustManager();
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return socketFactory;
    }

	public OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Java evaluates arguments left to right, so createSslSocketFactory runs and assigns
        // trustManager before the field is read; swapping the two arguments would pass the earlier
        // value.
        builder.sslSocketFactory(createSslSocketFactory(), trustManager);
        return builder.addInterceptor(new RequestHeaderInterceptor()).build();
    }
}
