/*
 * Edits a digit string in place: each number key inserts its digit at the cursor as a pending
 * character, and pressing the same key again replaces it rather than adding another. The first key
 * of a run starts a thread on run, which waits until timeOut milliseconds pass after the last key
 * or until another key arrives. On timeout it moves the cursor past the pending digit. handleKey
 * and the end of run both hold the object lock, but the wait loop reads the shared fields without
 * it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextInputCanvas extends Canvas implements Runnable {

    /**
     * committed is the text without the pending digit, tempText is that digit, and text is the
     * current result.
     */
    public String text, committed, tempText;
    public int cursor;

    public boolean active, keyPressed;
    public Thread thread;

    public int lastKey;
    public long lastKeyTime;

    public short maxLength;
    /**
     * Compared against differences of System.currentTimeMillis, so it is in milliseconds; it
     * starts at 0.
     */
    public long timeOut;

    public TextInputCanvas(String initialText, short maxLength){
        committed = "";
        cursor = 0;
        tempText = "";
        lastKey = 0;
        active = false;
        keyPressed = false;
        lastKeyTime = 0;
        timeOut = 0;

        text = initialText;
        this.maxLength = maxLength;

    }

    public final void paint(Graphics g) {

    }


    public final synchronized void handleKey(int key){
        String temporal = "";

        // -8 is the clear key; it is accepted even when the text is full
        if(text.length()<maxLength || key == -8 || key == 2){
            if(((key >= Canvas.KEY_NUM0) && (key <= Canvas.KEY_NUM9)) ||
             (key == Canvas.KEY_STAR) || (key == Canvas.KEY_POUND)){
                lastKeyTime = System.currentTimeMillis();
                // Setting lastKey here stops the check below from committing the empty tempText
                // and moving the cursor on the first press.
                if(!active){
                    thread = new Thread(this);
                    active = true;
                    committed = text;
                    thread.start();
                    lastKey = key;
                }
                // A different key commits the pending digit. With text "ab" and cursor 2, pressing
                // 5 gives "ab5"; pressing 5 again rebuilds "ab5" from committed; pressing 7
                // commits the 5, moves the cursor to 3 and gives "ab57".
                if(lastKey!=key){
                    committed = committed.substring(0, cursor) + tempText + committed.substring(cursor);
                    cursor++;
                    tempText = "";
                }
                text = committed;
                lastKey = key;
                switch (key) {
                    case Canvas.KEY_NUM0:
                        temporal = "0";
                        break;
                    case Canvas.KEY_NUM1:
                        temporal = "1";
                        break;

                    case Canvas.KEY_NUM2:
                        temporal = "2";
                        break;

                    case Canvas.KEY_NUM3:
                        temporal = "3";
                        break;

                    case Canvas.KEY_NUM4:
                        temporal = "4";
                        break;

                    case Canvas.KEY_NUM5:
                        temporal = "5";
                        break;

                    case Canvas.KEY_NUM6:
                        temporal = "6";
                        break;

                    case Canvas.KEY_NUM7:
                        temporal = "7";
                        break;

                    case Canvas.KEY_NUM8:
                        temporal = "8";
                        break;

                    case Canvas.KEY_NUM9:
                        temporal = "9";
                        break;
                }

                // Star and pound leave temporal empty, so they only commit the previous digit and
                // insert nothing.
                if(temporal.length() != 0 && text.length() <= 80) {
                    text = text.substring(0, cursor) + temporal + text.substring(cursor);
                }
                tempText = temporal;

            } else if(key == -8){
                // At the end of the text, clear takes the last character
                if(cursor == text.length() && cursor > 0)
                    cursor--;
                // Removes the character at the cursor: with "abc" and cursor 3, the cursor first
                // drops to 2 and the result is "ab".
                if(text.length() > 0 && cursor < text.length()){
                    if(cursor == 0){
                        temporal = "";
                    }
                    else
                        temporal = text.substring(0, cursor);
                    text = temporal + text.substring(cursor + 1);
                }
                if(cursor > text.length() && cursor > 0){
                    cursor--;
                }
            } else {
                if(!Character.isDigit((char) key)){


                    switch (getGameAction(key)) {
                        case Canvas.RIGHT:
                            if(cursor < text.length())
                                cursor++;
                            break;
                        case Canvas.LEFT:
                            if(cursor > 0)
                                cursor--;
                            break;

                    }
                }
                // Any other key ends a pending digit early, so run leaves the cursor in place and
                // the digit stays in text with the cursor still in front of it.
                if(active)
                    keyPressed = true;
            }
            repaint();
        }
    }

    // Waits until the input times out or another key ends it, then advances the cursor
    public final void run() {
        // Busy-waits, trimming text to maxLength and keeping the cursor at most maxLength - 1
        // while the digit is pending.
        while (!keyPressed && System.currentTimeMillis() - lastKeyTime <= timeOut) {
            if(text.length()>maxLength){
                text = text.substring(0,maxLength);
                if(cursor>maxLength-1){
                    cursor = maxLength-1;
                }
            }
        }
        synchronized (this) {
            if(!keyPressed){
                // On timeout the cursor moves past the pending digit, capped at maxLength - 1.
                if(cursor>=maxLength-1){
                    cursor = maxLength-1;
                } else
                    cursor++;
            }
            active = false;
            keyPressed = false;
            tempText = "";
        }

    }

}
