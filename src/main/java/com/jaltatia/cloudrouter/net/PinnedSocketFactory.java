/*
 * Builds an Apache HttpClient SSL socket factory whose sockets come from a private TLS context.
 * That context trusts a server by checking signatures against one certificate stored under the
 * alias "push_crt" in the given key store. The constructor re-parses that certificate, requires it
 * to be inside its validity dates and installs a trust manager that walks the server chain. The
 * two createSocket overrides take sockets from this context, and the layered variant also runs the
 * inherited host-name verifier. Client chains are accepted without checks, and no key managers are
 * given, so no client certificate is offered.
 */
package com.jaltatia.cloudrouter.net;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class PinnedSocketFactory extends SSLSocketFactory {

    /**
     * Single-element array returned by getAcceptedIssuers.
     */
    private final X509Certificate[] certificates;
    /**
     * This initializer runs before the constructor body, so an unavailable TLS algorithm surfaces
     * as the constructor's NoSuchAlgorithmException.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public PinnedSocketFactory(KeyStore truststore) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, CertificateException {
        // The overridden createSocket methods below use sslContext, not whatever the parent builds
        // from this store.
        super(truststore);
        // KeyStore.getCertificate returns null for an absent alias, so a store without "push_crt"
        // fails with a NullPointerException on the next line.
        Certificate pushCertificate = truststore.getCertificate("push_crt");
        // Re-encoding and parsing yields an X509Certificate whatever concrete Certificate type the
        // store returned.
        InputStream certificateInputStream = new ByteArrayInputStream(pushCertificate.getEncoded());
        X509Certificate sslCertificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(certificateInputStream);
        certificateInputStream.close();
        if (sslCertificate == null) {
            throw new CertificateException("Embedded SSL certificate has expired.");
        }
        // Throws a CertificateException subclass when the current time is outside the
        // certificate's dates, so the factory cannot be built with a stale certificate.
        sslCertificate.checkValidity();
        this.certificates = new X509Certificate[]{sslCertificate};
        X509TrustManager x509TrustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            // Accepts the chain once one of its certificates is valid and signed by the embedded push certificate,
            // and every certificate before it, starting with the leaf, is valid and signed by the next one.
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                GeneralSecurityException exception = null;
                if ((chain == null) || (chain.length == 0)) {
                    exception = new CertificateException("Certificate chain is invalid.");
                } else if ((authType == null) || (authType.length() == 0)) {
                    exception = new CertificateException("Authentication type is invalid.");
                } else {
                    // Worked case for chain [leaf, intermediate]. At i=0 the leaf fails against
                    // the push key, but it verifies against the intermediate's key, so the
                    // recorded failure stays set. At i=1 the intermediate verifies against the
                    // push key, the failure is cleared and the chain is accepted.
                    for (int i = 0; i < chain.length; i++) {
                        X509Certificate cert = chain[i];
                        // An expired or not-yet-valid certificate throws straight out of the
                        // method, skipping the stored-exception path and its log line.
                        cert.checkValidity();
                        try {
                            // A CertificateException from verify is not caught here and propagates
                            // directly.
                            cert.verify(pushCertificate.getPublicKey());
                            // Clears any failure recorded for earlier certificates, since this one
                            // anchors the chain to the push key.
                            exception = null;
                            break;
                        } catch (InvalidKeyException e) {
                            exception = e;
                        } catch (NoSuchAlgorithmException e) {
                            exception = e;
                        } catch (NoSuchProviderException e) {
                            exception = e;
                        } catch (SignatureException e) {
                            exception = e;
                        }
                        // The last element has no successor. If it also failed the push key, the
                        // loop ends with that failure still stored and the chain is rejected.
                        if (i + 1 < chain.length) {
                            try {
                                // A broken link to the next certificate ends the walk at once, so
                                // later certificates cannot rescue the chain.
                                cert.verify(chain[i + 1].getPublicKey());
                            } catch (InvalidKeyException e) {
                                exception = e;
                                break;
                            } catch (NoSuchAlgorithmException e) {
                                exception = e;
                                break;
                            } catch (NoSuchProviderException e) {
                                exception = e;
                                break;
                            } catch (SignatureException e) {
                                exception = e;
                                break;
                            }
                        }
                    }
                }
                // Every stored failure is logged and rethrown wrapped in a CertificateException,
                // which rejects the handshake.
                if (exception != null) {
                    Log.e("SecureSSLSocketFactory", "Certificate error", exception);

                    throw new CertificateException(exception);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return certificates;
            }
        };
        // Null key managers mean no client certificate is sent. The only trust decision is the
        // anonymous manager above.
        sslContext.init(null, new TrustManager[]{x509TrustManager}, new SecureRandom());

    }

    // Writes the requested host name into the socket's address through reflection.
    private void setSocketHostname(Socket socket, String hostname) {
        // Any reflection failure is swallowed, including a null address on an unconnected socket,
        // and the address is left as it was.
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);
            field.set(socket.getInetAddress(), hostname);
        } catch (Exception e) {
        }
    }

    @Override
    public Socket createSocket()
            throws IOException {
        // Returns an unconnected socket from the private context.
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String hostname, int port, boolean autoClose)
            throws IOException {
        // Runs before wrapping, so the underlying socket's address reports the requested host
        // name.
        setSocketHostname(socket, hostname);
        SSLSocket ss = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, hostname, port, autoClose);
        // The inherited verifier throws when the host name does not match the negotiated
        // certificate, so the socket is returned only after a match.
        getHostnameVerifier().verify(hostname, ss);
        return ss;
    }
}
