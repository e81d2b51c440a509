/*
 * Holds an XPath expression with a key attribute name and an optional alternate key attribute
 * name, returning each unchanged from its getter.
 */
package com.pelvalin.tools.xml;

public class XtendedXPathKey {
    protected String keyAttrName;
    protected String altKeyAttrName;
    protected String xpath;

    public XtendedXPathKey(final String keyAttrName, final String xpath) {
        this.keyAttrName = keyAttrName;
        // The two-argument constructor leaves the alternate name null.
        altKeyAttrName = null;
        this.xpath = xpath;
    }

    public XtendedXPathKey(final String keyAttrName, final String altKeyAttrName, final String xpath) {
        this.keyAttrName = keyAttrName;
        this.altKeyAttrName = altKeyAttrName;
        this.xpath = xpath;
    }

    public String getKeyAttrName() {
        return keyAttrName;
    }

    /**
     * Returns null when the two-argument constructor was used.
     */
    public String getAltKeyAttrName() {
        return altKeyAttrName;
    }

    public String getXPath() {
        return xpath;
    }
}
