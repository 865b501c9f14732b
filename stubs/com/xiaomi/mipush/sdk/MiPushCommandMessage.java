// Stand-in for the Xiaomi push SDK (outside code, not served): the result of a registration or
// command, as handed to the receiver. Without Xiaomi's push service none is ever made.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushCommandMessage implements Serializable {
}
