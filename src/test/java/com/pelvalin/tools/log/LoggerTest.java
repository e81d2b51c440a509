/*
 * Tests the package's Logger wrapper in two ways: a child JVM runs main in a temporary folder
 * holding log4j-config.xml, to show the configuration is read from the working directory, and
 * LogInputStreamWrapper is run in this JVM with its output sent to a log4j appender on a
 * StringWriter.
 */
package com.pelvalin.tools.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerTest {

    /** Run in a new JVM, whose working directory holds log4j-config.xml. */
    public static void main(String[] args) {
        // With the root priority set to info in the child's configuration, only this warning
        // reaches out.log and the debug line is dropped.
        Logger.getLogger("job").warn("through log4j");
        Logger.getLogger("job").debug("below the level");
    }

    @Test
    void configuresLog4jFromTheWorkingDirectory(@TempDir File dir) throws Exception {
        Files.write(new File(dir, "log4j-config.xml").toPath(), ("<log4j:configuration xmlns:log4j='http://jakarta.apache.org/log4j/'>"
                + "<appender name='f' class='org.apache.log4j.FileAppender'><param name='File' value='out.log'/>"
                + "<layout class='org.apache.log4j.PatternLayout'><param name='ConversionPattern' value='%p %c %m%n'/></layout></appender>"
                + "<root><priority value='info'/><appender-ref ref='f'/></root></log4j:configuration>").getBytes("UTF-8"));
        // The child uses the same java executable and class path; directory(dir) makes dir its
        // working directory, and inheritIO shows its output among the test output.
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), LoggerTest.class.getName())
                .directory(dir).inheritIO().start();
        // Exit code 0 means main finished without an uncaught exception.
        assertEquals(0, child.waitFor());
        // The pattern %p %c %m%n gives level, logger name and message, so the file must hold
        // exactly the single warning line.
        assertEquals("WARN job through log4j\n", new String(Files.readAllBytes(new File(dir, "out.log").toPath()), "UTF-8"));
    }

    @Test
    void wrapperHandsBackTheBytesAndLogsThemOnClose() throws Exception {
        StringWriter log = new StringWriter();
        org.apache.log4j.Logger target = org.apache.log4j.Logger.getLogger("wrapped");
        target.addAppender(new WriterAppender(new PatternLayout("%p %m%n"), log));
        // The appender and DEBUG level go on log4j logger "wrapped", the name the wrapper's Logger
        // is created with, so the wrapper's debug output lands in log.
        target.setLevel(Level.DEBUG);
        InputStream in = new LogInputStreamWrapper(Logger.getLogger("wrapped"), new ByteArrayInputStream("héllo".getBytes("UTF-8")));
        byte[] read = new byte[20];
        // héllo is 6 bytes in UTF-8 because é takes two, so n counts bytes, not characters.
        int n = in.read(read);
        assertEquals("héllo", new String(read, 0, n, "UTF-8"));
        assertEquals(-1, in.read());
        // Reading to the end of the stream logs nothing yet.
        assertEquals("", log.toString());
        in.close();
        // Closing logs once, at DEBUG, a header line followed by the bytes read, decoded back to
        // héllo.
        assertEquals("DEBUG InputStream log:\nhéllo\n", log.toString());
    }
}
