/*
 * Tests two RMI socket factories. The first sets a read timeout on every client socket it creates,
 * taken from a configuration map or from what its no-argument constructor finds. The second gives
 * objects exported on port 0 a fixed default port. The timeout test connects to a loopback server
 * socket that never sends, so a read must time out. The export test installs the factory JVM-wide,
 * exports a lambda and calls it through a registry.
 */
package com.pelvalin.tools.rmi;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import com.pelvalin.tools.xml.XPathMap;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;

class RMISocketFactoryTest {

    public interface Greeter extends Remote {
        String greet(String name) throws RemoteException;
    }

    /**
     * Binding to port 0 lets the OS pick a free loopback port; the socket is closed before the
     * number is used, so another process could take the port in between.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }

    @Test
    void clientSocketsGetTheConfiguredReadTimeout() throws Exception {
        // The factory gets the map view of the ClientRMISocketFactory element, which holds a
        // timeout of 200 ms.
        Map config = (Map) new XPathMap(DocumentHelper.parseText(
                "<ClientRMISocketFactory><timeout>200</timeout></ClientRMISocketFactory>"), null).get("/ClientRMISocketFactory");
        // Nothing ever accepts on or writes to this server socket, so the client connects still
        // complete but receive no data.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket fromMap = new ClientRMISocketFactory(config).createSocket("127.0.0.1", silent.getLocalPort());
             Socket fromResource = new ClientRMISocketFactory().createSocket("127.0.0.1", silent.getLocalPort())) {
            assertEquals(200, fromMap.getSoTimeout());
            // The read blocks for the 200 ms timeout and then throws.
            assertThrows(SocketTimeoutException.class, () -> fromMap.getInputStream().read());
            // The no-argument constructor is expected to find a timeout of 4321 ms in its own
            // configuration.
            assertEquals(4321, fromResource.getSoTimeout());
        }
    }

    @Test
    void objectExportedOnPortZeroListensOnTheDefaultPort() throws Exception {
        // This is set before exporting so the stubs carry the loopback address that the test can
        // reach.
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        int objectPort = freePort();
        FixedPortRMISocketFactory factory = new FixedPortRMISocketFactory();
        factory.setDefaultPort(objectPort);
        // RMISocketFactory.setSocketFactory can be called only once per JVM; a second call throws,
        // so no other test in the same JVM can install a factory.
        RMISocketFactory.setSocketFactory(factory);

        int registryPort = freePort();
        Registry registry = LocateRegistry.createRegistry(registryPort);
        Greeter greeter = name -> "Hello " + name;
        // Port 0 would normally mean an anonymous port; the factory is expected to replace it with
        // objectPort.
        Greeter stub = (Greeter) UnicastRemoteObject.exportObject(greeter, 0);
        try {
            registry.rebind("greeter", stub);
            // This connect succeeds only if the exported object listens on objectPort; otherwise
            // it throws and the test fails.
            new Socket("127.0.0.1", objectPort).close();
            Greeter remote = (Greeter) LocateRegistry.getRegistry("127.0.0.1", registryPort).lookup("greeter");
            assertEquals("Hello Jan", remote.greet("Jan"));
        } finally {
            // The forced unexport runs in finally, so both ports are released even when an
            // assertion fails.
            UnicastRemoteObject.unexportObject(greeter, true);
            UnicastRemoteObject.unexportObject(registry, true);
        }
    }
}
