package com.velreren.gzb.jsonrpc;

/**
 * A JSON-RPC 2.0 request body; JSONRpcManager assigns the id before sending.
 */
public class JSONRpcParams {

    public String jsonrpc = "2.0";
    public int id;
    public String method;
    public Object params;

    public JSONRpcParams() {
    }

    public JSONRpcParams(String method, Object params) {
        this.method = method;
        this.params = params;
    }
}
