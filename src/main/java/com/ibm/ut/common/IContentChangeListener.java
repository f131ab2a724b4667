package com.ibm.ut.common;

import com.ibm.ut.common.event.ContentChangeEvent;

/**
 * Listener for a ContentChange that indicates that the items in a repository have changed.
 * 
 */
public interface IContentChangeListener {

    /**
     * Handle a content change event.
     * 
     * @param event The related event.
     */
    public void contentChanged (ContentChangeEvent event);
}
