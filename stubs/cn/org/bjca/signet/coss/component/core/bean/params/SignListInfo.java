// Stand-in for the BJCA SignetCoss e-signature SDK (outside code, server-backed signing service,
// not served): the task list query parameters, parsed by fastjson from Dart's JSON and handed to
// the server, which the stand-in does not have, so it reads none of them.
package cn.org.bjca.signet.coss.component.core.bean.params;

public class SignListInfo {
}
