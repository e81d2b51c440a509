/*
 * Tests an XML-RPC client against a local Apache XML-RPC web server whose handler offers three
 * methods under the "t" prefix. The client returns each reply as an XPathMap over the response
 * document, and reply() takes the text of the returned value. The tests cover special characters,
 * an int, byte arrays, a serialized Java object, base64 text with a chosen charset, and a call to
 * a port where nothing listens. The server is started once and shared by all tests.
 */
package com.pelvalin.tools.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Vector;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XmlRpcClientTest {

    /** The methods the XML-RPC server offers as "t.*". */
    public static class Handler {
        public String join(String s, int i, byte[] b) throws Exception {
            return s + "|" + i + "|" + new String(b, "UTF-8");
        }

        /**
         * The bytes are deserialized back into the sent object and its toString is returned; the
         * client is expected to serialize values such as an ArrayList.
         */
        public String object(byte[] serialized) throws Exception {
            return new ObjectInputStream(new ByteArrayInputStream(serialized)).readObject().toString();
        }

        public String echo(String s) {
            return s;
        }
    }

    static WebServer server;
    static String address;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the server take a free port, which getPort reads back after start.
        server = new WebServer(0, InetAddress.getByName("127.0.0.1"));
        PropertyHandlerMapping handlers = new PropertyHandlerMapping();
        handlers.addHandler("t", Handler.class);
        server.getXmlRpcServer().setHandlerMapping(handlers);
        server.start();
        address = "http://127.0.0.1:" + server.getPort() + "/RPC2";
    }

    @AfterAll
    static void stopServer() {
        server.shutdown();
    }

    static String reply(Object response) {
        // "//text()" collects the text under whatever type element the value holds, such as string
        // or base64.
        return (String) ((XPathMap) response).get("/methodResponse/params/param/value//text()");
    }

    @Test
    void parametersReachTheServerAndTheReplyIsAnXPathMap() throws Exception {
        XmlRpcClient client = new XmlRpcClient(address);
        // The string mixes a CDATA end marker, angle brackets and a non-ASCII letter, so the
        // client's escaping must deliver it unchanged; the int and the byte array reach the
        // handler as its other two parameters.
        Vector params = new Vector(Arrays.asList("a]]>b <č>", Integer.valueOf(42), "bytes".getBytes("UTF-8")));
        assertEquals("a]]>b <č>|42|bytes", reply(client.execute("t.join", params)));

        Vector object = new Vector();
        object.add(new ArrayList(Arrays.asList("x", "y")));
        assertEquals("[x, y]", reply(client.execute("t.object", object)));
    }

    @Test
    void base64TextIsTheEncodedCdata() throws Exception {
        XmlRpcClient client = new XmlRpcClient(address, "ISO-8859-2", "ISO-8859-2");
        client.setBase64TextEncoding(true);
        Vector params = new Vector(Arrays.asList("ž"));
        String sent = reply(client.execute("t.echo", params));
        // With base64 text turned on, the echoed text decodes in ISO-8859-2 to the value wrapped
        // in CDATA.
        assertEquals("<![CDATA[ž]]>", new String(Base64.getDecoder().decode(sent), "ISO-8859-2"));
    }

    @Test
    void callWhereNothingListensThrows() throws Exception {
        int port;
        // The port is freed before the call, so nothing listens there and the connect is refused.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        XmlRpcClient client = new XmlRpcClient("http://127.0.0.1:" + port + "/RPC2");
        assertThrows(java.net.ConnectException.class, () -> client.execute("t.echo", new Vector(Arrays.asList("x"))));
    }
}
