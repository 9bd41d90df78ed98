/* Stand-in for the Rong Cloud IM client (io.rong.imlib.model): base of message bodies. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
