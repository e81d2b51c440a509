package com.pelvalin.tools.sqry;

/** Class to help a bit with SQryObserver creation.
 */
public class SQryObserverCreator {

    public static SQryObserver fullWBeanObserver(String soId) {
        // creating observer's configuration variable getters
        SQryObserver sqo = new SQryObserver(soId);
        // Each paging reader is adopted by the observer and keyed by its fully qualified name.
        sqo.setPageSizeSQVR(new WBeanContextSQVR("pageSize"));
        sqo.setPageNrSQVR(new WBeanContextSQVR("pageNr"));
        sqo.setPageScrollerSQVR(new WBeanContextSQVR("pageScroller"));
        return sqo;
    }
    
}
