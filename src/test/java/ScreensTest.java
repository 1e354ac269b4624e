/*
 * Walks the menu, list, message, help and about screens by pressing keys and reading GameCanvas's
 * cursor and page fields after each press. Every test begins from Phone.menu, where the first menu
 * entry is selected.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScreensTest {
    @Test
    public void menuWrapsRoundAndTheCharacterSpeaks() throws Exception {
        GameCanvas canvas = Phone.menu();
        assertEquals(GameData.hints[9][0], canvas.dialogLines[0]);
        // UP from the first of three entries wraps to entry 2, and DOWN from there wraps back to
        // 0.
        Phone.press(Phone.UP);
        assertEquals(2, canvas.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, canvas.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(1, canvas.menuIndex);
    }

    @Test
    public void listPagesThroughTheMessagesAndStopsAtBothEnds() throws Exception {
        GameCanvas canvas = Phone.menu();
        // Waits until dialogIndex leaves 0, which marks the menu hint as typed.
        for (int i = 0; i < 500 && canvas.dialogIndex == 0; i++)
            Thread.sleep(20);
        assertEquals("the menu hint is typed", 1, canvas.dialogIndex);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.LIST);
        assertEquals("the list types its own hint from the start", 0, canvas.dialogIndex);
        // 24 messages at five a page give pages 0 to 4, the last holding four.
        assertEquals(5, canvas.pageCount);
        // UP on the first item stays put: the list does not wrap.
        Phone.press(Phone.UP);
        assertEquals(0, canvas.pageIndex);
        assertEquals(0, canvas.itemIndex);
        // Five presses go through items 1 to 4 and onto item 0 of page 1.
        for (int i = 0; i < 5; i++)
            Phone.press(Phone.DOWN);
        assertEquals(1, canvas.pageIndex);
        assertEquals(0, canvas.itemIndex);
        // From message 5, 18 presses reach message 23 and the nineteenth is ignored, leaving page
        // 4, item 3.
        for (int i = 0; i < 19; i++)
            Phone.press(Phone.DOWN);
        assertEquals(4, canvas.pageIndex);
        assertEquals(3, canvas.itemIndex);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.MESSAGE);
        // selected is savedPage * 5 + itemIndex, here 4 * 5 + 3 = 23.
        assertEquals(23, Phone.selected(canvas));
        Phone.press(Phone.BACK);
        Phone.waitFor(canvas, Phone.MENU);
    }

    @Test
    public void messagePagesItsTextAndStepsToItsNeighbours() throws Exception {
        GameCanvas canvas = Phone.menu();
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.LIST);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.MESSAGE);
        assertEquals(1, Phone.selected(canvas));
        // Message 1 is long enough for two pages, so a second DOWN stays on page 1.
        assertEquals(2, canvas.pageCount);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, canvas.currentPage);
        Phone.press(Phone.UP);
        assertEquals(0, canvas.currentPage);
        // The first LEFT steps to message 0 and the second finds no earlier message.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.selected(canvas));
        // 24 presses from message 0 stop at 23 rather than wrapping.
        for (int i = 0; i < 24; i++)
            Phone.press(Phone.RIGHT);
        assertEquals(23, Phone.selected(canvas));
        Phone.assertPainting(canvas);
        Phone.press(Phone.BACK);
        Phone.waitFor(canvas, Phone.MENU);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.LIST);
        // Message 23 lies on page 4 as item 3, and the list reopens there.
        assertEquals("the list cursor stays on its page", 3, canvas.itemIndex);
    }

    @Test
    public void helpPagesFiveLinesAtATime() throws Exception {
        GameCanvas canvas = Phone.menu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.HELP);
        // Five lines a page: 12 lines, for example, give (12 - 1) / 5 = 2.
        int lastPage = (canvas.itemTexts.length - 1) / 5;
        // One press more than the pages need shows paging stops at the last page.
        for (int i = 0; i <= lastPage; i++)
            Phone.press(Phone.DOWN);
        assertEquals(lastPage, canvas.pageIndex);
        Phone.press(Phone.UP);
        assertEquals(lastPage - 1, canvas.pageIndex);
        Phone.assertPainting(canvas);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.MENU);
    }

    @Test
    public void aboutOpensFromTheThirdEntryAndGoesBack() throws Exception {
        GameCanvas canvas = Phone.menu();
        // UP wraps from the first entry to the third, which opens ABOUT.
        Phone.press(Phone.UP);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.ABOUT);
        Phone.assertPainting(canvas);
        Phone.press(Phone.BACK);
        Phone.waitFor(canvas, Phone.MENU);
    }
}
