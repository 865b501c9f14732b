// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the corp's directory.
package com.jm.toolkit.manager.organization;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.organization.entity.SimpleVCard;
import com.jm.toolkit.manager.organization.entity.VCard;

public class OrgManager {

    public void getTenements(IJMCallback<java.util.List<com.jm.toolkit.manager.organization.entity.Tenement>, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void getSimpleVCard(String jid, IJMCallback<SimpleVCard, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void getVCard(String jid, boolean fromServer, IJMCallback<VCard, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void getVCardByNumber(String number, boolean fromServer, IJMCallback<VCard, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
