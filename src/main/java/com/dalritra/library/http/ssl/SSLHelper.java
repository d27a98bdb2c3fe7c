/*
 * Builds TLS socket factories and an X509TrustManager for HTTPS clients. getSSLSocketFactory loads
 * one X.509 certificate from the app's assets into an empty in-memory key store and lets the
 * platform's TrustManagerFactory derive trust managers from it. getX509TrustManager returns an
 * inline manager that reads that same asset again on every server check.
 * getDefaultSSLSocketFactory wires in TrustAllCerts, which defers to the platform's default
 * certificate store, and each method is static synchronized, so concurrent calls run one at a
 * time.
 */
package com.dalritra.library.http.ssl;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * ssl证书管理
 * 该方法主要用于校验服务器的证书合法性，保证你所连接的服务器是官方的
 * 由于该功能里面会用到服务端的证书，所以项目里面可能会出现*.crt的文件
 */
public class SSLHelper {
    /**
     * 获取SSLSocketFactory
     * 校验服务器的合法性，关键是SSLContext 的初始化过程
     */
    public synchronized static SSLSocketFactory getSSLSocketFactory(Context context) {
        // Any failure lands in the catch below and the method returns null, so callers must handle
        // a null factory; examples are a missing asset, an unparsable certificate or an
        // unsupported algorithm.
        try {
            AssetManager am = context.getAssets();
            InputStream caInput = am.open("2.ucpaas.com.crt");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca = cf.generateCertificate(caInput);
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and a null password initialises an empty store; calling
            // setCertificateEntry on a KeyStore that was never loaded throws KeyStoreException.
            keyStore.load(null, null);
            // The single "ca" entry is the only root the factory's trust managers accept, so a
            // server chain passes only if it leads to this certificate.
            keyStore.setCertificateEntry("ca", ca);
            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // Create an SSLContext that uses our TrustManager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            Log.i("SSLHelper", "getDefaultSSLSocketFactory");
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The returned manager keeps the captured Context and opens the asset again on each
     * checkServerTrusted call instead of caching the parsed certificate.
     */
    public synchronized static X509TrustManager getX509TrustManager(final Context context) {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
                // Only logs and never throws, so every client chain is accepted.
                Log.i("SSLHelper", "checkClientTrusted");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                try {
                    AssetManager am = context.getAssets();
                    InputStream caInput = am.open("2.ucpaas.com.crt");

                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    Certificate ca = cf.generateCertificate(caInput);
                    Log.i("SSLHelper", "checkServerTrusted ca = " + ca.toString());
                    // Every certificate in the presented chain must be inside its validity dates
                    // and carry a signature that verifies with the asset certificate's public key;
                    // for a chain [leaf, intermediate] both are checked against that one key, and
                    // the first failure ends the loop.
                    for (X509Certificate certificate : x509Certificates) {
                        certificate.checkValidity();

                        try {
                            certificate.verify(ca.getPublicKey());
                            Log.i("SSLHelper", "checkServerTrusted");
                        } catch (Exception verifyError) {
                            // SecurityException is unchecked but still an Exception, so the outer
                            // catch wraps it in a CertificateException as well.
                            throw new SecurityException("证书错误！");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    throw new CertificateException(e);
                }

            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }

    /**
     * 获取SSLSocketFactory
     * 信任系统证书库所信任的服务端
     */
    public synchronized static SSLSocketFactory getDefaultSSLSocketFactory() {
        // Stays null if creating or initialising the TLS context throws, because the empty catch
        // swallows the exception.
        SSLSocketFactory sSLSocketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new TrustAllCerts()}, new SecureRandom());
            sSLSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return sSLSocketFactory;
    }


}
