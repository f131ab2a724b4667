package com.ibm.ut.common;

import com.ibm.ccl.ut.parser.ITagHandler;
import com.ibm.ccl.ut.parser.TagParser;

import javax.servlet.http.HttpServletRequest;

/**
 * A TagHandler used to modify topics served for a request.
 * 
 */
public interface ITopicModifier extends ITagHandler {

    public boolean isEnabled ();
    
    public boolean shouldModify (HttpServletRequest request);
    
    public boolean didModify ();
    
    public void setParser (TagParser parser);
    
}
