// Stand-in for the maker's server-backed messaging SDK (outside code, not served): JSON-RPC calls to the
// server.
package com.jm.toolkit.manager.JSONRPC;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.JSONRPC.entity.GetDomainResponse;
import com.jm.toolkit.manager.JSONRPC.entity.GetNodeServerResponse;

public class JSONRPCManager {

    private GetNodeServerResponse mNodeServerResponse;

    /**
     * Null until the server has assigned a node server at login (LoginManager.loggedInByServer).
     */
    public GetNodeServerResponse getNodeServerResponse() {
        return mNodeServerResponse;
    }

    public void setNodeServerResponse(GetNodeServerResponse response) {
        mNodeServerResponse = response;
    }

    public void callContinue(String callId, String userId, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    /**
     * Resolves a corp code to its server addresses: a server call.
     */
    public void getServerInfo(String corpCode, IJMCallback<GetDomainResponse, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void updateGlobalConfig(IJMCallback<JMResult, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    /**
     * Asks the server to send a verification code to the phone; the answer names the channel
     * ("text" or "voice").
     */
    public void applyAuthCode(String phone, IJMCallback<String, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void bindAuthKeyPhone(String phone, String authCode, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
