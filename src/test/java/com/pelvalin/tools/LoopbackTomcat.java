package com.pelvalin.tools;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/** Embedded Tomcat with naming on 127.0.0.1, one web application at the root, for the servlet tests. */
public class LoopbackTomcat {
    public final Tomcat tomcat = new Tomcat();
    public final Context webapp;

    public LoopbackTomcat() throws Exception {
        File dir = Files.createTempDirectory("tomcat").toFile();
        tomcat.setBaseDir(dir.getPath());
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        tomcat.enableNaming();
        webapp = tomcat.addContext("", dir.getPath());
    }

    /** Starts it with the servlet at every path; returns its base URL. */
    public String start(HttpServlet servlet) throws Exception {
        Tomcat.addServlet(webapp, "servlet", servlet);
        webapp.addServletMappingDecoded("/*", "servlet");
        tomcat.start();
        return "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
    }

    public void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }
}
