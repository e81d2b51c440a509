/*
 * Servlet filter that times each request through the rest of the chain and logs a warning when it
 * takes longer than a threshold in milliseconds. init reads the "name" init parameter and looks up
 * the JNDI entry profiling/<name> as a string. A missing name, a non-string entry or any lookup
 * error leaves the filter disabled, and then doFilter only passes requests on.
 */
package com.pelvalin.tools.apphealth;

import java.io.IOException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ProfilingFilter implements Filter {

	private boolean enabled;
	private String name;
	private Logger logger;
	private long treshold;

	public void init(FilterConfig cfg) throws ServletException {
		name = cfg.getInitParameter("name");
		if (name == null) {
			enabled = false;
			return;
		}
		logger = Logger.getLogger("com.pelvalin.apphealth." + name);
		try {
			Context ctx = new InitialContext();
			Context envContext = (Context) ctx.lookup("java:/comp/env");
			Object obj = envContext.lookup("profiling/" + name);
			if (!(obj instanceof String)) {
				enabled = false;
				return;
			}
			// Parsed as a base-10 int; a negative value keeps the filter enabled but suppresses
			// warnings through the check in doFilter.
			treshold = Integer.parseInt((String) obj, 10);
			enabled = true;
			logger.info("Profilig filter ready for name " + name
					+ " treshold set to:"+treshold);
		} catch (Exception e) {
			if (logger != null) {
				logger.error("Error initializing filter");
			}
			enabled = false;
		}
	}

	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {
		long time = System.currentTimeMillis();
		// The chain runs even when disabled; only the warning depends on enabled.
		chain.doFilter(req, resp);
		long duration = System.currentTimeMillis() - time;
		if (!enabled) {
			return;
		}
		// With threshold 500, a 501 ms request warns and a 500 ms one does not.
		if (treshold >= 0 && duration > treshold) {
			logger.warn("[" + name + "] duration:" + duration + " ms for request:"+((HttpServletRequest)req).getRequestURI());
		}
	}

	public void destroy() {
		logger = null;
	}

}
