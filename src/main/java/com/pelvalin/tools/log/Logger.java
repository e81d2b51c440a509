package com.pelvalin.tools.log;

import java.io.File;

import org.apache.log4j.xml.DOMConfigurator;

/**
 * The log accessor<br>
 * This implementation wraps the access to the log4j.
 * <br>
 * Use the static methods 'getLogger' for particular Logger instance described by parameter
 * and then access its methods defined for debug, info, warn and error output.<br>
 * 
 */

public class Logger {
	
	static {
		System.out.println("INFO - Implicit Logger initialization for Log4j...");
		
		File log4jConfigFile = new File("log4j-config.xml");
		if (log4jConfigFile.exists()) {
			DOMConfigurator.configure("log4j-config.xml");
		}
		else {
			System.out.println("INFO - Couldn't find log4j-config.xml, expecting Log4j to be configured explicitly...");
		}
	}
	
	protected org.apache.log4j.Logger wrapped; 
	
	private Logger(Class aClass) {
		super();
		wrapped = org.apache.log4j.Logger.getLogger(aClass);
	}
	
	private Logger(String aName) {
		super();
		wrapped = org.apache.log4j.Logger.getLogger(aName);
	}
	
	/**
	 * The static method to construct the Logger class appropriate for given source class
	 * 
	 * @param aClass source Class for the log entry
	 * @return new Logger instance
	 */	
	public static Logger getLogger(Class aClass) {
		return new Logger(aClass);
	}

	/**
	 * The static method to construct the Logger class appropriate for given aName identifying the source
	 * 
	 * @param aName source identification for the log entry
	 * @return new Logger instance
	 */	
	public static Logger getLogger(String aName) {
		return new Logger(aName);
	}

	
	/**
	 * Check whether Debug log entries are to be listed. 
	 * 
	 * @return true if debug entries are listed
	 */
	public boolean isDebugEnabled() {
		return wrapped.isDebugEnabled();
	}

	/**
	 * Log msg as a debug log entry
	 * 
	 * @param msg log text
	 */
	public void debug(String msg) {
		wrapped.debug(msg);
	}
	
	/**
	 * Check whether Info log entries are to be listed. 
	 * 
	 * @return true if info entries are listed
	 */
	public boolean isInfoEnabled() {
		return wrapped.isInfoEnabled();
	}

	/**
	 * Log msg as a info log entry
	 * 
	 * @param msg log text
	 */
	public void info(String msg) {
		wrapped.info(msg);
	}
	
	/**
	 * log msg as warn log entry
	 * 
	 * @param msg log text
	 */
	public void warn(String msg) {
		wrapped.warn(msg);
	}

	/**
	 * log msg and thrown exception t as a warn log entry
	 * 
	 * @param msg log text
	 */
	public void warn(String msg, Throwable t) {
		wrapped.warn(msg, t);
	}
	
	/**
	 * log msg as error log entry
	 * 
	 * @param msg log text
	 */
	public void error(String msg) {
		wrapped.error(msg);
	}

	/**
	 * log msg and thrown exception t as an error log entry
	 * 
	 * @param msg log text
	 */
	public void error(String msg, Throwable t) {
		wrapped.error(msg, t);
	}
}
