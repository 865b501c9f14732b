// Stand-in for the maker's VoIP SDK (outside code, not served): how a call ended for the
// call list.
package com.jm.voiptoolkit.entity;

public enum CallAction {
    TYPE_CALL_MISS,
    TYPE_REJECT_BY_CALLEE,
    TYPE_CALL_ANSWER,
    TYPE_ANSWER_BY_OTHER_DEVICE,
    TYPE_CALL_CANCEL
}
