/*
 * Abstract fit listener whose performJustOnce reports true unless a subclass overrides it.
 */
package com.jm.gzb.utils.OrgTools;

public abstract class OnceWrapperContainer<T> implements IFitWrapperListener<T> {

    public boolean performJustOnce(){
        return true;
    }

}
