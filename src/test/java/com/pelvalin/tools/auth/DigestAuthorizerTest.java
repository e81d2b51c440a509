/*
 * Checks DigestAuthorizer tokens end to end over HTTP, so generateToken and verifyToken see a real
 * request, with or without an X-Forwarded-For header. The servlet answers /token by issuing a
 * token for an id and /check by printing the id a token verifies to. Two authorizers share the
 * seed "seed": the one-argument one, and a second built with its own settings that is picked when
 * the request has a brief parameter.
 */
package com.pelvalin.tools.auth;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Scanner;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.pelvalin.tools.LoopbackTomcat;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DigestAuthorizerTest {

    static LoopbackTomcat host;
    static String base;

    /** /token?id=... answers a token for the id; /check?token=... answers the id it verifies to. */
    static class TokenServlet extends HttpServlet {
        /**
         * Both authorizers are created once per servlet and shared by all requests.
         */
        final DigestAuthorizer lasting = new DigestAuthorizer("seed");
        final DigestAuthorizer brief = new DigestAuthorizer("seed", "SHA1", 8, 0, true, "windows-1250");

        protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
            try {
                // A brief parameter without a value, as in ?brief&id=jan, is enough; a brief token
                // must be checked with &brief too, so that the same authorizer verifies it.
                DigestAuthorizer authorizer = req.getParameter("brief") != null ? brief : lasting;
                // Any path not ending in /token is handled as a check.
                String answer = req.getRequestURI().endsWith("/token")
                        ? authorizer.generateToken(req.getParameter("id"), req)
                        : authorizer.verifyToken(req.getParameter("token"), req);
                // PrintWriter.print writes the text "null" for a null answer, which is what the
                // tests compare against.
                resp.getWriter().print(answer);
            } catch (Exception e) {
                // Wraps checked exceptions because doGet here declares none; the client then gets
                // an error status and getInputStream throws.
                throw new IllegalStateException(e);
            }
        }
    }

    @BeforeAll
    static void start() throws Exception {
        host = new LoopbackTomcat();
        base = host.start(new TokenServlet());
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    static String get(String path, String forwardedFor) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        if (forwardedFor != null)
            c.setRequestProperty("X-Forwarded-For", forwardedFor);
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body in one piece.
            return s.useDelimiter("\\A").next();
        }
    }

    static String check(String token, String forwardedFor, String extra) throws Exception {
        // The token is URL-encoded because Base64 text can hold '+', '/' and '='; extra is
        // appended as written, as further query parameters.
        return get("/check?token=" + URLEncoder.encode(token, "UTF-8") + extra, forwardedFor);
    }

    @Test
    void tokenVerifiesToItsIdForTheSameClient() throws Exception {
        String token = get("/token?id=user:42", null);
        // The asserted round trip: id user:42 verifies to user#42.
        assertEquals("user#42", check(token, null, ""));
    }

    @Test
    void changedOtherClientOrExpiredTokenGivesNull() throws Exception {
        String token = get("/token?id=jan", "10.0.0.1");
        assertEquals("jan", check(token, "10.0.0.1", ""));
        // The same token checked from another forwarded address gives null, so the client address
        // counts in verification.
        assertEquals("null", check(token, "10.0.0.2", ""));
        byte[] raw = Base64.getDecoder().decode(token);
        // Flips the lowest bit of the last decoded byte; the re-encoded token is still valid
        // Base64 but no longer verifies.
        raw[raw.length - 1] ^= 1;
        assertEquals("null", check(Base64.getEncoder().encodeToString(raw), "10.0.0.1", ""));
        // A decodable token without the expected separator verifies to null rather than throwing.
        assertEquals("null", check(Base64.getEncoder().encodeToString("no separator".getBytes()), null, ""));

        String brief = get("/token?brief&id=jan", null);
        // The brief token is checked after more than a second, when the brief authorizer no longer
        // accepts it.
        Thread.sleep(1100);
        assertEquals("null", check(brief, null, "&brief"));
    }
}
