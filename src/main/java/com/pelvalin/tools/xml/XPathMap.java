package com.pelvalin.tools.xml;

import com.pelvalin.tools.log.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Node;

/**
 * Read-only Map view over a dom4j Branch whose keys are XPath expressions, evaluated after
 * pathPrefix. Lookups that match nothing fall back along the parent chain. Mutators throw
 * UnsupportedOperationException, except putAll, which does nothing.
 */
public class XPathMap implements Map
{
    static Logger log = Logger.getLogger(XPathMap.class);

    /**
     * Walks key[1], key[2], ... and stops at the first position whose lookup returns null.
     */
    public static class XPathIterator implements Iterator
    {
        protected XPathMap owner;

        protected Object key;

        protected Object futureKey;

        protected Object currentKey;

        protected String keyAttrName;

        protected boolean existenceTest;

        protected int i;

        protected Object item;

        public XPathIterator(XPathMap owner, Object key)
        {
            if (log.isDebugEnabled())
                log.debug("XPathIterator with key '" + key + "' created...");

            this.owner = owner;
            this.key = key;
            this.keyAttrName = null;
            futureKey = null;
            currentKey = null;
            existenceTest = false;
            i = 0;
            item = null;
        }

        public boolean hasNext()
        {
            // Guarded so repeated hasNext calls look up each position only once; next clears the
            // flag to move on.
            if (!existenceTest)
            { // to test the element directly after the current one
                futureKey = nextKey();
                item = owner.get(futureKey);
                existenceTest = true;
            }

            if (log.isDebugEnabled())
                log.debug("Tested key '" + futureKey + "' with result: "
                        + (item != null));

            if (item != null)
                return true;
            else
                return false;
        }

        public Object next()
        {
            if (!hasNext())
                throw new NoSuchElementException();
            else
            {
                currentKey = futureKey; // remember the current key so the
                                        // remove()
                                        // operation can be performed
                existenceTest = false; // test the next element the next time
                                       // hasNext is called
                return item;
            }
        }

        /**
         * Delegates to XPathMap.remove, which always throws UnsupportedOperationException.
         */
        public void remove()
        {
            if (currentKey != null)
                owner.remove(currentKey);
            else
                throw new IllegalStateException();
        }

        /**
         * XPath positions are 1-based; key "item" gives "item[1]", then "item[2]".
         */
        protected Object nextKey()
        {
            i++;
            return new StringBuffer().append(key).append("[").append(i)
                    .append("]").toString();
        }
    }

    public static class XtendedXPathIterator extends XPathIterator
    {
        protected String keyAttrName;

        public XtendedXPathIterator(XPathMap owner, String keyAttrName,
                Object key)
        {
            super(owner, key);
            this.keyAttrName = keyAttrName;
        }

        /**
         * Each positional key is wrapped so get resolves it through getKey into an attribute-keyed
         * path.
         */
        protected Object nextKey()
        {
            return new XtendedXPathKey(keyAttrName, super.nextKey().toString());
        }
    }

    protected Branch branch;

    protected XPathMap parent = null;

    protected String pathPrefix = "";

    public XPathMap(Branch branch, XPathMap parent)
    {
        this.branch = branch;
        this.parent = parent;
    }

    /**
     * Shares the branch and appends subPath to the prefix directly, so subPath must carry its own
     * separator: "/root" plus "/item" gives "/root/item". The parent is wrapped with the same
     * subPath so fallback descends along the same path.
     */
    public XPathMap(XPathMap superMap, Object subPath)
    {
        this.branch = superMap.getWrappedBranch();
        this.parent = superMap.getParent();
        if (this.parent != null)
            this.parent = new XPathMap(this.parent, subPath);

        pathPrefix = new StringBuffer(String.valueOf(superMap.getPathPrefix()))
                .append(subPath).toString();
    }

    /**
     * Counts direct nodes of this branch plus the parent's, not distinct keys.
     */
    public int size()
    {
        if (parent != null)
            return branch.nodeCount() + parent.size();
        else
            return branch.nodeCount();
    }

    public boolean isEmpty()
    {
        if (parent != null)
            if (!branch.hasContent() && parent.isEmpty())
                return true;
            else
                return false;
        else
            return !branch.hasContent();
    }

    /**
     * Tests the branch node itself against the expression, without pathPrefix. Non-String keys
     * throw ClassCastException.
     */
    public boolean containsKey(Object key)
    {
        if (parent != null)
            if (!branch.matches((String) key) && !parent.containsKey(key))
                return false;
            else
                return true;
        else
            return branch.matches((String) key);
    }

    public boolean containsValue(Object value) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public Object get(Object key)
    {
        if (log.isDebugEnabled())
            log.debug("XPathMap get called with key='" + key + "'");

        if (key instanceof XtendedXPathKey)
        {
            // A null result means no key attribute was found, so there is nothing to look up.
            key = getKey((XtendedXPathKey) key);
            if (key == null)
                return null;
        }

        if (key instanceof String)
        {
            if (log.isDebugEnabled())
                log.debug("Searching for XPath expression '" + pathPrefix
                        + key + "'");

            // No match falls back to the parent; only the top of the chain returns null.
            List nodes = branch.selectNodes(pathPrefix + key);
            if (nodes.size() == 0)
            {
                if (parent == null)
                {
                    if (log.isDebugEnabled())
                        log.debug("No parent to forward request to...");
                    return null;
                }
                else
                {
                    return parent.get(key);
                }
            }
            else if (((String) key).endsWith("/text()"))
            {
                // Concatenates the text of every matched node; matches "ab" and "c" give "abc".
                String text = "";
                for (Iterator nodei = nodes.iterator(); nodei.hasNext();)
                {
                    text += ((Node) nodei.next()).getText();
                }

                if (log.isDebugEnabled())
                    log.debug("Returning:" + text);

                return text;
            }
            else
            {
                // Only the first match counts. An attribute yields its string; an element yields a
                // sub-map over the same branch with the key appended to the prefix, not a map
                // rooted at the matched node.
                Node aNode = (Node) nodes.get(0);
                if (aNode instanceof Attribute)
                {
                    if (log.isDebugEnabled())
                        log.debug("Returning attribute:" + aNode.getText());

                    return aNode.getText();
                }
                else
                {
                    XPathMap subMap = new XPathMap(this, key);

                    if (log.isDebugEnabled())
                        log.debug("Returning:" + subMap + " parent = "
                                + parent);

                    return subMap;
                }
            }
        }
        else
        {
            // Any other key type, including null, yields null.
            log.warn("XPathMap expected a XPath expression...");
            return null;
        }
    }

    public Object put(Object key, Object value) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public Object remove(Object key) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public void putAll(Map t) throws UnsupportedOperationException
    {
    }

    public void clear() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public Set keySet() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public Collection values()
    {
        // in fact, the xpath adapter doesn't know which nodes are attributes and
        // which ones are elements, thus the only chance to fullfill the
        // interface
        // is to return this branch's content collection. This will include
        // attributes, but as these represent simple strings, this shouldn't be
        // a problem.
        return branch.content();
    }

    public Set entrySet() throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    public boolean equals(Object o)
    {
        // Compares branch and parent only; pathPrefix does not take part.
        if (o instanceof XPathMap)
        {
            XPathMap xmap2 = (XPathMap) o;
            if (parent != null)
                if (branch.equals(xmap2.getWrappedBranch())
                        && parent.equals(xmap2.getParent()))
                    return true;
                else
                    return false;
            else
                return branch.equals(xmap2.getWrappedBranch());
        }
        else
            return false;
    }

    public int hashCode()
    {
        return branch.hashCode();
    }

    public XPathMap getParent()
    {
        return parent;
    }

    public Iterator xpathIterator(Object key)
    {
        return new XPathIterator(this, key);
    }

    public Iterator xpathIterator(String keyAttrName, Object key)
    {
        return new XtendedXPathIterator(this, keyAttrName, key);
    }

    /**
     * This method takes an instance of <code>XtendedXPathKey</code> and
     * returns an XPath statement that leads to an object identified by the key,
     * i.e. an object <i>A</i> that contains an XML attribute of specified name
     * with the same value as its child element originally named by the key's
     * "keyAttrName" parameter.
     * 
     * <p>
     * This method searches also for an alternative key name (its xpath tail is
     * the same as the first-searched key's tail, only the name of the key
     * itself is substituted).
     * </p>
     * <p>
     * The location is performed in two steps. The first step recursively
     * searches for a match in the object's parents. If there is an ancestor
     * with the specified "key-identifier association", the search is forwarded
     * to it and returned directly back.
     * </p>
     * <p>
     * The second step happens if there is no ancestor that could deliver the
     * answer. In this case the search is performed on the first level of
     * hierarchical organization, regarding to the key given. The key must be in
     * the level of object's simple children and the key has to be in the form
     * specified above (see <i>A</i>).
     * </p>
     * 
     * @param extKey The "extended" xpath key containing various types of
     *            keys.
     * 
     * @return The key representing the extended key or <code>null</code>.
     */
    public String getKey(XtendedXPathKey extKey)
    {
        String key = null;

        // first step
        if (parent != null)
            key = parent.getKey(extKey);

        // second step
        if (key == null)
        {
            String xpath = extKey.getXPath();
            String kan = extKey.getKeyAttrName();
            key = (String) get(xpath + "/@" + kan);

            if (key == null)
            {
                kan = extKey.getAltKeyAttrName();
                if (kan != null)
                    key = (String) get(xpath + "/@" + kan);
            }

            if (key != null)
            { // there was a match
                // is the xpath already keyed, i.e. /xxxx[...] ?
                int pos1 = xpath.lastIndexOf("[");

                // Strips only a predicate after the last slash: "items/item[2]" becomes
                // "items/item", while "a[1]/b" is kept.
                if (pos1 > -1 && pos1 > xpath.lastIndexOf("/"))
                    xpath = xpath.substring(0, pos1);

                // here the xpath shouldn't be keyed with @kan; a value holding an apostrophe is
                // quoted with double quotes
                String quote = key.indexOf('\'') > -1 ? "\"" : "'";
                key = xpath + "[@" + kan + "=" + quote + key + quote + "]";
            }
        }

        return key;
    }

    public String getPathPrefix()
    {
        return pathPrefix;
    }

    protected Branch getWrappedBranch()
    {
        return branch;
    }

    public String toString()
    {
        return "XPathMap (branch:" + branch.toString() + ", parent:" + parent
                + ")";
    }

    /**
     * Recurses level steps deep and adds one space to shift per step. Child maps get no parent,
     * and level 0 prints the plain toString.
     */
    public String toString(String shift, int level)
    {
        String list = "";

        if (level > 0)
            for (int i = 0; i < branch.nodeCount(); i++)
            {
                Node node = branch.node(i);
                if (node instanceof Branch)
                {
                    XPathMap childMap = new XPathMap((Branch) node, null);
                    list += childMap.toString(shift + " ", level - 1);
                }
                else
                {
                    list += shift + node.toString();
                }
            }
        else
            list = toString();

        return list + "\n";
    }
}
