/*
 * Matches the requested host name against the server certificate in the TLS session by delegating
 * to OkHttp's OkHostnameVerifier singleton.
 */
package com.dalritra.library.http.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * 按服务端证书校验主机名
 */
public class TrustAllHostnameVerifier implements HostnameVerifier{

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return OkHostnameVerifier.INSTANCE.verify(s, sslSession);
    }
}
