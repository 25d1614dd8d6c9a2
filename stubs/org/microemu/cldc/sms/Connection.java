package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Billing stand-in for the sms:// scheme: MicroEmulator's Connector opens
 * org.microemu.cldc.SCHEME.Connection. It keeps every message it is handed and answers unpaid:
 * send throws IOException, so the game records a failure. Only a test's own call to setDelivering
 * makes it deliver; no start, setting or property does.
 */
public class Connection implements ClosedConnection, MessageConnection {

    /** Every message handed to send, as {number, payload text}. */
    public static final Vector sent = new Vector();

    private static boolean delivering = false;

    private String number;

    public static void setDelivering(boolean deliver) {
        delivering = deliver;
    }

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.number = name.substring(name.indexOf("://") + 3);
        return connection;
    }

    /**
     * Type is ignored, so any value gives a text message, where WMA rejects unknown types with
     * IllegalArgumentException.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        sent.addElement(new String[] {number, ((Text) message).payload});
        if (!delivering) {
            throw new IOException("unpaid: no message service");
        }
    }

    /**
     * Empty, so send still works after close, unlike WMA.
     */
    public void close() {
    }

    private static class Text implements TextMessage {
        String payload;

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
