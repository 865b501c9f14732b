// Stand-in for the BJCA SignetCoss e-signature SDK (outside code, server-backed signing service,
// not served): a result callback.
package cn.org.bjca.signet.coss.interfaces;

import cn.org.bjca.signet.coss.bean.CossGetSignListResult;

public interface CossGetSignatureTaskListCallBack {
    void onGetSignatureTaskList(CossGetSignListResult result);
}
