/*
 * Tests the eclipsecp Ant task against a throwaway workspace, the @TempDir, which holds a JDT
 * preference file and a project folder one level below it with a .classpath. Each test writes
 * those files, builds a Project from a generated build.xml through project(dir), runs target cp
 * and reads the property project.cp that the task sets.
 */
package com.pelvalin.tools.ant;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EclipseClassPathTest {

    @TempDir
    File workspace;

    /**
     * Creates missing parent folders first, so a deep path such as the .metadata preference file
     * can be written in one call; the text is stored as UTF-8.
     */
    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * The generated build file has one default target, cp, that declares the task under the name
     * eclipsecp and runs it with name project.cp; init is called before configureProject so the
     * Project is set up before the file is parsed.
     */
    Project project(File dir) throws Exception {
        write(new File(dir, "build.xml"), "<project default='cp'>"
                + "<taskdef name='eclipsecp' classname='" + EclipseClassPath.class.getName() + "'/>"
                + "<target name='cp'><eclipsecp name='project.cp'/></target></project>");
        Project project = new Project();
        project.init();
        ProjectHelper.configureProject(project, new File(dir, "build.xml"));
        // the test JVM's "basedir" system property would take the place of the build file's
        project.setBasedir(dir.getAbsolutePath());
        return project;
    }

    @Test
    void setsThePropertyFromSrcAndVarEntries() throws Exception {
        write(new File(workspace, ".metadata/.plugins/org.eclipse.jdt.core/pref_store.ini"),
                "org.eclipse.jdt.core.classpathVariable.LIBS=/opt/libs\n");
        File dir = new File(workspace, "proj");
        write(new File(dir, ".classpath"), "<classpath>"
                + "<classpathentry kind='src' path='src'/><classpathentry kind='src' path='/other/src'/>"
                + "<classpathentry kind='lib' path='x.jar'/><classpathentry kind='var' path='LIBS/a.jar'/>"
                + "</classpath>");
        Project project = project(dir);
        project.executeTarget("cp");
        String base = dir.getAbsolutePath();
        // Traced: 'src' becomes base/src, '/other/src' is taken from the project's parent as
        // base/.. followed by /other/src as written, lib x.jar is left out, and var LIBS/a.jar
        // becomes /opt/libs/a.jar from the LIBS preference entry; the parts are joined by ';'.
        assertEquals(base + File.separator + "src;" + base + File.separator + ".." + "/other/src;/opt/libs" + File.separator + "a.jar",
                project.getProperty("project.cp"));
    }

    @Test
    void projectWithoutClasspathFails() throws Exception {
        // The preference file is present but empty, so the missing .classpath is the only thing
        // wrong in this case.
        write(new File(workspace, ".metadata/.plugins/org.eclipse.jdt.core/pref_store.ini"), "");
        Project project = project(new File(workspace, "bare"));
        assertThrows(BuildException.class, () -> project.executeTarget("cp"));
        // A failed run leaves the property unset rather than empty.
        assertNull(project.getProperty("project.cp"));
    }
}
