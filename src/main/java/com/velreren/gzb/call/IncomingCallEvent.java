/*
 * Empty event type that carries no fields or behavior of its own.
 */
package com.velreren.gzb.call;

public class IncomingCallEvent {
}
