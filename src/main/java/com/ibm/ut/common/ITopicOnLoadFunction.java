package com.ibm.ut.common;

/**
 * This interface allows plugins to add to the onLoad event of the document.
 * 
 */
public interface ITopicOnLoadFunction {

    /**
     * Get the JavaScript form onLoad to add the the topic, not including the method() form. The
     * implementation is required to handle adding more than one function.
     * 
     * @return The function to append; <code>null</code> if the implementor has nothing to add.
     */
    public String getFunction ();
}
