package com.pelvalin.tools.apphealth;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.pelvalin.tools.LoopbackTomcat;

import org.apache.catalina.Context;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.tomcat.util.descriptor.web.ContextEnvironment;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProfilingFilterTest {

    static LoopbackTomcat host;
    static String base;
    /**
     * Gathers every message of the com.pelvalin.apphealth logger from both tests, one "LEVEL
     * message" line each.
     */
    static final StringWriter log = new StringWriter();

    /** Answers after the number of milliseconds given as the "sleep" parameter. */
    static class SlowServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
            try {
                // The tests always send this parameter; 0 answers at once.
                Thread.sleep(Long.parseLong(req.getParameter("sleep")));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Each registration gets its own name, passed to the filter as the "name" init parameter, and
     * exactly one URL pattern.
     */
    static void addFilter(Context ctx, String name, String urlPattern) {
        FilterDef def = new FilterDef();
        def.setFilterName(name);
        def.setFilterClass(ProfilingFilter.class.getName());
        def.addInitParameter("name", name);
        ctx.addFilterDef(def);
        FilterMap map = new FilterMap();
        map.setFilterName(name);
        map.addURLPattern(urlPattern);
        ctx.addFilterMap(map);
    }

    @BeforeAll
    static void start() throws Exception {
        // The appender is attached before the server starts, so messages from the very first
        // requests are caught.
        Logger.getLogger("com.pelvalin.apphealth").addAppender(new WriterAppender(new PatternLayout("%p %m%n"), log));
        host = new LoopbackTomcat();
        Context ctx = host.webapp;
        ContextEnvironment threshold = new ContextEnvironment();
        threshold.setName("profiling/web");
        threshold.setType("java.lang.String");
        threshold.setValue("300");
        ctx.getNamingResources().addEnvironment(threshold);
        addFilter(ctx, "web", "/profiled/*");
        addFilter(ctx, "unbound", "/plain/*");
        // Filters and the environment entry are added before start, while the context is still
        // being configured.
        base = host.start(new SlowServlet());
    }

    @AfterAll
    static void stop() throws Exception {
        host.stop();
    }

    static int get(String path) throws Exception {
        return ((HttpURLConnection) new URL(base + path).openConnection()).getResponseCode();
    }

    @Test
    void slowRequestIsLoggedAsWarning() throws Exception {
        assertEquals(200, get("/profiled/fast?sleep=0"));
        assertEquals(200, get("/profiled/slow?sleep=500"));
        // In multiline mode this deletes every line that does not begin with WARN, leaving only
        // the warnings.
        String warnings = log.toString().replaceAll("(?m)^(?!WARN).*\\n", "");
        // The fast request, 0 ms, stays under the 300 threshold and the slow one, 500 ms, exceeds
        // it, so exactly one warning line must remain, naming [web] and /profiled/slow; a warning
        // for the fast request would make the match fail.
        assertTrue(warnings.matches("WARN \\[web\\] duration:\\d+ ms for request:/profiled/slow\\n"), warnings);
    }

    @Test
    void withoutTheEntryRequestsPassUnlogged() throws Exception {
        // 400 ms would exceed the web threshold, but under /plain/ nothing about the request
        // appears in the log.
        assertEquals(200, get("/plain/slow?sleep=400"));
        assertFalse(log.toString().contains("/plain/"));
    }
}
