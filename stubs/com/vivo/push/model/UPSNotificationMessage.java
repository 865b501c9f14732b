// Stand-in for the vivo push SDK (outside code, not served): a clicked notification as the SDK
// hands it to the receiver. Without vivo's push service none is ever made.
package com.vivo.push.model;

public class UPSNotificationMessage {
}
