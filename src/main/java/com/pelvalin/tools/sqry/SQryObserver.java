package com.pelvalin.tools.sqry;

import com.pelvalin.tools.log.Logger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/** Holds the configuration of data readers (<tt>SQryValueReader</tt>'s) and uses
 * it to build the condition, order, grouping and required data elements that are
 * passed to the <tt>SQryExecutor</tt> engine, together with the paging state.
 * Readers are bound to a context which can be changed by <tt>updateContext</tt>;
 * the built elements are then regenerated from the readers' current values.
 */
public class SQryObserver {

    private static Logger log = Logger.getLogger(SQryObserver.class);

    /** Designates page scrolling "up" (forward). Used as page scrolling variable's value.
     */
    public static final String PS_UP = "up";
    
    /** Designates page scrolling "down" (backward). Used as page scrolling variable's value.
     */
    public static final String PS_DOWN = "down";
    
    /** Designates page scrolling "home" (first page). Used as page scrolling variable's value.
     */
    public static final String PS_HOME = "home";
    
    /** Designates page scrolling "end" (last page). Used as page scrolling variable's value.
     */
    public static final String PS_END = "end";
     
    /** Allow no required data when building the query.
     * @see addRequiredDataItem
     */
    public static final int ACT_NEVER = 0;
    
    /** Enforce required data in every statement executed.
     * @see addRequiredDataItem
     */
    public static final int ACT_ALWAYS = 1;

    /** Enforce required data in a statement executed only if corresponding SQryValueReader was set.
     * @see addRequiredDataItem
     */
    public static final int ACT_WASSET = 2;

    /** Enforce required data in a statement executed only if corresponding SQryValueReader was in grouping.
     * @see addRequiredDataItem
     */
    public static final int ACT_GROUPED = 3;

    /** Designates ordering "ascending". Used as ordering variable's value.
     */
    public static final String ORD_ASC = "asc";

    /** Designates absent ordering. Used as ordering variable's value.
     */
    public static final String ORD_IGNORE = "";

    /** Designates ordering "descending". Used as ordering variable's value.
     */
    public static final String ORD_DESC = "desc";

    /** Prefix of the identifiers of designators defined by this class.
     */
    public static final String observerPrefix = "com.pelvalin.tools.sqry.SQryObserver.";
    
    /**
     * Reader values of this type never reach the completed condition; replaceSQryValueReaders
     * turns them into NOTHING.
     */
    public static class ObserverDesignator extends SQrySpecialValue {
        protected ObserverDesignator(String id) {
            super(id);
        }
    }

    /** A designator used to designate fields for grouping 
     * (see <tt>GroupingItem</tt> and <tt>addGroupingItem</tt>).
     * @see GroupingItem
     * @see addGroupingItem
     */
    public static final ObserverDesignator DSGNT_GROUPBY = new ObserverDesignator(observerPrefix + "DSGNT_GROUPBY");
    
    /** Specifies to order elements in a unified manner (the way they were inserted).
     */
    public static final int OST_ROTATING = 0;
    
    /** Specifies to order elements one after another and stop on the first
     * ordering that was set.
     */
    public static final int OT_SEPARATE = 0;
    
    /** Observer's unique identification.
     */
    protected String soId;
    
    /** Delimiter of variable names.
     */
    protected String nameDelimiter = "_";

    /** A flag for omitting data with invalid format from search in WHERE directive
     * and grouping.
     */
    protected boolean ignoreInvalidData = true;

    /** SQryValueReader for page size configuration variable.
     */
    protected SQryValueReader pageSizeSQVR;
    
    /** SQryValueReader for page number configuration variable.
     */
    protected SQryValueReader pageNrSQVR;
    
    /** SQryValueReader for page scrolling configuration variable (field's value
     * can equal one of the PS_XX constants).
     * @see pageNrSQVR
     */
    protected SQryValueReader pageScrollerSQVR;
    
    /** Specifies a way of reading order conditions.
     * @see OT_SEPARATE
     */
    protected int orderType = OT_SEPARATE;

    /** The required data element built from the added <tt>RequiredDataItem</tt>'s.
     * Null if no data are required.
     */
    protected SQryElement requiredData;

    /** The base condition element, possibly containing <tt>SQryValueReader</tt>'s.
     */
    protected SQryElement condition;
    
    /** A map of all SQryValueReaders adopted by this observer, keyed by their
     * fully qualified names.
     */
    protected Map readerMap;
    
    /** A map of <tt>RequiredDataItem</tt>'s specifying rules for required data.
     */
    protected Map rdItemMap;

    /** A map of <tt>OrderItem</tt>'s specifying rules and structure for ordering.
     */
    protected Map orderItemMap;

    /** A map of <tt>GroupingItem</tt>'s specifying rules and grouping elements.
     */
    protected Map groupingItemMap;

    /** Page size (elements on one page returned by SQryExecutor).
     */
    protected long pageSize = 10;
    
    /** Index of a page to be read (may be equal to lastPage).
     */
    protected long pageNr = 1;
    
    /** A size of a whole set.
     * @see setSetSize
     */
    protected long setSize = 0;
    
    /** An index (number) of last possible page in a sequence (max. possible pageNr).
     * Calculated from the set size and the page size.
     */
    protected long lastPage = 0;

    /** An <tt>SQryElement</tt> completed with order statement, specified by
     * ordering rules and configuration variables.
     * If null, no order is specified.
     */
    protected SQryElement order = null;

    /** An <tt>SQryElement</tt> completed with grouping statement for <tt>GROUP BY</tt> statement,
     * specified by grouping rules and configuration variables. If null, no group by is specified.
     */
    protected SQryElement grouping = null;

    /** A flag of changed <tt>SQryValueReader</tt>'s values or values of their
     * contexts. Starts in true so the startup state is considered to be changed.
     */
    protected boolean condValuesChanged;
    
    /** A completed condition tree with <tt>SQryValueReader</tt>'s replaced with
     * their values. Null until it is generated after a context update.
     */
    protected SQryElement completedCondition;

    /** Flag for true when grouping was already resolved.
     */
    protected boolean groupingResolved;
    
    /** Methods of this class represents one item of a required data configuration.
     */
    public static class RequiredDataItem {
        private SQryElement rde;
        private SQryValueReader sqvr;
        private int acceptType;
        /** 
         * @param rde Required data element reflecting <var>sqvr</var> when added
         * to other required data elements.
         * @param sqvr Corresponding SQryValueReader (usually configuration variable's), which
         * may have influence on sending the <var>rde</var> to db, depending on <var>acceptType</var>.
         * @param acceptType Mode of sending data to db, one of the ACT_XXX modes.
         * @see SQryObserver.ACT_NEVER
         * @see SQryObserver.ACT_ALWAYS
         * @see SQryObserver.ACT_WASSET
         * @see SQryObserver.ACT_GROUPED
         */
        public RequiredDataItem(SQryElement rde, SQryValueReader sqvr, int acceptType) {
            this.rde = rde;
            this.sqvr = sqvr;
            this.acceptType = acceptType;
        }

        /** Creates the item with a mode set to ACT_WASSET.
         * @param rde Required data element reflecting <var>sqvr</var> when added
         * to other required data elements.
         * @param sqvr Corresponding SQryValueReader (usually configuration variable's), which
         * decides whether the <var>rde</var> is sent to db.
         * @see SQryObserver.ACT_WASSET
         */
        public RequiredDataItem(SQryElement rde, SQryValueReader sqvr) {
            // The ACT_WASSET default needs a non-null reader, since getRequiredData asks it
            // whether it was set.
            this(rde, sqvr, ACT_WASSET);
        }
        
        /** Creates the item with a mode set to ACT_WASSET.
         * @param rde Required data element's full name reflecting <var>sqvr</var> when added
         * to other required data elements.
         * @param sqvr Corresponding SQryValueReader (usually configuration variable's), which
         * decides whether the <var>rde</var> is sent to db.
         * @see SQryObserver.ACT_WASSET
         */
        public RequiredDataItem(String rde, SQryValueReader sqvr) {
            this(new SQryName(rde), sqvr, ACT_WASSET);
        }

        /** Gets a required data element. 
         * @returns Required data element, later added to other required data elements
         * to form main required data element of the observing SQryObserver.
         */
        public SQryElement getRequiredDataElement() {
            return rde;
        }
        
        /** Gets a required data corresponding SQryValueReader. 
         * @returns A <tt>SQryValueReader</tt> of the required data element, usually 
         * a configuration variable.
         */
        public SQryValueReader getSQVR() {
            return sqvr;
        }

        /** Returns a mode of sending data to db.
         * @returns Mode of sending data to db, one of the ACT_XXX modes.
         * @see SQryObserver.ACT_NEVER
         * @see SQryObserver.ACT_ALWAYS
         * @see SQryObserver.ACT_WASSET
         * @see SQryObserver.ACT_GROUPED
         */
        public int getAcceptType() {
            return acceptType;   
        }
    }
    
    /** Methods of this class represents one item of a grouping configuration.
     */
    public static class GroupingItem {
        private SQryElement by;
        private SQryValueReader sqvr;
        /** 
         * @param by Grouped element.
         * @param sqvr Reader that has influence on grouping (value of it
         * has to be <tt>SQryObserver.DSGNT_GROUPBY</tt>).
         * @see DSGNT_GROUPBY 
         */
        public GroupingItem(SQryElement by, SQryValueReader sqvr) {
            this.by = by;
            this.sqvr = sqvr;
        }
      
        /** Constructs an item with SQryName as <var>by</var>.
         * @param by Grouped field's full name.
         * @param sqvr Reader that has influence on grouping (value of it 
         * has to be <tt>SQryObserver.DSGNT_GROUPBY</tt>)
         * @see DSGNT_GROUPBY 
         */
        public GroupingItem(String by, SQryValueReader sqvr) {
            this(new SQryName(by), sqvr);
        }
        
        /** Gets a grouped element. 
         * @returns Grouped element whose value is a base for grouping.
         */
        public SQryElement getBy() {
            return by;
        }
        
        /** Gets a grouping corresponding SQryValueReader. 
         * @returns A <tt>SQryValueReader</tt> of the grouping element, usually 
         * a configuration variable. This variable has 
         * influence on grouping (value of it has to be DSGNT_GROUPBY).
         * @see GroupingItem
         */
        public SQryValueReader getSQVR() {
            return sqvr;
        }
    }

    /** Methods of this class represents one item of an order configuration.
     */
    public static class OrderItem {
        private SQryElement by;
        private SQryValueReader sqvr;
        private String status;
        
        /** 
         * @param by Ordered element.
         * @param sqvr Corresponding SQryValueReader (usually configuration variable's), which 
         * must be one of SQryObserver.ORD_XXX constant when ordering by <var>by</var>.
         * @see readSeparateOrder
         */
        public OrderItem(SQryElement by, SQryValueReader sqvr) {
            this.by = by;
            this.sqvr = sqvr;
            // Starting at ORD_IGNORE makes the first getNext return ascending.
            this.status = SQryObserver.ORD_IGNORE;
        }
        
        /** Constructs an item with SQryName as <var>by</var>.
         * @param by Ordered field's full name.
         * @param sqvr Corresponding SQryValueReader, which has influence on 
         * given ordering and thus must have one of SQryObserver.ORD_XXX 
         * constant when ordering by <var>by</var>.
         * @see readSeparateOrder
         */
        public OrderItem(String by, SQryValueReader sqvr) {
            this(new SQryName(by), sqvr);
        }
        
        /** Gets an ordered element. 
         * @returns Ordered element whose value is a base for ordering.
         */
        public SQryElement getBy() {
            return by;
        }
        
        /** Gets a corresponding SQryValueReader. 
         * @returns A <tt>SQryValueReader</tt> of the ordering element, usually 
         * a configuration variable. This variable has 
         * an influence on ordering (value of it has to be one of the ORD_XXX constants).
         */
        public SQryValueReader getSQVR() {
            return sqvr;
        }

        /** Sets an item's status.
         * @param status Ordering status, field usually getting its value after
         * it was read from SQryObserver.
         */
        public void setStatus(String status) {
            this.status = status;
        }
        
        /** Returns the next configuration variable value based on the current status.
         * @returns Ordering configuration variable's next value corresponding 
         * to the last ordering result ("asc"->"desc"->"asc" switching)
         */
        public String getNext() {
            // Cycles ignore -> asc -> desc -> asc; an unrecognized status resets to ignore.
            if (status.equals(SQryObserver.ORD_ASC))
                return SQryObserver.ORD_DESC;
            else if (status.equals(SQryObserver.ORD_DESC))
                return SQryObserver.ORD_ASC;
            else if (status.equals(SQryObserver.ORD_IGNORE))
                return SQryObserver.ORD_ASC;
            else // obscure case (using non-constant as status var's value)
                return SQryObserver.ORD_IGNORE;
        }

    }

    /** Creates SQryObserver with given id.
     * @param soId Unique identification of the observer.
     */
    public SQryObserver(String soId) {
        this.soId = soId;
        // Starts as changed, so a page number read before the first context update resets to page
        // 1.
        condValuesChanged = true;
        groupingResolved = false;
        // readerMap is created here because every setter adopts readers into it. The item maps are
        // created on first add and otherwise stay null, which the getters report as no data.
        readerMap = new Hashtable();
    }
    
    /**
     * Sets a SQryValueReader for page size configuration variable.
     * @param pageSizeSQVR SQryValueReader for page size configuration variable
     */
    public void setPageSizeSQVR(SQryValueReader pageSizeSQVR) {
        adoptSQryValueReader(pageSizeSQVR);
        this.pageSizeSQVR = pageSizeSQVR;
    }
    
    /**
     * Sets a SQryValueReader for page number configuration variable.
     * @param pageNrSQVR SQryValueReader for page number configuration variable
     */
    public void setPageNrSQVR(SQryValueReader pageNrSQVR) {
        adoptSQryValueReader(pageNrSQVR);
        this.pageNrSQVR = pageNrSQVR;
    }
    
    /**
     * Sets a SQryValueReader for page scrolling configuration variable.
     * @param pageScrollerSQVR SQryValueReader for page scrolling configuration variable
     */
    public void setPageScrollerSQVR(SQryValueReader pageScrollerSQVR) {
        adoptSQryValueReader(pageScrollerSQVR);
        this.pageScrollerSQVR = pageScrollerSQVR;
    }
    
    /** Adds data to be always present when sending a new statement to
     * db. To configure data more thoroughly use
     * <tt>addRequiredDataItem</tt> method, which requires a <tt>RequiredDataItem</tt>
     * object.
     * @param rdSQE Required data element
     * @see addRequiredDataItem
     * @see RequiredDataItem
     */
    public void addRequiredData(SQryElement rdSQE) {
        addRequiredDataItem(new RequiredDataItem(rdSQE, null, ACT_ALWAYS));
    }

    /** Adds data to be present when sending a statement to
     * db.
     * @param rdi RequiredDataItem to be added to required data element
     * @see RequiredDataItem
     */
    public void addRequiredDataItem(RequiredDataItem rdi) {
        if (rdItemMap == null) {
            rdItemMap = new Hashtable();
        }

        SQryValueReader sqvr = rdi.getSQVR();
        if (sqvr != null) {
            adoptSQryValueReader(sqvr);
            // One item per reader: adding another item with the same reader replaces the earlier
            // one. Items without a reader are keyed by element class and id, so two such elements
            // with equal class and id also replace each other. The "r." and "e." prefixes keep the
            // two key spaces apart.
            rdItemMap.put("r." + sqvr.getFullyQualifiedName(), rdi);
        }
        else
            rdItemMap.put("e." + rdi.getRequiredDataElement().getClass() + "." + 
                          rdi.getRequiredDataElement().getId(), rdi);
    }

    /** Adds grouping configuration data.
     * @param gri grouping element
     * @see GroupingItem
     */
    public void addGroupingItem (GroupingItem gri) {
        if (groupingItemMap == null) {
            groupingItemMap = new Hashtable();
        }
        adoptSQryValueReader(gri.getSQVR());
        // Keyed by the reader's name, so a second item with the same reader replaces the first.
        // The reader must not be null.
        groupingItemMap.put(gri.getSQVR().getFullyQualifiedName(), gri);
    }

    /** Adds ordering configuration data.
     * @param osi ordering element.
     * @see OrderItem
     */
    public void addOrderItem(OrderItem osi) {
        if (orderItemMap == null) {
            orderItemMap = new Hashtable();
        }
        adoptSQryValueReader(osi.getSQVR());
        // Keyed by the reader's name, so a second item with the same reader replaces the first.
        // The reader must not be null.
        orderItemMap.put(osi.getSQVR().getFullyQualifiedName(), osi);
    }
    
    /** Sets an element to serve as a base condition for all statements sent to 
     * the database or null if no base condition is needed.
     * @param condition base condition or null if no exists
     */
    public void setCondition(SQryElement condition) {
        // The cached completed condition is not cleared here, so the new condition takes effect
        // once updateContext clears the cache. Readers of a previously set condition stay in
        // readerMap.
        this.condition = condition;
        adoptSQryValueReaders(condition);
    }

    /** Updates the context of all readers of this observer and resets the
     * generated condition and grouping.
     * @param ctx New context of the readers.
     */
    public void updateContext(Object ctx) {
        // One token per call to this method, passed to every reader, so all readers receive the
        // same identity for this update.
        Object uid = new Object();
        // updating pageXXX readers
        if (pageSizeSQVR != null)
            pageSizeSQVR.updateContext(uid, ctx);
        if (pageNrSQVR != null)
            pageNrSQVR.updateContext(uid, ctx);
        if (pageScrollerSQVR != null)
            pageScrollerSQVR.updateContext(uid, ctx);
        // updating order item readers
        if (orderItemMap != null) {
            Iterator osqvri = orderItemMap.values().iterator();
            while(osqvri.hasNext())
                ((OrderItem)osqvri.next()).getSQVR().updateContext(uid, ctx);
        }
        // updating grouping item readers
        if (groupingItemMap != null) {
            Iterator gsqvri = groupingItemMap.values().iterator();
            while(gsqvri.hasNext())
                ((GroupingItem)gsqvri.next()).getSQVR().updateContext(uid, ctx);
        }
        // updating required data item readers (items without a reader have none)
        if (rdItemMap != null) {
            Iterator rdii = rdItemMap.values().iterator();
            while(rdii.hasNext()) {
                SQryValueReader rdsqvr = ((RequiredDataItem)rdii.next()).getSQVR();
                if (rdsqvr != null)
                    rdsqvr.updateContext(uid, ctx);
            }
        }
        // updating condition readers
        updateSQryValueReaderCtxs(condition, uid, ctx);
        // resetting the generated state
        condValuesChanged = false;
        // Clearing the cache makes the next getCondition or getPageNr rebuild the condition from
        // the readers' new values. Clearing groupingResolved does the same for getGrouping.
        completedCondition = null;
        groupingResolved = false;
        if(log.isDebugEnabled())
            log.debug("Context was updated to: "+ctx);
    }

    /** Sets page size of the observer. A page size read from the configuration
     * variable (if set) overrides it.
     * @see pageSize
     */
    public void setDefaultPageSize(int pageSize) {
        // Negative sizes are clamped to 0, which means no paging. lastPage is not recomputed here;
        // it changes on the next setSetSize or getPageSize.
        if (pageSize < 0) pageSize = 0;
        this.pageSize = pageSize;
    }

    /** Sets size of the whole set and recalculates the last page.
     */
    public void setSetSize(long setSize) {
        this.setSize = setSize;
        if(log.isDebugEnabled())
            log.debug("Set size = "+this.setSize);
        if (pageSize != 0)
            lastPage = (setSize + pageSize - 1) / pageSize;
        else
            lastPage = 1;
        if(log.isDebugEnabled())
            log.debug("Last page = "+this.lastPage);
    }
    
    /** Returns unique identification of this observer.
     * @return observer's name
     */
    public String getId() {
        return soId;
    }
    
    /** Returns the variable name delimiter.
     * @return variable name delimiter
     */
    public String getNameDelimiter() {
        return nameDelimiter;
    }
    
    /** Reads page size from configuration variable.
     * @return page size
     * @throws InvalidDataException if the data conversion failed
     */
    public long getPageSize() throws InvalidDataException {
        if (pageSizeSQVR != null)
            try {
                if (pageSizeSQVR.wasSet()) {
                    long newPageSize = pageSizeSQVR.getLong();
                    if (newPageSize < 0) newPageSize = 0;
                    // if pageSize was changed, recalculate pageNr
                    if (newPageSize != pageSize && pageNr != 1) {
                        long pageStart = getPageStart();
                        // Keeps the first element of the current page visible after a page size
                        // change. getPageStart still uses the old pageSize because the assignment
                        // comes only afterwards. For example, pageNr 3 with old size 10 starts at
                        // element 21. With new size 25 this gives (20 / 25) + 1 = page 1, and with
                        // new size 5 it gives page 5. With an empty set getPageStart is 0, and (-1
                        // / n) + 1 truncates to page 1.
                        pageNr = newPageSize != 0 ? ((pageStart - 1) / newPageSize) + 1 : 1;
                    }
                    // lastPage is recomputed here the same way as in setSetSize. A size of 0 turns
                    // paging off and yields a single page.
                    pageSize = newPageSize;
                    if (pageSize != 0)
                        lastPage = (setSize + pageSize - 1) / pageSize;
                    else
                        lastPage = 1;
                }
            } catch (InvalidDataException ide) {
                // With invalid data ignored, the previous pageSize stays in effect.
                if(!ignoreInvalidData)
                    throw ide;
            }
        return pageSize;
    }

    /** Get page number of set elements specified by current conditions and/or configuration variable.
     * @return page number
     * @throws InvalidDataException if the data conversion failed
     */
    public long getPageNr() throws InvalidDataException {
        if(log.isDebugEnabled())
            log.debug("getting pageNr...");
        // Must run before condValuesChanged is tested, because building the completed condition is
        // what records whether any condition reader changed since the last context update.
        generateCondition(); 
        if(condValuesChanged)
            pageNr = 1;
        else {
            try {
                if (pageNrSQVR != null && pageNrSQVR.wasSet())
                    // the explicitly given value is taken only if it was not read yet
                    if(pageNrSQVR.wasRead() == false)
                        pageNr = pageNrSQVR.getLong();
                // The scroll request is applied after the explicit page number, so it moves
                // relative to that number. If reading the page number throws, the scroll request
                // is skipped for this call.
                if (pageScrollerSQVR != null) {
                    if(log.isDebugEnabled())
                        log.debug("PageScroller configured...");
                    // A scroll request is applied only while the reader reports its value as not
                    // yet read.
                    if (pageScrollerSQVR.wasSet() && pageScrollerSQVR.wasRead() == false) {
                        String scrollReq = pageScrollerSQVR.getString();
                        if(log.isDebugEnabled())
                            log.debug("ScrollReq value = \'" + scrollReq + "\'");
                        // Up is bounded by lastPage and down by 1. An unrecognized request leaves
                        // pageNr unchanged. PS_END copies lastPage, which is 0 for an empty set.
                        if (PS_UP.equals(scrollReq)) {
                            if (pageNr < lastPage)
                                pageNr++;
                        } else if (PS_DOWN.equals(scrollReq)) {
                            if (pageNr > 1)
                                pageNr--;
                        } else if (PS_HOME.equals(scrollReq)) {
                            pageNr = 1;
                        } else if (PS_END.equals(scrollReq)) {
                            pageNr = lastPage;
                        }
                    }
                }
            } catch (InvalidDataException ide) {
                if(!ignoreInvalidData)
                    throw ide;
            }

        }
        return pageNr;
    }

    /** Get last possible page number of the set specified by the current conditions and/or configuration variable.
     * @return last possible page number
     */
    public long getLastPageNr() {
        return lastPage;
    }
    
    /** Returns page number following the current one or the last page if it doesn't exist.
     * @return next page number or the last page if it doesn't exist
     */
    public long getNextPageNr() {
        // With an empty set lastPage is 0, so this returns 0.
        return pageNr < lastPage ? pageNr + 1 : lastPage;
    }
    
    /** Returns page number preceding of the current one or the first page if it doesn't exist.
     * @return previous page number or the first page if it doesn't exist
     */
    public long getPreviousPageNr() {
        return pageNr > 1 ? pageNr - 1 : 1;
    }
    
    /** Returns true if the result set can be scrolled to the up direction.
     * In other words, returns true if next page exists.
     * @return true if the result set can be scrolled to the up direction
     */
    public boolean isPageScrollableUp() {
        if (pageNr < lastPage)
            return true;
        return false;
    }

    /** Returns true if the result set can be scrolled to the down direction.
     * In other words, returns true if previous page exists.
     * @return true if the result set can be scrolled to the down direction
     */
    public boolean isPageScrollableDown() {
        if (pageNr > 1)
            return true;
        return false;
    }

    /** Gets size of set of data that would be returned by SQryExecutor when not using paging.
     * @return set size
     */
    public long getSetSize() {
        return setSize;
    }
    
    /** Calculates starting element number of a page in a whole result set specified
     * by pageSize and pageNr.
     * @return the starting element number of a page in a whole result set
     */
    public long getPageStart() {
        // One-based: pageNr 3 with pageSize 10 starts at element 21. An empty set gives 0.
        return setSize > 0 ? ((pageNr - 1) * pageSize) + 1 : 0;
    }
    
    /** Calculates ending element number of a page in a whole result set specified
     * by pageSize and pageNr.
     * @return the ending element number of a page in a whole result set
     */
    public long getPageEnd() {
        // The last page ends at setSize: with 25 elements and size 10, page 2 ends at 20 and page
        // 3 at 25. With pageSize 0 there is one page spanning 1..setSize.
        return setSize > 0 ? (pageNr == lastPage ? setSize : (pageNr * pageSize)) : 0; 
    }
    
    /** Returns map of all readers assigned to this observer. This might be usefull for
     * any user configuration dialogs.
     * @return map of all readers assigned to this observer
     */
    public Map getReaderMap() {
        return readerMap;
    }
    
    /** Returns map of all <tt>OrderItems</tt>'s assigned to this observer. This might be usefull for
     * any user configuration dialogs also.
     * @return map of all order items assigned to this observer
     */
    public Map getOrderItemMap() {
        return orderItemMap;
    }

    /** Returns a required data element based on added <tt>RequiredDataItem</tt>'s
     * and their accept types. Use this method to get the required data
     * before passing it to the <tt>SQryExecutor</tt>.
     * @return required data element or null if no data are required
     * @throws InvalidDataException if generating required data element is imposible because
     * of problems with gathering data from <tt>SQryValueReaders</tt>
     * @see addRequiredDataItem
     */
    public SQryElement getRequiredData() throws InvalidDataException {
        if (rdItemMap == null)
            return null;
 
        if(log.isDebugEnabled())
            log.debug(
              "Creating required data element (possible " + 
              rdItemMap.size() + " items)...");

        // Rebuilt from scratch on every call; nothing is cached between calls.
        requiredData = null;
        // Hashtable gives no iteration order, so elements are collected in an unspecified order,
        // not in the order they were added.
        Iterator rdii = rdItemMap.values().iterator();
        while(rdii.hasNext()) {
            RequiredDataItem rdi = (RequiredDataItem)rdii.next();
            SQryElement rdSQE = null;
            SQryElement prdSQE = rdi.getRequiredDataElement();
            // test the accept type
            switch (rdi.getAcceptType()) {
                // no required data allowed
                case ACT_NEVER:
                    // skip
                    break;
                // required data ALWAYS allowed (no test needed)
                case ACT_ALWAYS:
                    rdSQE = prdSQE;
                    break;
                // required data allowed only when VR was set
                case ACT_WASSET:
                    // ACT_WASSET needs a non-null reader. addRequiredData uses ACT_ALWAYS because
                    // it passes no reader.
                    if (rdi.getSQVR().wasSet())
                        rdSQE = prdSQE;
                    break;
                // required data allowed only when they were in grouping
                case ACT_GROUPED:
                    // This may resolve the grouping as a side effect. An item whose element is
                    // null always passes, because isPartOfSQE treats null as found.
                    if(isPartOfSQE(prdSQE, getGrouping()))
                        rdSQE = prdSQE;
                    break;
                // unknown accept type
                default:
                    // The element of an item with an unknown accept type is skipped.
                    log.warn("Unknown accept type (" + 
                             rdi.getAcceptType() +")!");                    
            }
            if(log.isDebugEnabled())
                log.debug("Adding sqe to required data: " + rdSQE);
            if (rdSQE != null) {
                // A single accepted element is returned as is. From the second one on, they are
                // collected in an SQryGroup.
                if (requiredData == null)
                    requiredData = rdSQE;
                else if(requiredData instanceof SQryGroup)
                    ((SQryGroup)requiredData).addElement(rdSQE);
                else {
                    SQryGroup group = new SQryGroup();
                    group.addElement(requiredData);
                    group.addElement(rdSQE);
                    requiredData = group;
                }
            }
        }
        if(log.isDebugEnabled())
            log.debug("Resulting required data: " + requiredData);
        return requiredData;
    }
    
    /** Returns the grouping element based on added <tt>GroupingItem</tt>'s.
     * Use this method to get the main grouping statement before passing it to the <tt>SQryExecutor</tt>.
     * @return grouping element or null if no grouping is specified
     */
    public SQryElement getGrouping() throws InvalidDataException {
        // Cached until updateContext clears groupingResolved.
        if (! groupingResolved) {
            if (groupingItemMap == null) {
                grouping = null;
                // Without grouping items the result is null and nothing is cached.
                return grouping;
            }
     
            if(log.isDebugEnabled())
                log.debug("Creating grouping element...");
            
            grouping = null;
            Iterator grii = groupingItemMap.values().iterator();
            while(grii.hasNext()) {
                GroupingItem gi = (GroupingItem)grii.next();
                SQryValueReader sqvr = gi.getSQVR();
                
                if (sqvr.wasSet()) {
                    SQryValue value = sqvr.getSQryValue();
                    if(log.isDebugEnabled())
                        log.debug("Testing " + sqvr.getFullyQualifiedName() + " for grouping...");
                    // Only readers set exactly to DSGNT_GROUPBY contribute. Any other value, or an
                    // unset reader, leaves the field out.
                    if(SQryObserver.DSGNT_GROUPBY.equals(value)) {
                        if(log.isDebugEnabled())
                            log.debug("Test passed...");
                        // Same collection rule as for required data: one element alone, more than
                        // one in an SQryGroup, in the Hashtable's unspecified order.
                        if(grouping == null)
                            grouping = gi.getBy();
                        else if(grouping instanceof SQryGroup)
                            ((SQryGroup)grouping).addElement(gi.getBy());
                        else {
                            SQryGroup group = new SQryGroup();
                            group.addElement(grouping);
                            group.addElement(gi.getBy());
                            grouping = group;
                        }
                    }
                }
            }
            groupingResolved = true;
        }

        if(log.isDebugEnabled())
            log.debug("Returned grouping: " + grouping);
        return grouping;
    }
 
    /** Returns the order element based on added <tt>OrderItem</tt>'s.
     * Use this method to get the order statement before passing it to the <tt>SQryExecutor</tt>.
     * @return order element or null if no order is specified
     * @throws InvalidDataException if an order element could not be created
     */
    public SQryElement getOrder() throws InvalidDataException {
        // For any orderType value without a case here, the order is not rebuilt and the last built
        // one is returned.
        switch (orderType) {
            case OT_SEPARATE: 
                readSeparateOrder();
                break;
        }
        return order;
    }

    /** Returns a completed condition tree with <tt>SQryValueReader</tt>'s replaced
     * with their values.
     * @return incarnated condition or null if nothing remained
     */
    public SQryElement getCondition() throws InvalidDataException {
        generateCondition();
        // NOTHING means every part of the condition dropped out; callers get null in that case.
        if (completedCondition != SQrySpecialElement.NOTHING)
            return completedCondition;
        else
            return null;
    }

    /** Adopts a given SQryValueReader for further update and calculations 
     * (adds the reader to the reader map).
     */
    protected void adoptSQryValueReader(SQryValueReader sqvr) {
        // The reader is registered under its fully qualified name, so a reader with the same name
        // replaces the earlier one. Hashtable rejects a null name or reader with a
        // NullPointerException.
        sqvr.setOwner(this);
        readerMap.put(sqvr.getFullyQualifiedName(), sqvr);
    }
      
    /**
     * Creates the order element from the first order item whose reader holds an ordering value.
     */
    protected void readSeparateOrder() throws InvalidDataException {
        if (orderItemMap != null) {
            // Without an item holding asc or desc there is no order.
            order = null;
            Iterator osqvri = orderItemMap.values().iterator();
            boolean orderSet = false;
            // The first item in Hashtable iteration order whose reader holds asc or desc wins.
            // That order is not the order of addition, and the items after the winner are not
            // read.
            while( osqvri.hasNext() && ! orderSet) { 
                OrderItem osqvrItem = (OrderItem)osqvri.next();
                SQryValueReader osqvr = osqvrItem.getSQVR();
                // This local 1 / -1 / 0 value is the direction passed to SQryOrder; it shadows the
                // orderType field.
                int orderType = 0;
                try {
                    if (osqvr.wasSet()) {
                        String orderTypeString = osqvr.getString();
                        if (SQryObserver.ORD_ASC.equals(orderTypeString))
                            orderType = 1;
                        else if (SQryObserver.ORD_DESC.equals(orderTypeString))
                           orderType = -1;
                        // The status is recorded for any value read, even an unrecognized one, so
                        // getNext can compute the toggled value. Items after the winner keep their
                        // previous status.
                        osqvrItem.setStatus(orderTypeString);
                     }
                } catch (InvalidDataException ide) {
                    if (!ignoreInvalidData)
                        throw ide;
                }
                if(orderType != 0) {
                    order = new SQryOrder(osqvrItem.getBy(), orderType);
                    orderSet = true;
                }
            }
        }
    }
    
    /** Tests if the <b>ppart</b> element is present in <b>sqe</b> tree.
     * @param ppart An element to be searched for.
     * @param sqe An element to be tested.
     * @return True when <b>ppart</b> is null or was found in <b>sqe</b> tree.
     */
    protected boolean isPartOfSQE(SQryElement ppart, SQryElement sqe) {
        // When no part was configured -> that's ok
        boolean found = false;
        // A missing part counts as found, so ACT_GROUPED items without an element are always
        // accepted.
        if(ppart == null) {
            found = true;
        }
        // Otherwise the part must be found
        else if (ppart.equals(sqe))
            found = true;
        // or there is a part in any of operands, that equals 'ppart'
        else if (sqe instanceof SQryDateFunc) {
            // Only date functions, unary functions and groups are searched inside; any other
            // element must be equal as a whole.
            SQryElement[] operands = ((SQryDateFunc) sqe).getOperands();
            int i = 0;
            while (i<operands.length) {
                // Once found, the remaining operands are not searched.
                if(! found)
                    found = isPartOfSQE(ppart, operands[i]);
                i++;    
            }
        }
        else if (sqe instanceof SQryUnaryFunc) {
            found = isPartOfSQE(ppart, ((SQryUnaryFunc) sqe).getOperand());
        }
        else if (sqe instanceof SQryGroup) {
            Iterator sei = ((SQryGroup)sqe).elementIterator();
            while (sei.hasNext() && ! found) {
                SQryElement gsqe = (SQryElement)sei.next();
                found = isPartOfSQE(ppart, gsqe);
            }
        }
        return found;
    }
    
    /** Generates the completed condition from the base condition, if not generated yet.
     * @throws InvalidDataException When there was problem reading condition from observer.
     */
    protected void generateCondition() throws InvalidDataException {
        // Built once per context. A null base condition yields null, so this check repeats on
        // every call and getCondition returns null.
        if (completedCondition == null)
            completedCondition = replaceSQryValueReaders(condition);
    }
    
    /** Recursively adopts SQryValueReaders by using <tt>adoptSQryValueReader</tt>
     * to fill <tt>readerMap</tt>.
     */
    protected void adoptSQryValueReaders(SQryElement sqe) {
        // Must visit the same element types as updateSQryValueReaderCtxs, so that every adopted
        // condition reader also gets context updates. Null and other element types are ignored.
        if (sqe instanceof SQryValueReader)
            adoptSQryValueReader((SQryValueReader)sqe);
        else if (sqe instanceof SQryLogicalGroup) {
            SQryLogicalGroup sqlg = (SQryLogicalGroup)sqe;
            Iterator eli = sqlg.elementIterator();
            while (eli.hasNext())
                adoptSQryValueReaders((SQryElement)eli.next());
        }
        else if (sqe instanceof SQryBinaryCondition) {
            SQryBinaryCondition sqbc = (SQryBinaryCondition)sqe;
            adoptSQryValueReaders(sqbc.getLeft());
            adoptSQryValueReaders(sqbc.getRight());
        }
        else if (sqe instanceof SQryDynBinaryCondition) {
            SQryDynBinaryCondition sqdbc = (SQryDynBinaryCondition)sqe;
            adoptSQryValueReaders(sqdbc.getLeft());
            adoptSQryValueReaders(sqdbc.getType());
            adoptSQryValueReaders(sqdbc.getRight());
        }
    }

    /** Recursively updates contexts of all SQryValueReaders in the 
     * <tt>sqe</tt> condition element tree.
     */
    protected void updateSQryValueReaderCtxs(SQryElement sqe, Object uid, Object ctx) {
        // Same traversal as adoptSQryValueReaders, including the type element of a dynamic
        // condition.
        if (sqe instanceof SQryValueReader)
            ((SQryValueReader)sqe).updateContext(uid, ctx);
        else if (sqe instanceof SQryLogicalGroup) {
            SQryLogicalGroup sqlg = (SQryLogicalGroup)sqe;
            Iterator eli = sqlg.elementIterator();
            while (eli.hasNext())
                updateSQryValueReaderCtxs((SQryElement)eli.next(), uid, ctx);
        }
        else if (sqe instanceof SQryBinaryCondition) {
            SQryBinaryCondition sqbc = (SQryBinaryCondition)sqe;
            updateSQryValueReaderCtxs(sqbc.getLeft(), uid, ctx);
            updateSQryValueReaderCtxs(sqbc.getRight(), uid, ctx);
        }
        else if (sqe instanceof SQryDynBinaryCondition) {
            SQryDynBinaryCondition sqdbc = (SQryDynBinaryCondition)sqe;
            updateSQryValueReaderCtxs(sqdbc.getLeft(), uid, ctx);
            updateSQryValueReaderCtxs(sqdbc.getType(), uid, ctx);
            updateSQryValueReaderCtxs(sqdbc.getRight(), uid, ctx);
        }
    }

    /** Recursively replaces all SQryValueReaders used in an element tree with
     * their current values. What is replaced by what:
     * <ul>
     * <li>If a SQryValueReader's <tt>wasSet()</tt> was false, it
     * is replaced by NOTHING.</li>
     * <li>If a SQryValueReader's value is an observer designator, it is replaced by NOTHING.</li>
     * <li>If a SQryValueReader's value has bad format and invalid data are ignored,
     * it is replaced by NOTHING.</li>
     * <li>Logical groups are rebuilt with the elements which are not NOTHING; an empty group
     * is replaced by NOTHING.</li>
     * <li>Binary conditions are rebuilt; if any side is NOTHING, the condition is replaced by NOTHING.</li>
     * <li>Dynamic binary conditions are incarnated.</li>
     * </ul>
     * @return <tt>SQryElement</tt> that was completed from <b>sqe</b> element, or
     * <tt>SQrySpecialElement.NOTHING</tt> if nothing remained.
     * @throws InvalidDataException if the data conversion failed
     */
    protected SQryElement replaceSQryValueReaders(SQryElement sqe) throws InvalidDataException {
        // Elements of other types, and null, are returned unchanged.
        SQryElement newSqe = sqe;
        if (sqe instanceof SQryValueReader) {
            SQryValueReader sqvr = (SQryValueReader)sqe;
            // if any of the reader's contexts status was changed,
            // all conditions are said to be update
            condValuesChanged = condValuesChanged || sqvr.wasChanged();
            if (sqvr.wasSet())
                try {
                    newSqe = sqvr.getSQryValue();
                    // SQryObserver designator replaced by NOTHING
                    if (newSqe instanceof ObserverDesignator) {
                        newSqe = SQrySpecialElement.NOTHING;
                    }
                } catch (InvalidDataException ide) {
                    // When invalid data are ignored, the reader's part becomes NOTHING, which by
                    // the rules above can also remove the enclosing binary condition or group.
                    if(! ignoreInvalidData) {
                        throw ide;
                    }
                    else {        
                        if(log.isInfoEnabled())
                            log.info(
                              "Data for reader '" + sqvr.getFullyQualifiedName() + 
                              "' had invalid format and were ignored.");
                        newSqe = SQrySpecialElement.NOTHING;
                    }
                } 
            else {
                // unset reader
                newSqe = SQrySpecialElement.NOTHING;
            }
            if(log.isDebugEnabled())
                log.debug("Reader '"+ sqvr.getFullyQualifiedName() +"' replaced by " + newSqe);
        } else if (sqe instanceof SQryLogicalGroup) {
            SQryLogicalGroup sqlg = (SQryLogicalGroup)sqe;
            SQryLogicalGroup newSqlg = new SQryLogicalGroup(sqlg.getType());
            Iterator eli = sqlg.elementIterator();
            while (eli.hasNext()) {
                // Every element is processed, including ones that will be dropped, so all their
                // readers are checked for changes.
                SQryElement element = replaceSQryValueReaders((SQryElement)eli.next());
                // NOTHING is a shared sentinel and is compared by identity.
                if(element != SQrySpecialElement.NOTHING)
                    newSqlg.addElement(element);
            }   
            // An empty group becomes NOTHING, so its parent drops it as well.
            if (newSqlg.getElementList().size() > 0) {
                newSqe = newSqlg;
            } else {
                newSqe = SQrySpecialElement.NOTHING;
            }
        } else if (sqe instanceof SQryBinaryCondition) {
            SQryBinaryCondition sqbc = (SQryBinaryCondition)sqe;
            // Both sides are replaced before either is tested, so readers on both sides contribute
            // to condValuesChanged even when one side turns out to be NOTHING.
            SQryElement left = replaceSQryValueReaders(sqbc.getLeft());
            SQryElement right = replaceSQryValueReaders(sqbc.getRight());
            if (right != SQrySpecialElement.NOTHING
                && left != SQrySpecialElement.NOTHING) {
                // A new condition is built and the base tree is left as it was, so it can be
                // completed again after the next context update.
                newSqe = new SQryBinaryCondition(left, sqbc.getType(), right);
            } else {
                newSqe = SQrySpecialElement.NOTHING;
            }
        } else if (sqe instanceof SQryDynBinaryCondition) {
            try {
                // Readers inside a dynamic condition are not visited here; incarnate produces the
                // replacement.
                newSqe = ((SQryDynBinaryCondition)sqe).incarnate();
            } catch(InvalidDataException ide) {
                if(! ignoreInvalidData) {
                    throw ide;
                }
                else {
                    if(log.isInfoEnabled())
                        log.info("Data for a dynamic binary condition had invalid format and were ignored.");
                    newSqe = SQrySpecialElement.NOTHING;
                }
            }
        }
        return newSqe;
    }
    
}
