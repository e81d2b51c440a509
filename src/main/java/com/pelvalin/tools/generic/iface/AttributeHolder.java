/*
 * Stores and retrieves named objects; either operation may throw any exception.
 */
package com.pelvalin.tools.generic.iface;

public interface AttributeHolder {

	public void setAttribute(String name, Object value) throws Exception;
	public Object getAttribute(String name) throws Exception;
}
