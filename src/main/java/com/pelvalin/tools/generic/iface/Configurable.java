/*
 * Receives a settings map; implementations may reject it by throwing.
 */
package com.pelvalin.tools.generic.iface;

import java.util.Map;

public interface Configurable {

	public void setConfig(Map config) throws Exception;
	
}
