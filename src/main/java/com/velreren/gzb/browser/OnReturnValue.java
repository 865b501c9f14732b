/*
 * Single-method callback that receives one value of type T.
 */
package com.velreren.gzb.browser;

public interface OnReturnValue<T> {

  void onValue(T value);

}
