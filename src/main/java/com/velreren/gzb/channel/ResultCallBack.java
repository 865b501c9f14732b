/*
 * Callback that receives one untyped result object through onResult.
 */
package com.velreren.gzb.channel;

public interface ResultCallBack {

  void onResult(Object params);

}
