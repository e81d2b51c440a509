package com.pelvalin.tools.rmi;

import com.pelvalin.tools.log.Logger;
import com.pelvalin.tools.xml.XPathMap;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * Class which allows you to set socket timeout.
 *
 * In order to automatically initialize it, you must create
 * a <code>config.xml</code> file inside the <code>classpath:com.pelvalin.tools.rmi</code>
 * directory. It must be compatible with
 * <code>com.pelvalin.tools.xml.XPathMap</code>
 *
 * For more details, see:
 * {@link #init(Map) init()}
 * {@link com.pelvalin.tools.xml.XPathMap XPathMap}
 *
 * @see com.pelvalin.tools.xml.XPathMap
 */

public class ClientRMISocketFactory extends RMISocketFactory {
    /**
     * logging instance.
     */
    private static Logger log = Logger.getLogger(ClientRMISocketFactory.class);

    /**
     * number of milliseconds to wait before connection times-out.
     */
    private int timeout=0;

    /**
     * Constructor.
     */
    public ClientRMISocketFactory() {
        super();

        // try to init factory object
        InputStream cfgIS = ClientRMISocketFactory.class.getResourceAsStream("config.xml");

        // Without the resource the timeout stays 0, which setSoTimeout treats as no timeout.
        if (cfgIS!=null) {
            try {
                SAXReader reader = new SAXReader();
                // do not resolve external entities
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Only this subtree of the document is passed to init; if the lookup yields null,
                // init throws and the catch below logs it.
                Document document = reader.read(cfgIS);
                init((Map)(new XPathMap(document,null)).get("/rmi-tools-config/ClientRMISocketFactory"));
            } catch (Exception e) {
                // Any configuration error is only logged; the constructor never throws and the
                // timeout stays 0.
                log.error("Couldn't initialize ClientRMISocketFactory according to default config: ",e);
            } finally {
                try {
                    cfgIS.close();
                } catch (IOException _ignored) { }
            }
        }
    }

    /**
     * Constructor.
     * @param config configuration data.
     *        Please note that key strings and/or conversions are not
     *        internally checked and <tt>null</tt>-pointer exceptions
     *        can occur if you supply wrong data.
     *
     * @see #init(Map)
     */
    public ClientRMISocketFactory(Map config) {
        super();
        // A null map keeps the timeout at 0.
        if (config!=null) {
            init(config);
        }
    }

    /**
     * Initializes the object from an existing configuration.
     *
     * Please note that parameter names and/or conversions are not
     * internally checked and <tt>null</tt>-pointer exceptions
     * can occur if you supply wrong data. The syntax of the map's
     * <em>keys</em> according to what is used in the method is:
     *
     * <ul>
     * <li><strong>/timeout/text()</strong> - number of milliseconds to wait before connection timeout</li>
     * </ul>
     *
     * <p><strong>Note:</strong> The default constructor
     * automatically looks for the file <code>config.xml</code>
     * in the <code>classpath:com/pelvalin/tools/rmi</code>
     * directory. If the file exists, the method is
     * automatically called with the configuration itself.</p>
     *
     * @param config configuration data.
     *        Please note that key strings and/or conversions are not internally
     *        checked and <tt>null</tt>-pointer exceptions can occur if you
     *        supply wrong data.
     *
     * @see #ClientRMISocketFactory()
     * @see com.pelvalin.tools.xml.XPathMap XPathMap
     */
    public void init(Map config) {
        // The value must be a decimal integer string, else parseInt throws; a missing key keeps
        // the current timeout.
        String timeoutStr = (String)config.get("/timeout/text()");
        if (timeoutStr!=null) {
            // A negative value is accepted here but makes every createSocket throw
            // IllegalArgumentException from setSoTimeout.
            timeout = Integer.parseInt(timeoutStr);
            if (log.isDebugEnabled()) {
                log.debug("Timeout set to "+timeout+"ms...");
            }
        }
    }

    /* (non-Javadoc)
     * @see java.rmi.server.RMISocketFactory#createSocket(java.lang.String, int)
     */
    public Socket createSocket( final String host, final int port ) throws IOException {
        // SO_TIMEOUT limits only blocking reads on the connected socket, not the connect itself.
        Socket ret = RMISocketFactory.getDefaultSocketFactory().createSocket(host,port);
        ret.setSoTimeout(timeout);
        return ret;
    }

    /* (non-Javadoc)
     * @see java.rmi.server.RMISocketFactory#createServerSocket(int)
     */
    public ServerSocket createServerSocket( final int port ) throws IOException {
        // Server sockets get no timeout; only client sockets are changed.
        return RMISocketFactory.getDefaultSocketFactory().createServerSocket(port);
    }
}
