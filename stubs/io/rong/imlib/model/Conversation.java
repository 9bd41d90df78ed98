/* Stand-in for the Rong Cloud IM client (io.rong.imlib.model): conversation kinds. */
package io.rong.imlib.model;

public class Conversation {

    public static enum ConversationType {
        PRIVATE, GROUP, SYSTEM
    }
}
