package com.pelvalin.tools.rmi;

import com.pelvalin.tools.log.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * RMI socket factory that creates server sockets on a fixed port
 * when no particular port is requested. By this, it is possible
 * to define a fixed port number for remote objects.
 *
 * Client sockets are created directly to the requested host and port.
 */

public class FixedPortRMISocketFactory extends RMISocketFactory {
    /**
     * logging instance.
     */
    private static Logger log = Logger.getLogger(FixedPortRMISocketFactory.class);

    /**
     * default port to be used. By default, this is set to <tt>1098</tt>.
     */
    protected int defaultPort = 1098;

    /**
     * Sets a new default port number to be used.
     *
     * @param port default port to be used
     */
    public void setDefaultPort(int port) {
        // Not validated; applies to server sockets created after the call.
        defaultPort = port;
    }

    /* (non-Javadoc)
     * @see java.rmi.server.RMISocketFactory#createSocket(java.lang.String, int)
     */
    public Socket createSocket( final String host, final int port ) throws IOException {
        if (log.isDebugEnabled()) {
            log.debug("Creating socket to host: " + host + " on port " + port);
        }
        // No timeout is set on client sockets.
        return new Socket( host, port );
    }

    /* (non-Javadoc)
     * @see java.rmi.server.RMISocketFactory#createServerSocket(int)
     */
    public ServerSocket createServerSocket( final int port) throws IOException {
        // RMI passes 0 to mean "any port"; mapping it here puts such exports on defaultPort.
        // Example: 0 gives 1098, an explicit 2000 stays 2000.
        final int p = ((port == 0) ? defaultPort : port);
        if (log.isDebugEnabled()) {
            log.debug("Creating ServerSocket on port "+p);
        }
        return new ServerSocket(p);
    }
}
