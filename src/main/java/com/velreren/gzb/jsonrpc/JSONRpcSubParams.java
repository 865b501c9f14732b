/*
 * Empty class with no fields or methods of its own.
 */
package com.velreren.gzb.jsonrpc;

public class JSONRpcSubParams {

}
