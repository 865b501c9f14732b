// Stand-in for the maker's server-backed messaging SDK (outside code, not served): result callback.
package com.jm.toolkit.callbacks;

public interface IJMCallback<T, E> {

    void onSuccess(T result);

    void onError(E error);
}
