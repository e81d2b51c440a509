/*
 * Reads the Eclipse .classpath in the Ant project's base directory and stores the joined entry
 * paths in the Ant property named by the name attribute. execute first loads classpath variables
 * from pref_store.ini under the parent directory's .metadata folder. It then walks the
 * classpathentry elements 1, 2, 3 and so on through XPathMap until one is missing. Entries of kind
 * src become absolute paths, and var entries have their leading variable segment replaced by its
 * value. Any failure, including a missing preferences file, is rethrown as a BuildException.
 */
package com.pelvalin.tools.ant;

import com.pelvalin.tools.xml.XPathMap;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * Ant task for setting property named by attribute 'name' from .classpath of 
 * Eclipse project.
 * <p>
 * Source folders ("src") and classpath variables ("var") are added to the property.
 */
public class EclipseClassPath extends Task {
	
	protected String kind;
	protected String name;
	protected String classpath;
	
	public void setKind(String kind) {
		this.kind = kind;
	}
	public void setName(String name) {
		this.name = name;
	}

	
	public void execute() throws BuildException {
		try {
			log("Setting property '"+name+"' from Eclipse .classpath of kind='"+kind+"'...");
			Project project =  getProject();
			String baseDir = project.getBaseDir().getAbsolutePath();
			Properties props = new Properties();
			
			// The workspace is taken to be the base directory's parent, so base /ws/proj gives
			// /ws/proj/.. as the workspace.
			String workspaceDir = baseDir+File.separator+".."; 
			String prefDir = workspaceDir+File.separator+".metadata"+File.separator+".plugins"+File.separator+"org.eclipse.jdt.core";
			File prefStore = new File(prefDir,"pref_store.ini");

			// pref_store.ini must exist; a FileNotFoundException here ends up as a BuildException
			// through the catch below.
			FileInputStream psfis = new FileInputStream(prefStore);
			props.load(psfis);
			psfis.close();
			
			classpath = "";
			// The separator is empty before the first added path and ";" afterwards, so the result
			// has no leading separator.
			String betw = "";
			File cpf = new File(baseDir,".classpath");
			if (cpf.exists()) {
				SAXReader reader = new SAXReader();
			    Document document = reader.read( cpf );
			    Map cpMap = new XPathMap(document,null);
			    // XPath positions are 1-based, so counting starts at 1.
			    int i=1;
			    boolean found = true;
			    while (found) {
			    	Map cpEntry = (Map)cpMap.get("/classpath/classpathentry["+i+"]");
				    if (cpEntry!=null) {
				    	String path = (String)cpEntry.get("/@path");
				    	if ("src".equalsIgnoreCase((String)cpEntry.get("/@kind"))) {
							// A leading slash marks a workspace-relative path, so "/other/src"
							// becomes workspaceDir + "/other/src".
							if (path.startsWith("/")) {
								path = workspaceDir+path;
							}
							else {
								path = baseDir+File.separator+path;							
							}
							classpath = classpath+betw+path;
							log("Adding path "+path+" to classpath.");
							betw = ";";
						}
				    	else if ("var".equalsIgnoreCase((String)cpEntry.get("/@kind"))) {
				    		// For "JUNIT_HOME/junit.jar" this gives varName JUNIT_HOME and
				    		// constPart junit.jar; for a bare "JUNIT_HOME" cpVarEnd becomes the
				    		// length and constPart stays empty.
				    		int cpVarEnd = path.indexOf("/");
				    		if (cpVarEnd<0) cpVarEnd=path.length();
				    		String varName = path.substring(0,cpVarEnd);
				    		String constPart = "";
				    		// Without this guard, substring(cpVarEnd+1) would throw when there is
				    		// no slash and cpVarEnd equals the length.
				    		if (cpVarEnd+1<path.length()) {
				    			constPart = path.substring(cpVarEnd+1,path.length());
				    		}
				    		
							String varVal = props.getProperty("org.eclipse.jdt.core.classpathVariable."+varName);
							if (varVal == null)
								throw new BuildException("Classpath variable "+varName+" is not defined!");
							log("Adding var "+varVal+File.separator+constPart+" to classpath.");
							
							classpath = classpath+betw+varVal+File.separator+constPart;
							betw = ";";
						}
				    }
				    else {
				    	found = false;
				    }
				    i++;
			    }
			    project.setProperty(name, classpath);
			}
			else {
				throw new BuildException("File .classpath.xml not found!");
			}
		}
		catch (Exception e) {
			// This also wraps BuildExceptions thrown above, such as an undefined variable, inside
			// a new BuildException.
			throw new BuildException("Exception occured in EclipseClassPath ant task:"+e,e);
		}
	}




	
}
