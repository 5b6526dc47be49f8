/*
 * Supplies the SSLSocketFactory for HTTPS connections. The context is accepted, but the platform
 * default factory is always returned, so connections use the system's default TLS setup.
 */
package reports;

import android.content.Context;

import javax.net.ssl.SSLSocketFactory;

/**
 * The TLS socket factory every HTTPS call to the sales web service installs. No client certificate
 * ships with the app, so it is the platform's default factory.
 */
public class ClientCertificates {

    public static SSLSocketFactory createSocketFactory(Context context) {
        return (SSLSocketFactory) SSLSocketFactory.getDefault();
    }
}
