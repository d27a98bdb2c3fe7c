/*
 * Implements X509TrustManager by handing server-chain checks to the platform's default trust
 * manager, which is built again on every call from a TrustManagerFactory initialised with a null
 * KeyStore, meaning the platform's default certificate store. Client chains are accepted without
 * any check.
 */
package com.dalritra.library.http.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 信任系统证书库所信任的服务端
 */
public class TrustAllCerts implements X509TrustManager{
    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Only the first trust manager returned is used, cast to X509TrustManager; lookup
            // failures are rethrown as CertificateException.
            tmf.init((KeyStore) null);
            ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(x509Certificates, s);
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

}
