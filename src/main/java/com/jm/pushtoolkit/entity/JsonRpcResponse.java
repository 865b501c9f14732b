package com.jm.pushtoolkit.entity;

/**
 * Reply of the server's JSON-RPC call utils.client.getServerAddrConfig; only the push socket
 * address is read.
 */
public class JsonRpcResponse {
    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public static class Result {
        private String pushUrl;

        public String getPushUrl() {
            return pushUrl;
        }

        public void setPushUrl(String pushUrl) {
            this.pushUrl = pushUrl;
        }
    }
}
