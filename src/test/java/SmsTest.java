import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.Test;

public class SmsTest {
    // From the menu to message n (1 to 24), and OK on it: the box for your own number
    private static GameCanvas ownNumberBox(int n) throws Exception {
        GameCanvas canvas = Phone.menu();
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.LIST);
        // n - 1 DOWN presses from the first message select message n.
        for (int i = 1; i < n; i++)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.MESSAGE);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.OWN_NUMBER);
        return canvas;
    }

    @Test
    public void messageGoesOutWithYourNumberAndTheScreenComesBackToIt() throws Exception {
        GameCanvas canvas = ownNumberBox(12);
        // Each digit is pressed with its own char code, which MIDP uses as the key code of that
        // number key.
        Phone.type("5551234");
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.RECIPIENT);
        Phone.type("79001234567");
        PrintStream out = System.out;
        ByteArrayOutputStream network = new ByteArrayOutputStream();
        // Output goes to a UTF-8 buffer, and the finally block puts System.out back even when
        // waitFor's assertion fails.
        System.setOut(new PrintStream(network, true, "UTF-8"));
        try {
            Phone.press(Phone.OK);
            Phone.waitFor(canvas, Phone.SENT);
        } finally {
            System.setOut(out);
        }
        // Message 12 is index 11; the payload is its text, a newline and your number, and println
        // ends the line.
        assertEquals("SMS to 79001234567: " + GameData.defaultMenu[11] + "\n5551234" + System.lineSeparator(),
            network.toString("UTF-8"));

        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.MESSAGE);
        // OK on the sent screen returns to the message that was sent.
        assertEquals(11, Phone.selected(canvas));
    }

    @Test
    public void emptyRecipientGivesTheFailedScreen() throws Exception {
        GameCanvas canvas = ownNumberBox(1);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.RECIPIENT);
        Phone.press(Phone.OK);
        // With no recipient, sending ends on FAILED instead of SENT.
        Phone.waitWhile(canvas, Phone.SENDING);
        assertEquals(Phone.FAILED, canvas.state);
    }

    @Test
    public void numberBoxesTakeDigitsInOrderUpToTheirLength() throws Exception {
        GameCanvas canvas = ownNumberBox(1);
        Phone.type("5559");
        // LEFT deletes the last digit: "5559" becomes "555", then 7 gives "5557".
        Phone.press(Phone.LEFT);
        Phone.type("7");
        assertEquals("5557", canvas.ownNumberBox.text);
        Phone.press(-8); // the clear key of phones that have one
        assertEquals("555", canvas.ownNumberBox.text);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.RECIPIENT);
        // Of 15 digits typed, the recipient box keeps the first 14.
        Phone.type("123456789012345");
        assertEquals("12345678901234", canvas.recipientBox.text);
    }
}
