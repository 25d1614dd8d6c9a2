package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API's Message, which no registry serves. The game calls
 * none of its members.
 */
public interface Message {
}
