/*
 * Converts a string into a new one, in one- and two-argument forms.
 */
package com.pelvalin.tools.generic.iface;

public interface StringTransformer {

	public String transform(String param) throws Exception;
	public String transform(String what, String param) throws Exception;
}
