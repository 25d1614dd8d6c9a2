package javax.wireless.messaging;

/**
 * Stand-in for the Wireless Messaging API's TextMessage, which no registry serves.
 */
public interface TextMessage extends Message {

    void setPayloadText(String data);
}
