package com.jm.gzb.utils.OrgTools;

/**
 * Hands a jid's info to a listener together with the caller's wrapper object. Containers of the
 * same wrapper are equal. A OnceWrapperContainer listener that asks for it is called only once.
 */
public class WrapperContainer<T> implements IContainer {

    private final IFitWrapperListener<T> mListener;
    private final T mWrapper;
    private boolean mFitted;

    public WrapperContainer(IFitWrapperListener<T> listener, T wrapper) {
        mListener = listener;
        mWrapper = wrapper;
    }

    @Override
    public void fit(String jid, Object info) {
        if (mListener == null) {
            return;
        }
        if (mFitted && mListener instanceof OnceWrapperContainer
                && ((OnceWrapperContainer<T>) mListener).performJustOnce()) {
            return;
        }
        mFitted = true;
        mListener.onFit(mWrapper, info);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WrapperContainer && ((WrapperContainer<?>) o).mWrapper == mWrapper;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(mWrapper);
    }
}
