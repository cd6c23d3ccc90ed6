/*
 * Builds a Volley RequestQueue with a disk cache under the app cache directory and an HTTP stack
 * chosen from the caller's arguments. A supplied stack is used as given. Otherwise HTTPS uses
 * either a socket factory that trusts only one certificate from a raw resource or one using
 * default trust, and plain mode uses a default HurlStack. The network and queue are built on the
 * first call and kept in fields, so later calls on the same instance return the same queue and
 * their stack arguments have no effect.
 */
package com.lorrera.recruit.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Volley 请求工厂
 */

public class VolleyRequestFactory {

    private BasicNetwork network;
    private RequestQueue requestQueue;


    //创建使用系统默认证书校验的ssl连接工厂
    private SSLSocketFactory createDefaultSocketFactory() {
        SSLSocketFactory defaultSocketFactory = null;
        try{
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults, so server
            // certificates are checked against the system's trusted authorities.
            sslContext.init(null, null, new SecureRandom());
            defaultSocketFactory = sslContext.getSocketFactory();

        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        return defaultSocketFactory;
    }

    //创建key store
    private static KeyStore loadKeyStore(Context context, int certSrc) throws KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store, which then holds only the single resource
        // certificate under the alias ca.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", loadCertificate(context, certSrc));
        return keyStore;
    }

    private SSLSocketFactory createPinnedSocketFactory(Context context, int certSrc) {
        //获得自定义证书的KeyStore
        KeyStore keyStore = null;
        try {
            keyStore = loadKeyStore(context, certSrc);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }

        //获得默认的信任管理工厂
        String tmAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        //TrustManagerFactory信任管理工厂
        TrustManagerFactory trustManagerFactory = null;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(tmAlgorithm);
            //TrustManagerFactory，指定信任证书
            trustManagerFactory.init(keyStore);
            SSLContext sc = null;

            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagerFactory.getTrustManagers(), null);
            return sc.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException e) {
            e.printStackTrace();
        }

        // Any failure along the way yields null rather than an exception.
        return null;
    }

    //获取证书
    private static Certificate loadCertificate(Context context, int certSrc) {
        InputStream caInput = null;
        Certificate ca = null;
        try {
            caInput = context.getResources().openRawResource(certSrc);
            // The raw resource must contain an X.509 certificate; a parse failure is printed and
            // null is returned.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            ca = cf.generateCertificate(caInput);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return ca;
    }

    /**
     * 获取请求队列
     *
     * @param context   环境上下文
     * @param httpStack 请求栈
     * @param useSl     是否使用ssl
     * @param certSrc   证书资源ID 大于0时使用该证书
     * @return 请求队列
     */
    public RequestQueue getRequestQueue(Context context, BaseHttpStack httpStack, boolean useSl, int certSrc) {
        File file = new File(context.getCacheDir(), "volley");
        try {
            String packageName = context.getPackageName();
            PackageInfo info;
            info = context.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // For example, httpStack null, useSl true and certSrc 0 picks the default-trust factory,
        // while certSrc above 0 picks the single-certificate one.
        if (httpStack == null) {
            if (useSl) {
                SSLSocketFactory sslSocketFactory;
                if (certSrc > 0) {
                    sslSocketFactory = createPinnedSocketFactory(context, certSrc);
                } else {
                    sslSocketFactory = createDefaultSocketFactory();
                }
                httpStack = new HurlStack(null, sslSocketFactory);
            } else {
                httpStack = new HurlStack();
            }
        }

        if (network == null) {
            network = new BasicNetwork(httpStack);
        }

        if (requestQueue == null) {
            // The queue's DiskBasedCache lives in the volley folder under the cache directory.
            requestQueue = new RequestQueue(new DiskBasedCache(file), network);
        }

        // start runs on every call, including when the queue already exists.
        requestQueue.start();

        return requestQueue;
    }
}
