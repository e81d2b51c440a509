/*
 * Stand-in for the argument source of the wbeans web framework, which no registry serves.
 * It holds only what WBeanContextSQVR calls, over a map of argument names to String[] values,
 * as a servlet request's parameter map gives them.
 */
package org.zweistein.wbeans;

import java.util.Map;

public class ArgumentSource {

    protected Map arguments;

    public ArgumentSource(Map arguments) {
        this.arguments = arguments;
    }

    /**
     * true when the argument has a value at that index.
     */
    public boolean hasArgument(String name, int index) {
        String[] values = (String[]) arguments.get(name);
        return values != null && index >= 0 && index < values.length;
    }

    /**
     * The first value of the argument, or null.
     */
    public String getString(String name) {
        return hasArgument(name, 0) ? ((String[]) arguments.get(name))[0] : null;
    }
}
