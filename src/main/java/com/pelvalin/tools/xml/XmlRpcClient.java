/*
 * Sends a methodCall request by HTTP POST to a fixed address and parses the reply into an XPathMap
 * over the whole response document. execute writes the request piece by piece through wout,
 * choosing a value type for each parameter and wrapping strings with cdataWrap. On failure it logs
 * the error and whatever response body is left unread, then rethrows the original exception. The
 * finally block closes the stream and disconnects in every case.
 */
package com.pelvalin.tools.xml;

import com.pelvalin.tools.log.LogInputStreamWrapper;
import com.pelvalin.tools.log.Logger;
import com.pelvalin.tools.misc.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class XmlRpcClient
{
    private static Logger log = Logger.getLogger(XmlRpcClient.class);

    private String server = null;
    /**
     * Charset of the request writer and of the bytes base64-encoded for strings; mimeEnc only
     * fills the encoding attribute of the XML declaration, and the two are not checked against
     * each other.
     */
    private String encoding = "UTF-8";
    private String mimeEnc = null;
    private boolean base64TextEncoding = false;

    public XmlRpcClient(String address)
    {
        this.server = address;
    }

    public XmlRpcClient(String address, String encoding, String mimeEnc)
    {
        this.server = address;
        this.encoding = encoding;
        this.mimeEnc = mimeEnc;
    }

    /**
     * Sets the flag to encode strings to base64 format.
     * 
     * @param flag The flag to encode strings to base64 or not. The default
     *            value is false.
     */
    public void setBase64TextEncoding(boolean flag)
    {
        this.base64TextEncoding = flag;
    }

    /**
     * Parameters become param elements in Vector order, and the result is an XPathMap with no
     * parent.
     */
    public Object execute(String method, Vector params) throws Exception
    {
        if (log.isDebugEnabled())
            log.debug("Calling method '" + method + "' on address '" + server
                    + "'.");

        InputStream in = null;
        HttpURLConnection connection = null;

        try
        {
            connection = (HttpURLConnection) new URL(this.server).openConnection();

            if (log.isDebugEnabled())
                log.debug("Connection opened...");

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml");

            OutputStream out = connection.getOutputStream();
            if (log.isDebugEnabled())
                log.debug("Got OutputStream...");

            OutputStreamWriter wout = new OutputStreamWriter(out, encoding);

            String xmlEncoding = "";
            // Without mimeEnc the declaration has no encoding attribute.
            if (mimeEnc != null)
                xmlEncoding = " encoding=\"" + mimeEnc + "\"";
            wout(wout, "<?xml version=\"1.0\"" + xmlEncoding + "?>\r\n");

            wout(wout, "<methodCall>\r\n");
            wout(wout, "  <methodName>" + method + "</methodName>\r\n");
            wout(wout, "  <params>\r\n");

            Iterator piter = params.iterator();
            while (piter.hasNext())
            {
                Object param = piter.next();

                wout(wout, "    <param>\r\n");

                String type = null;
                String data = null;

                // String, Integer and byte[] are all Serializable, so they must be tested before
                // the Serializable branch or they would be sent as serialized objects; a null
                // element matches none of the branches and raises the exception below.
                if (param instanceof String)
                {
                    type = "string";
                    data = cdataWrap((String) param);
                    // The base64 text covers the CDATA markers as well, encoded with the writer's
                    // charset.
                    if (base64TextEncoding)
                    {
                        // surround the cdata with a base64
                        data = Base64.encodeBytes(data.getBytes(encoding));
                    }
                }
                else if (param instanceof Integer)
                {
                    type = "i4";
                    data = param.toString();
                }
                else if (param instanceof byte[])
                {
                    type = "base64";
                    data = Base64.encodeBytes((byte[]) param);
                }
                else if (param instanceof Serializable)
                {
                    type = "base64";
                    // Uses Java object serialization, so only a Java receiver can decode it.
                    data = Base64.encodeObject((Serializable) param);
                }
                else
                {
                    throw new Exception(
                            "Unsupported data type for XmlRpcClient. Object: "
                                    + param);
                }

                wout(wout, "      <value><" + type + ">");
                wout(wout, data);
                wout(wout, "</" + type + "></value>\r\n");

                wout(wout, "    </param>\r\n");
            }

            wout(wout, "  </params>\r\n");
            wout(wout, "</methodCall>\r\n");

            // Flushing before close pushes the buffered characters out, and the request body must
            // be complete before getInputStream is called.
            wout.flush();
            out.close();

            if (log.isDebugEnabled())
                log.debug("Request sent...");

            in = connection.getInputStream();

            // In debug mode the response bytes are logged as the parser reads them.
            if (log.isDebugEnabled())
                in = new LogInputStreamWrapper(log, in);

            SAXReader responseReader = new SAXReader();
            // do not resolve external entities from the response
            responseReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            responseReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = responseReader.read(in);
            return new XPathMap(doc, null);
        }
        catch (Exception e)
        {
            // reads the entire input stream
            log
                    .error(
                            "Error executing method "
                                    + method
                                    + " by XmlRpcClient: ",
                            e);
            // Drains what remains of the response for the log; if the failure came before the
            // input stream was opened, in is null and only the error is logged.
            StringWriter swnoxml = new StringWriter();
            if (in != null)
            {
                int c;
                // Each byte is written as one char, with no charset decoding.
                while ((c = in.read()) != -1)
                    swnoxml.write(c);
            }
            swnoxml.flush();
            log.error("Non-xml response: " + swnoxml.toString());
            swnoxml.close();

            throw e;
        }
        finally
        {
            if (in != null)
                in.close();

            if (connection != null)
                connection.disconnect();

            if (log.isDebugEnabled())
                log.debug("Connection closed...");
        }
    }

    protected String cdataWrap(String str)
    {
        String wrapped = str;

        int xpos;
        // Each search restarts three characters after a match, inside the inserted text, so the
        // inserted sequence is not matched again; "a]]>b" becomes "<![CDATA[a]]>]]<![CDATA[>b]]>".
        for (xpos = wrapped.indexOf("]]>"); xpos > -1; xpos = wrapped.indexOf(
                "]]>",
                xpos + 3))
        {
            wrapped = wrapped.substring(0, xpos) + "]]>]]<![CDATA[>"
                    + wrapped.substring(xpos + 3);
        }

        wrapped = "<![CDATA[" + wrapped + "]]>";

        return wrapped;
    }

    protected void wout(OutputStreamWriter wout, String msg)
            throws IOException
    {
        // In debug mode every fragment, parameter data included, is written to the log.
        if (log.isDebugEnabled())
            log.debug("Sending string '" + msg + "'");

        wout.write(msg);
    }
}
