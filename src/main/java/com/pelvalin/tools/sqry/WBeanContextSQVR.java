/*
 * Reads one named argument from an ArgumentSource supplied through updateContext, keeps it as a
 * string, and converts it on demand to dates, numbers, booleans or SQryValue objects. Each
 * updateContext call stores the previous string in oldValueString and the new one in
 * currentValueString, and sets the wasSet and wasRead flags. wasChanged compares the previous and
 * new strings, and getSQryValue uses that result to decide whether a remembered value can be
 * reused. A failure while reading the argument is stored in wasIDE2 and rethrown by getString and
 * every typed getter until the next real update. setOwner prefixes the names with the owner's id,
 * so setArgumentName must be called before it to affect the argument that is looked up.
 */
package com.pelvalin.tools.sqry;

import com.pelvalin.tools.generic.iface.StringTransformer;
import com.pelvalin.tools.log.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.zweistein.wbeans.ArgumentSource;

public class WBeanContextSQVR extends SQryElement implements SQryValueReader
{
    /**
     * Debug and info output below is built only when that level is enabled.
     */
    private static Logger log = Logger.getLogger(WBeanContextSQVR.class);

    protected String name;

    protected String fqName;

    protected String argName;

    protected String fqArgName;

    protected ArgumentSource as;

    protected SQryObserver owner;

    protected Class valueType;

    protected SQrySpecValueCreator sqsvc;

    /**
     * Compared by reference in updateContext, so only the identical uid object counts as already
     * processed.
     */
    protected Object lastUid;

    protected boolean wasSet;

    /**
     * Starts true so a reader that never received an update does not report an unread value.
     */
    protected boolean wasRead;

    /**
     * Last failure from getSQryValue; it is rethrown while a remembered value is reused for an
     * unchanged string.
     */
    protected InvalidDataException wasIDE;

    /**
     * Failure from reading or transforming the argument during the latest update; getString
     * rethrows it.
     */
    protected InvalidDataException wasIDE2;

    protected boolean remember;

    /**
     * Cleared only when initValueString is applied, so the initial value can still be used on a
     * later update if every earlier one found the argument.
     */
    protected boolean firstUpdate;

    protected SQryValue rememberedValue;

    protected String initValueString;

    protected String currentValueString;

    protected String oldValueString;

    /**
     * The empty string marks "no value"; isNullString also treats null as no value.
     */
    protected String nullValueString = "";

    protected StringTransformer strTransformer = null;

    /**
     * Parses day.month.year with no zero padding required, and SimpleDateFormat is lenient by
     * default, so out-of-range days roll over.
     */
    protected DateFormat dateFormat = new SimpleDateFormat("d.M.yyyy");

    /**
     * Maps an exact argument string to a ready-made value that getSQryValue returns instead of
     * building one; created lazily by addObserverDesignator.
     */
    protected Map observerDesignators;

    public WBeanContextSQVR(String name)
    {
        if (log.isDebugEnabled())
            log.debug("Created new WBeanContextSQVR named '" + name + "'.");

        this.name = name;
        fqName = name;
        // Both argument names start equal to the reader name until setArgumentName or setOwner
        // changes them.
        argName = name;
        fqArgName = name;
        lastUid = null;
        wasSet = false;
        wasRead = true;
        wasIDE = null;
        wasIDE2 = null;
        sqsvc = null;
        remember = false;
        rememberedValue = null;
        oldValueString = nullValueString;
        currentValueString = nullValueString;
        initValueString = null;
        strTransformer = null;
        observerDesignators = null;
        firstUpdate = true;
    }

    public WBeanContextSQVR(String name, String initValueString)
    {
        this(name);
        this.initValueString = initValueString;
    }

    public WBeanContextSQVR(String name, Class valueType, boolean remember)
    {
        this(name);
        this.valueType = valueType;
        this.remember = remember;
    }

    public WBeanContextSQVR(String name, SQrySpecValueCreator sqsvc,
            boolean remember)
    {
        this(name);
        this.sqsvc = sqsvc;
        this.remember = remember;
    }

    public WBeanContextSQVR(String name, Class valueType, boolean remember,
            String initValueString)
    {
        this(name, valueType, remember);
        this.initValueString = initValueString;
    }

    public WBeanContextSQVR(String name, SQrySpecValueCreator sqsvc,
            boolean remember, String initValueString)
    {
        this(name, sqsvc, remember);
        this.initValueString = initValueString;
    }

    /*
     * set the argument name for bean context
     */
    public void setArgumentName(String argName)
    {
        // Only argName changes here; fqArgName is rebuilt from it by setOwner, so a call made
        // after setOwner has no effect on the lookup.
        this.argName = argName;
    }

    public void addObserverDesignator(String key, SQryObserver.ObserverDesignator os)
    {
        if (observerDesignators == null)
        {
            observerDesignators = new HashMap();
        }

        observerDesignators.put(key, os);
    }

    public void updateContext(Object uid, Object ctx)
    {
        // A repeated uid returns early without touching the old or current strings, so wasChanged
        // still reports the result of the previous real update.
        if (lastUid == uid)
        {
            if (log.isDebugEnabled())
                log.debug("Already updated - no update needed...");

            return;
        }

        // Clears the stored read failure so that only this update's outcome can block getString.
        wasIDE2 = null;

        lastUid = uid;

        as = (ArgumentSource) ctx;

        // remember the old value
        wasSet = true;
        wasRead = false;
        // With remember set and an old value of "abc", an update without the argument keeps "abc"
        // and wasSet stays true; without remember it drops to the empty string and wasSet becomes
        // false.
        oldValueString = currentValueString;

        // reset the current value unless it is to be remembered
        if (!remember || isNullString(oldValueString))
        {
            wasSet = false;
            currentValueString = nullValueString;
        }
        // update current value
        if (internalHasArg())
        {
            // if hasArg is exception-free method, and if the argument is
            // not set, there will be no possible exception until the next value
            // update,
            // so the exception has to be stored so it can be thrown in
            // getSQryValue
            // method
            try
            {
                currentValueString = internalGetString();
            }
            catch (InvalidDataException ide)
            {
                // currentValueString keeps the reset or remembered value here, and wasSet is then
                // derived from that value.
                wasIDE2 = ide;
            }

            // An argument present but equal to the null string counts as not set.
            if (nullValueString.equals(currentValueString))
                wasSet = false;
            else
                wasSet = true;
        }
        else
        { // in case that no value is retrieved from the bean context, we can
          // initialize
          // it with the defualt value if and only if we haven't already done so
            if (firstUpdate && initValueString != null)
            { // reinitialize
                currentValueString = initValueString;
                wasSet = true;
                firstUpdate = false;
            }
        }

        if (log.isDebugEnabled())
            log.debug(fqName + ": Current value string set to '"
                    + currentValueString + "'.");
    }

    public void setOwner(SQryObserver owner)
    {
        this.owner = owner;
        // fqName and fqArgName become the owner id, the owner's delimiter and the plain name.
        fqName = owner.getId() + owner.getNameDelimiter() + name;
        fqArgName = owner.getId() + owner.getNameDelimiter() + argName;

        if (log.isInfoEnabled())
            log.info("Reader observes fully qualified name '" + fqName
                    + "' for argument '" + fqArgName + "'.");
    }

    public void setStringTransformer(StringTransformer st)
    {
        strTransformer = st;
    }

    public boolean wasSet()
    {
        if (log.isDebugEnabled())
        {
            log.debug(fqName + ".wasSet=" + wasSet);
        }
        return wasSet;
    }

    public boolean wasRead()
    {
        return wasRead;
    }

    public boolean wasChanged()
    {
        boolean chtRes = false;

        // With old "" and new "x" the result is true; with old "x" and new "" the result is true;
        // with both "" it is false.
        if (isNullString(oldValueString))
        { // in this case, the changed state is true only iff the new value is
          // not
          // null / empty
            chtRes = !isNullString(currentValueString);
        }
        else
            chtRes = !oldValueString.equals(currentValueString);

        if (log.isDebugEnabled())
            log.debug(fqName + ".wasChanged=" + chtRes + "(original: '"
                    + oldValueString + "' / current: '" + currentValueString
                    + "'");

        return chtRes;
    }

    public String getName()
    {
        return name;
    }

    public String getFullyQualifiedName()
    {
        return fqName;
    }

    public SQryValue getSQryValue() throws InvalidDataException
    {
        if (log.isDebugEnabled())
            log.debug(fqName + ": getting sqry value...");

        try
        {
            // Assure that call to getString() was attempted at least once. This
            // call doesn't need to reveal problems with the data, but it is
            // extremely desirable in the case that such problems should be
            // revealed.
            getString();

            SQryValue value = null;

            try
            {
                // Reuse requires both remember and an unchanged string; a failure recorded for
                // that string is thrown again instead of the old value being returned.
                if (remember && rememberedValue != null && !wasChanged())
                {
                    if (wasIDE != null)
                        throw wasIDE;

                    value = rememberedValue;
                }
                else
                {
                    // When wasSet is false the result is null, and with remember on that null
                    // replaces the remembered value.
                    if (wasSet)
                    {
                        // Order of sources: a registered designator for the exact string, then the
                        // spec creator, then a new instance of valueType initialised from this
                        // reader.
                        value = look4ObsDsgnt(getString());
                        if (value == null)
                        {
                            if (sqsvc != null)
                            { // create value using sqrspecvaluecreator
                                value = sqsvc.createFromString(getString());
                            }
                            else
                            { // create value using default constructor
                                value = (SQryValue) valueType.newInstance();
                                value.initBy(this);
                            }
                        }
                    }
                }

                // Only reached on success; a failed creation leaves the previous rememberedValue
                // in place.
                if (remember)
                    rememberedValue = value;

                wasIDE = null;

                return value;
            }
            catch (IllegalAccessException iae)
            {
                // Reflection failures are not stored in wasIDE and surface as unchecked
                // exceptions.
                throw new RuntimeException(
                        "Unable to instantiate SQryValue class (illegal access): "
                                + valueType);
            }
            catch (InstantiationException ie)
            {
                throw new RuntimeException(
                        "Unable to instantiate SQryValue class: " + valueType);
            }
        }
        catch (InvalidDataException ide)
        {
            wasIDE = ide;
            throw ide;
        }
    }

    public String getString() throws InvalidDataException
    {
        // A stored failure is thrown before wasRead is set, so a failed read does not mark the
        // value as read.
        if (wasIDE2 != null)
            throw wasIDE2;

        wasRead = true;
        return currentValueString;
    }

    public Date getDate() throws InvalidDataException
    {
        String cvStr = getString();
        if (!isNullString(cvStr))
        {
            try
            {
                // DateFormat.parse parses from the start of the string and can ignore trailing
                // text after a valid date.
                return dateFormat.parse(cvStr);
            }
            catch (ParseException pe)
            {
                throw new InvalidDataException(pe);
            }
        }
        else
            return null;
    }

    /**
     * Integer.decode also accepts "0x1F" (31) and a leading zero as octal ("010" is 8). An empty
     * value yields null; bad text becomes InvalidDataException.
     */
    public Integer getInteger() throws InvalidDataException
    {
        String cvStr = getString();
        if (!isNullString(cvStr))
        {
            try
            {
                return Integer.decode(cvStr);
            }
            catch (NumberFormatException nfe)
            {
                throw new InvalidDataException(nfe);
            }
        }
        else
            return null;
    }

    public boolean getBoolean() throws InvalidDataException
    {
        String cvStr = getString();
        // Only "true" in any letter case gives true; empty, null or any other text gives false
        // without an exception.
        return Boolean.valueOf(cvStr).booleanValue();
    }

    /**
     * Unlike getInteger, an empty value throws InvalidDataException here.
     */
    public int getInt() throws InvalidDataException
    {
        String cvStr = getString();
        try
        {
            return Integer.parseInt(cvStr);
        }
        catch (NumberFormatException nfe)
        {
            throw new InvalidDataException(nfe);
        }
    }

    public long getLong() throws InvalidDataException
    {
        String cvStr = getString();
        try
        {
            // Long.parseLong accepts only decimal digits with an optional sign, so "" and null
            // both become InvalidDataException.
            return Long.parseLong(cvStr);
        }
        catch (NumberFormatException nfe)
        {
            throw new InvalidDataException(nfe);
        }
    }

    protected boolean isNullString(String str)
    {
        if (str == null)
            return true;
        else if (nullValueString == null)
        {
            if (str == null)
                return true;
            else
                return false;
        }
        else
            return nullValueString.equals(str);
    }

    protected boolean internalHasArg()
    {
        // Requires as to have been set by updateContext.
        return as.hasArgument(fqArgName, 0);
    }

    protected String internalGetString() throws InvalidDataException
    {
        String str = as.getString(fqArgName);
        if (strTransformer != null)
        {
            try
            {
                str = strTransformer.transform(str);
            }
            catch (Exception e)
            {
                // Any exception from the transformer, checked or not, is turned into
                // InvalidDataException.
                throw new InvalidDataException(e);
            }
        }

        return str;
    }

    protected SQryValue look4ObsDsgnt(String str)
    {
        // Returns null when no designators are registered or none matches, letting getSQryValue
        // fall back to building a value.
        if (observerDesignators != null)
            return (SQryValue) observerDesignators.get(str);
        return null;

    }
}
