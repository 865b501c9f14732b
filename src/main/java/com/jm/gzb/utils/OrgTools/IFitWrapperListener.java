/*
 * Receives the caller's wrapper together with the info resolved for its jid.
 */
package com.jm.gzb.utils.OrgTools;

public interface IFitWrapperListener<T> {
    void onFit(T wrapper, Object result);
}
