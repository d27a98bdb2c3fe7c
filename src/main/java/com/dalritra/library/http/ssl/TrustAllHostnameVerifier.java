package com.dalritra.library.http.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 忽略客户端的主机名验证
 */
public class TrustAllHostnameVerifier implements HostnameVerifier{

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return true;
    }
}
