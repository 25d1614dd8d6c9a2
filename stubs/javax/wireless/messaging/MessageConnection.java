package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Stand-in for the Wireless Messaging API's MessageConnection, which no registry serves.
 */
public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
