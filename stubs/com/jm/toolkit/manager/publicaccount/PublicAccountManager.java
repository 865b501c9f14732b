// Stand-in for the maker's server-backed messaging SDK (outside code, not served): official accounts.
package com.jm.toolkit.manager.publicaccount;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.publicaccount.entity.PublicAccount;

public class PublicAccountManager {

    public void getMyPublicAccounts(IJMCallback<java.util.List<PublicAccount>, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void getPublicAccountInfo(String jid, IJMCallback<PublicAccount, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
