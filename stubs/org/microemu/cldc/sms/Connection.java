// Stand-in for the phone network, which can't be had here: MicroEmulator's Connector opens "sms://<number>" through
// this class, and send() delivers a text message by printing it to standard output.
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {
    private static final String SCHEME = "sms://";

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        number(name);
        return this;
    }

    // The phone number of an "sms://" address: '+' and digits, or IllegalArgumentException
    private static String number(String address) {
        if (address == null || !address.startsWith(SCHEME) || !address.substring(SCHEME.length()).matches("\\+?[0-9]+")) {
            throw new IllegalArgumentException("not a phone number: " + address);
        }
        return address.substring(SCHEME.length());
    }

    /**
     * The type is ignored, so this always returns a text message; JSR 120 gives a binary message
     * for "binary".
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        Text text = (Text) message;
        System.out.println("SMS to " + number(text.address) + ": " + text.payload);
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        String address;
        String payload;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
