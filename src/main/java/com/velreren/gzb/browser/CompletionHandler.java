/*
 * Callback contract for delivering a value, optionally flagged as an error, or progress.
 */
package com.velreren.gzb.browser;

public interface CompletionHandler<T> {

    void complete(T value);

    void complete(T value, boolean error);

    void complete();

    void setProgressData(T value);

}
