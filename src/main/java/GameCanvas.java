/*
 * Runs the whole interface as a state machine on one full-screen canvas. Once started on a thread,
 * run requests a repaint about every 20 ms. paint draws the screen for the current state and then
 * steps the shared timers. The key handlers turn physical keys into logical keys, and handleKey
 * uses them to move indices or change state. Each state loads its resources and resets its
 * counters on its first paint after needsInit is set, so every transition sets needsInit along
 * with state. From the menu the user pages through a list of texts, opens one, enters two numbers,
 * and a worker thread sends the text as an SMS while a waiting screen polls it.
 */
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameCanvas extends Canvas implements Runnable
{
  /**
   * Screen states held in state. The values only need to be distinct, because they are used only
   * as switch labels and in equality checks.
   */
  private static final short STATE_INFO = 0;
  private static final short STATE_MENU = 1;
  private static final short STATE_LIST = 2;
  private static final short STATE_ABOUT = 3;
  private static final short STATE_HELP = 4;
  private static final short STATE_ONEITEM = 6;
  private static final short STATE_PREPARE_SEND = 9;
  private static final short STATE_RECIPIENT = 11;
  private static final short STATE_OWN_NUMBER = 12;
  private static final short STATE_SMS_ERROR = 13;
  private static final short STATE_FINAL = 14;
  private static final short STATE_PORTADA = 15;
  private static final short STATE_SELECT = 25;

  /**
   * Logical keys that keyPressed and keyRepeated produce from physical key codes before calling
   * handleKey.
   */
  private static final byte KEY_OK = 0;
  private static final byte KEY_BACK = 1;
  private static final byte KEY_LEFT = 2;
  private static final byte KEY_RIGHT = 3;
  private static final byte KEY_UP = 4;
  private static final byte KEY_DOWN = 5;

  /**
   * Set together with every change of state, so that the next paint of the new state runs its
   * one-time setup block and clears the flag.
   */
  public boolean needsInit = true;
  public short state = STATE_PORTADA;
  /**
   * Texts shown in the list and item screens; the text at getSelectedIndex is also the one split
   * and sent as an SMS.
   */
  public String[] menuItems = GameData.defaultMenu;
  /**
   * Wrapped lines of the open text or the help text. It is set to null when leaving a screen so
   * that the next setup rebuilds it.
   */
  public String[] itemTexts = null;
  public String[] boxLines = null;
  /**
   * Menu row, kept in 0..2 by the wrap in handleKey.
   */
  public byte menuIndex = 0;
  /**
   * Row within the current five-row page; combined with savedPage it gives the absolute item
   * index.
   */
  public byte itemIndex = 0;
  public byte subIndex = 0;
  /**
   * Chooses where the send thread takes the recipient from: 1 reads recipients at getSubIndex, 0
   * reads the typed recipient box.
   */
  public byte recipientIndex = 0;
  public String[] recipients = null;
  /**
   * Worker that performs one send; paint polls isAlive and sets this field to null once the worker
   * has finished.
   */
  public Thread sendThread;
  public TextTokenizer messageTokens;
  public short itemCount = 0;
  /**
   * Page count, computed differently per screen: loadPage counts pages, the list setup derives it
   * from menuItems.length, and help stores the index of the last page.
   */
  public byte pageCount = 0;
  /**
   * Page of the list that the open item belongs to; getSelectedIndex multiplies it by 5 and adds
   * itemIndex.
   */
  public byte savedPage = 0;
  /**
   * Which five-line page of the open item's wrapped text is shown. LEFT, RIGHT and the transitions
   * out of the item screen reset it to 0.
   */
  public byte currentPage = 0;
  public TextInputCanvas ownNumberBox;
  public TextInputCanvas recipientBox;
  public String[] dialogLines;
  /**
   * Current page in the list and help screens; the item setup copies it into savedPage.
   */
  public byte pageIndex = 0;
  /**
   * Drives the waiting dots. It counts 0..89 and wraps back to 0 when it reaches 90.
   */
  public short dotTick = 0;
  /**
   * The mouth toggles when charTick is a multiple of this, so once every 10 typing ticks.
   */
  private static final int TYPE_SPEED_TICKS = 10;
  /**
   * drawTypewriterLines moves to the next dialog line when typeTimer is a multiple of this value.
   */
  private static final int LINE_INTERVAL = 180;
  /**
   * typeTimer stops counting above this value. Starting from 1, line changes happen at 180, 360,
   * 540, 720 and 900, so at most five.
   */
  private static final int MAX_TYPE_TICKS = 1000;
  /**
   * Pixels per paint for the slide animation and for the slideOffset cycle.
   */
  private static final int PIXEL_STEP = 5;

  /**
   * Each setup starts it at 1 rather than 0. Otherwise 0 % 180 == 0 would skip the first dialog
   * line on the first paint.
   */
  public int typeTimer = 0;
  public int frameTick = 0;
  /**
   * Counts paints while in the info state; the end of paint switches to the menu when it reaches
   * 80.
   */
  public int introTimer = 0;
  /**
   * Caret blink counter in 0..19. The caret is drawn while it is below 10, so for half of each
   * cycle.
   */
  public int blinkTimer = 0;
  /**
   * 0 draws the mouth image; any other value paints the background over the mouth area.
   * drawTypewriterLines and the input screens toggle it between 0 and 1.
   */
  public int mouthFrame = 0;
  /**
   * Length of the prefix of the current dialog line being shown. Typing stops once it passes 80,
   * so at most 81 characters of a line appear.
   */
  public int charsShown = 0;
  public int charTick = 0;
  /**
   * Top-left x of the strawberry sprite, which is drawn 25 px below cursorY. On the select screen
   * it also records the choice: 73 means nothing chosen yet, 32 means left and 120 means right.
   */
  public int cursorX;
  public int cursorY;
  /**
   * Animated x used by drawSlideAnimation while the sprite slides away from cursorX and back.
   */
  public int cursorTempX;
  public byte subPage = 0;
  /**
   * Which quarter of the logo strip to draw, 0..3, stepped by logoTimer.
   */
  public int logoFrame = 0;
  public int logoTimer = 0;
  /**
   * Cycles each paint. With slideOffset at 48, the end of paint raises it to 53; the next end of
   * paint resets it to 28 and adds 5, giving 33, 38, 43, 48, 53 and so on. OK keys set it to 28 so
   * that a slide starts from the beginning.
   */
  public int slideOffset = SLIDE_START;
  /**
   * Set by OK so that paint performs the transition: after the slide in the menu, on the next
   * paint in the list.
   */
  public boolean actionPending;
  /**
   * True during the first, leftward phase of drawSlideAnimation. It must be true when a slide
   * starts.
   */
  public boolean slideIn;
  /**
   * Result of GameData.loadGame at the end of the logo. True goes straight to the info screen,
   * false to the variant selection.
   */
  public boolean hasSave = false;
  public Image mouthImage;

  public Image introBackground;
  public Image logoImage;
  public Image iconSheet;
  public Image background;
  /**
   * Width of the caret box: 8 when the cursor is past the last character or the text is empty,
   * otherwise the width of the character under the cursor.
   */
  public short charWidth;
  public Image strawberrySprite;
  /**
   * The three fonts are created only in the menu setup. Every screen that draws text is reached
   * only after the menu has been painted at least once.
   */
  public static SpriteFont arialFont;
  public static BitmapFont brownFont;
  public static BitmapFont smallFont;
  public MidletGenerico midlet;
  /**
   * Milliseconds run sleeps between repaint requests.
   */
  private static final byte FRAME_SPEED = 20;
  /**
   * Horizontal centre of the 176 x 220 screen that all clips and positions assume.
   */
  private static final int BOX_CENTER_X = 88;
  private static final int SLIDE_END = 48;
  private static final int SLIDE_START = 28;

  /**
   * Per-glyph widths passed unchanged to the SpriteFont built from /arial.png in the menu setup.
   */
  public final byte[] fontWidths = new byte[]
  {
    5, 2, 3, 4, 5, 5, 5, 2, 3, 3, 3, 5, 2, 2, 2, 3, 4, 3, 4, 4, 5, 4, 4, 4, 4, 4, 2, 2, 4, 4,
    4, 6, 8, 7, 4, 5, 5, 5, 4, 5, 5, 1, 4, 5, 4, 7, 5, 5, 4, 5, 5, 4, 5, 5, 7, 9, 5, 5, 6, 2,
    3, 2, 3, 5, 2, 4, 4, 4, 4, 4, 3, 4, 4, 1, 2, 4, 1, 7, 4, 4, 4, 4, 3, 4, 2, 4, 5, 5, 4, 5,
    3, 3, 2, 3, 4, 4, 7, 7, 7, 7, 7, 7, 9, 5, 5, 5, 5, 5, 3, 2, 2, 3, 6, 5, 5, 5, 5, 5, 5, 5,
    5, 5, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4, 4, 4, 7, 4, 4, 4, 4, 4, 2, 2, 3, 3, 4, 4, 4, 4, 4, 4,
    4, 5, 4, 4, 4, 4, 4, 5, 4, 5
  };

  /**
   * Index of the dialog line being typed. Each screen that calls drawTypewriterLines resets it to
   * 0 in its setup.
   */
  public int dialogIndex = 9;

  /*constructor*/
  public GameCanvas(MidletGenerico midlet)
  {
    this.midlet = midlet;
    // Full-screen mode gives the canvas the whole display, which the fixed 176 x 220 coordinates
    // rely on.
    this.setFullScreenMode(true);
    // Queues the first paint, which runs the logo setup because state starts at STATE_PORTADA with
    // needsInit true.
    this.repaint();
  }

  /**
   * Dibuja un cuadro base con imagen principal.
   *
   * @param g gráficos.
   * @param mainImage imagen de fondo.
   */
  private static void drawBackground(Graphics g, Image mainImage)
  {
    // Centres the image on point (88, 110), the middle of the screen. A 176 x 220 image therefore
    // lands at (0, 0).
    g.drawImage(mainImage, BOX_CENTER_X - mainImage.getWidth() / 2,
                110 - mainImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Dibuja la flecha del botón izquierdo (anterior).
   *
   * @param g gráficos.
   * @param arrowX posición X del icono.
   * @param arrowY posición Y del icono.
   */
  private void drawLeftArrow(Graphics g, int arrowX, int arrowY)
  {
    // iconSheet holds the icons side by side, and IconLayout.offsets gives the x where each cell
    // starts. The clip limits drawing to one 13 px high cell, here the one from 0 to offsets[1].
    g.setClip(arrowX, arrowY, IconLayout.offsets[1], 13);
    g.drawImage(iconSheet, arrowX, arrowY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Dibuja la flecha del botón derecho (siguiente).
   *
   * @param g gráficos.
   * @param arrowX posición X del icono.
   * @param arrowY posición Y del icono.
   */
  private void drawRightArrow(Graphics g, int arrowX, int arrowY)
  {
    // Shifting the sheet left by offsets[1] puts the cell between offsets[1] and offsets[2] at
    // arrowX, inside the clip.
    g.setClip(arrowX, arrowY, IconLayout.offsets[2] - IconLayout.offsets[1], 13);
    g.drawImage(iconSheet, arrowX - IconLayout.offsets[1], arrowY,
                Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Dibuja la flecha de página siguiente.
   *
   * @param g gráficos.
   * @param arrowX posición X del icono.
   * @param arrowY posición Y del icono.
   */
  private void drawNextArrow(Graphics g, int arrowX, int arrowY)
  {
    // The next-page arrow is drawn one pixel right of the requested x, using the cell between
    // offsets[7] and offsets[8].
    int nextArrowX = arrowX + 1;
    g.setClip(nextArrowX, arrowY, IconLayout.offsets[8] - IconLayout.offsets[7], 13);
    g.drawImage(iconSheet, nextArrowX - IconLayout.offsets[7], arrowY,
                Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Dibuja la flecha de página anterior.
   *
   * @param g gráficos.
   * @param arrowX posición X del icono.
   * @param arrowY posición Y del icono.
   */
  private void drawPrevArrow(Graphics g, int arrowX, int arrowY)
  {
    // Uses the cell between offsets[6] and offsets[7], placed at arrowX by shifting the sheet left
    // by offsets[6].
    g.setClip(arrowX, arrowY, IconLayout.offsets[7] - IconLayout.offsets[6], 13);
    g.drawImage(iconSheet, arrowX
                - IconLayout.offsets[6], arrowY, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Dibuja un icono en la esquina inferior derecha.
   *
   * @param g gráficos.
   */
  private void drawBackButton(Graphics g)
  {
    // Right-aligns the cell between offsets[2] and offsets[3] 5 px from the right edge at y 206. A
    // 20 px wide cell, for example, starts at 176 - 20 - 5 = 151.
    g.setClip(176 - (IconLayout.offsets[3] - IconLayout.offsets[2])
              - 5, 206,
              IconLayout.offsets[3] - IconLayout.offsets[2], 13);
    g.drawImage(iconSheet, 176 - (IconLayout.offsets[3] - IconLayout.offsets[2])
                - 5 - IconLayout.offsets[2], 206, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Dibuja otro icono en la esquina inferior derecha.
   *
   * @param g gráficos.
   */
  private void drawExitButton(Graphics g)
  {
    // Same right-aligned placement for the cell between offsets[4] and offsets[5].
    g.setClip(176 - (IconLayout.offsets[5] - IconLayout.offsets[4])
              - 5, 206,
              IconLayout.offsets[5] - IconLayout.offsets[4], 13);
    g.drawImage(iconSheet, 176 - (IconLayout.offsets[5] - IconLayout.offsets[4])
                - 5 - IconLayout.offsets[4], 206, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Dibuja un icono en la esquina inferior izquierda.
   *
   * @param g gráficos.
   */
  private void drawSelectButton(Graphics g)
  {
    // Places the cell between offsets[3] and offsets[4] at x 5, y 207, one pixel lower than the
    // right-hand buttons.
    g.setClip(5, 207, IconLayout.offsets[4] - IconLayout.offsets[3], 13);
    g.drawImage(iconSheet, 5 - IconLayout.offsets[3], 207,
                Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Dibuja otro icono en la esquina inferior izquierda.
   *
   * @param g gráficos.
   */
  private void drawOkButton(Graphics g)
  {
    // Same bottom-left placement for the cell between offsets[5] and offsets[6].
    g.setClip(5, 207, IconLayout.offsets[6] - IconLayout.offsets[5], 13);
    g.drawImage(iconSheet, 5 - IconLayout.offsets[5], 207,
                Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Cursor principal apuntando a items.
   *
   * @param g gráficos.
   */
  private void drawCursor(Graphics g)
  {
    // The sprite is 16 x 12 and sits 25 px below cursorY. The screens compute cursorY with this
    // offset already taken into account.
    g.setClip(cursorX, cursorY + 25, 16, 12);
    g.drawImage(strawberrySprite, cursorX, cursorY + 25, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Loop principal del juego.
   */
  public final void run()
  {
    // Requests a repaint roughly every FRAME_SPEED ms until midlet.paused becomes true, then
    // returns so the thread ends. Exceptions, including interruption of the sleep, are swallowed
    // so the loop keeps going.
    while (!midlet.paused)
    {
      try
      {
        this.repaint();
        Thread.sleep(FRAME_SPEED);
      }
      catch (Exception e) {}
    }
  }

  /**
   * Evento de tecla presionada.
   *
   * @param keyCode código de tecla.
   */
  public final void keyPressed(int keyCode)
  {
    // soft keys
    switch (Math.abs(keyCode))
    {
      // Math.abs lets a negative soft-key code such as -6 match the same case as 6: 6 acts as OK
      // and 7 as BACK.
      case 6:
        handleKey(KEY_OK);
        return;

      case 7:
        handleKey(KEY_BACK);
        return;
    }

    // In the two number-entry screens the raw code first goes to the input box. A digit then edits
    // the number and is stopped by the digit check below.
    switch (state)
    {
      case STATE_RECIPIENT:
        recipientBox.handleKey(keyCode);
        break;

      case STATE_OWN_NUMBER:
        ownNumberBox.handleKey(keyCode);
        break;
    }

    // Digit key codes equal the characters '0'..'9'. Returning here stops number keys that
    // getGameAction may also map to directions from moving the menus.
    if (Character.isDigit((char) keyCode))
    {
      return;
    }

    // FIRE counts as OK, so the centre key confirms like the left soft key.
    switch (this.getGameAction(keyCode))
    {
      case Canvas.UP:
        handleKey(KEY_UP);
        return;

      case Canvas.DOWN:
        handleKey(KEY_DOWN);
        return;

      case Canvas.LEFT:
        handleKey(KEY_LEFT);
        return;

      case Canvas.RIGHT:
        handleKey(KEY_RIGHT);
        return;

      case Canvas.FIRE:
        handleKey(KEY_OK);
        return;
    }
  }

  /*returns selected index*/
  private short getSelectedIndex()
  {
    // Absolute index of the chosen text. Page 2, row 3 gives 2 * 5 + 3 = 13.
    return (short) (savedPage * 5 + itemIndex);
  }

  private short getSubIndex()
  {
    // Same five-per-page arithmetic for the recipients list, using subPage and subIndex.
    return (short) (subPage * 5 + subIndex);
  }

  private boolean isAtFirstItem()
  {
    if ((itemIndex == 0) && (pageIndex == 0))
    {
      return true;
    }

    return false;
  }

  private boolean isAtLastPage()
  {
    // True on the last page once the row is 3 or more, which stops DOWN there. With 24 texts the
    // last page is 4 and row 3 is item 23, the final one.
    if ((pageIndex == pageCount - 1)
        && (itemIndex >= 3))
    {
      return true;
    }

    return false;
  }

  private void handleKey(byte keyCode)
  {
    // Only logical keys arrive here. Each case either moves an index or sets state together with
    // needsInit, and some set actionPending so that paint finishes the transition.
    switch (state)
    {
      case STATE_MENU:

        // OK does not switch screens directly: it restarts the slide from SLIDE_START, and paint
        // switches once the slide finishes.
        if (keyCode == KEY_OK)
        {
          slideOffset = SLIDE_START;
          actionPending = true;
        }
        else if (keyCode == KEY_BACK)
        {
          exitGame();
        }
        else if (keyCode == KEY_UP)
        {
          menuIndex--;
        }
        else if (keyCode == KEY_DOWN)
        {
          menuIndex++;
        }

        // A byte remainder keeps its sign, so UP from row 0 gives -1 % 3 == -1, which the next
        // check turns into 2.
        menuIndex %= 3;

        if (menuIndex < 0)
        {
          menuIndex = 3 - 1;
        }

        break;

      case STATE_LIST:

        // Opening is deferred to paint, which moves to the item screen on the next frame.
        if (keyCode == KEY_OK)
        {
          actionPending = true;
        }
        else if (keyCode == KEY_BACK)
        {
          // BACK returns to the menu from the first page, and clearing itemTexts makes the next
          // screen rebuild its lines.
          pageIndex = 0;
          state = STATE_MENU;
          needsInit = true;
          itemTexts = null;
        }
        else if (pageCount > 0)
        {
          // Navigation needs at least one page; with pageCount 0 only OK and BACK do anything.
          switch (keyCode)
          {
            case KEY_UP:
              // UP is blocked at item 0 of page 0. From row 0 of a later page it lands on row 4 of
              // the previous page.
              if (!isAtFirstItem())
              {
                itemIndex--;
              }

              if ((pageIndex != 0) && (itemIndex < 0))
              {
                pageIndex--;
                itemIndex = 5 - 1;
              }

              break;

            case KEY_DOWN:
              // DOWN past row 4 moves to row 0 of the next page; isAtLastPage stops it at row 3 of
              // the last page.
              if (!isAtLastPage())
              {
                itemIndex++;
              }

              if ((pageIndex != pageCount) && (itemIndex >= 5))
              {
                pageIndex++;
                itemIndex = 0;
              }

              break;
          }
        }

        // Guard that keeps itemIndex in 0..23. The checks above normally keep it in 0..4, and -1
        // would become 23.
        itemIndex %= 24;

        if (itemIndex < 0)
        {
          itemIndex = 24 - 1;
        }

        break;

      case STATE_ABOUT:

        // The about screen only reacts to BACK.
        if (keyCode == KEY_BACK)
        {
          needsInit = true;
          state = STATE_MENU;
        }

        break;

      // Keys are ignored here; the info screen leaves by itself after 80 paints.
      case STATE_INFO:
        break;

      case STATE_HELP:

        // OK and BACK both return to the menu from page 0.
        if (keyCode == KEY_OK)
        {
          pageIndex = 0;
          state = STATE_MENU;
          needsInit = true;
          itemTexts = null;
        }
        else if (keyCode == KEY_BACK)
        {
          pageIndex = 0;
          state = STATE_MENU;
          needsInit = true;
          itemTexts = null;
        }
        else if (pageCount > 0)
        {
          switch (keyCode)
          {
            case KEY_UP:
              // The help screen's pageCount is the index of its last page, so DOWN may go up to
              // pageIndex == pageCount. With 12 lines, pageCount is 2 and pages 0..2 are
              // reachable.
              if (pageIndex != 0)
              {
                pageIndex--;
              }

              break;

            case KEY_DOWN:
              if (pageIndex != pageCount)
              {
                pageIndex++;
              }

              break;
          }
        }

        break;

      case STATE_ONEITEM:

        // OK continues to own-number entry with a fresh slide.
        if (keyCode == KEY_OK)
        {
          slideOffset = SLIDE_START;
          currentPage = 0;
          slideIn = true;
          state = STATE_OWN_NUMBER;
          needsInit = true;
          itemTexts = null;
        }
        else if (keyCode == KEY_BACK)
        {
          // BACK goes to the menu, not the list, and resets the list page.
          currentPage = 0;
          state = STATE_MENU;
          pageIndex = 0;
          needsInit = true;
          itemTexts = null;
        }
        else
        {
          if (pageCount > 0)
          {
            switch (keyCode)
            {
              case KEY_LEFT:
                // LEFT steps to the previous text, crossing page boundaries. From page 1, row 0 it
                // reaches page 0, row 4 (item 4). The text is then rewrapped and shown from its
                // start, and LEFT does nothing at item 0.
                if (getSelectedIndex() != 0)
                {
                  itemIndex--;

                  if (itemIndex < 0)
                  {
                    savedPage--;
                    pageIndex = savedPage;
                    itemIndex = 5 - 1;
                  }

                  loadPage();
                  charsShown = 0;

                  currentPage = 0;
                }
                else
                {
                  return;
                }

                break;

              case KEY_RIGHT:
                // RIGHT steps to the next text up to item 23. Row 4 wraps to row 0 of the next
                // page, so page 1, row 4 (item 9) becomes page 2, row 0 (item 10).
                if (getSelectedIndex() < 24 - 1)
                {
                  itemIndex++;

                  if (itemIndex >= 5)
                  {
                    savedPage++;
                    pageIndex = savedPage;
                    itemIndex = 0;
                  }

                  loadPage();
                  charsShown = 0;

                  currentPage = 0;
                }
                else
                {
                  return;
                }

                break;

              case KEY_UP:
                // UP and DOWN scroll the open text's pages within 0..pageCount - 1.
                if (currentPage != 0)
                {
                  currentPage--;
                }

                break;

              case KEY_DOWN:
                if (currentPage < pageCount - 1)
                {
                  currentPage++;
                }

                break;
            }
          }
        }

        break;

      case STATE_PREPARE_SEND:
        // Keys are ignored while sending; paint leaves this state when the worker ends.
        break;

      case STATE_SMS_ERROR:

        // OK and BACK both reopen the item screen; OK also restarts the slide and sets
        // actionPending.
        if (keyCode == KEY_OK)
        {
          slideOffset = SLIDE_START;
          actionPending = true;
          needsInit = true;
          state = STATE_ONEITEM;
          itemTexts = null;
        }
        else if (keyCode == KEY_BACK)
        {
          slideOffset = SLIDE_START;
          needsInit = true;
          state = STATE_ONEITEM;
          itemTexts = null;
        }

        break;

      case STATE_RECIPIENT:

        // OK starts the send screen, whose setup launches the worker.
        if (keyCode == KEY_OK)
        {
          needsInit = true;
          state = STATE_PREPARE_SEND;
          itemTexts = null;
        }
        else if (keyCode == KEY_BACK)
        {
          // BACK returns to own-number entry, whose setup builds a new empty box.
          actionPending = true;
          needsInit = true;
          slideOffset = SLIDE_START;
          slideIn = true;
          state = STATE_OWN_NUMBER;
          itemTexts = null;
        }
        else if (keyCode == KEY_LEFT)
        {
          // LEFT passes the special code -8 to the input box instead of navigating.
          recipientBox.handleKey(-8);
        }

        break;

      case STATE_OWN_NUMBER:

        if (keyCode == KEY_OK)
        {
          // OK moves on to recipient entry with a fresh slide.
          slideOffset = SLIDE_START;
          slideIn = true;
          actionPending = true;
          needsInit = true;
          state = STATE_RECIPIENT;
          itemTexts = null;
        }
        else if (keyCode == KEY_BACK)
        {
          needsInit = true;
          state = STATE_ONEITEM;
          itemTexts = null;
        }
        else if (keyCode == KEY_LEFT)
        {
          ownNumberBox.handleKey(-8);
        }

        break;

      case STATE_FINAL:

        if (keyCode == KEY_OK)
        {
          needsInit = true;
          state = STATE_ONEITEM;
          itemTexts = null;
        }
        else if (keyCode == KEY_BACK)
        {
          needsInit = true;
          state = STATE_ONEITEM;
          itemTexts = null;
        }

        break;

      case STATE_SELECT:

        // OK works only after LEFT or RIGHT has moved the cursor off its start x of 73. It then
        // saves the choice and shows the info screen.
        if (keyCode == KEY_OK)
        {
          if (cursorX != 73)
          {
            state = STATE_INFO;
            GameData.saveGame();
            needsInit = true;
          }
        }
        else if (keyCode == KEY_BACK)
        {
          exitGame();
        }
        else if (keyCode == KEY_RIGHT)
        {
          // RIGHT picks variant 1 and moves the sprite under the right-hand option; LEFT below
          // picks variant 0 on the left.
          GameData.variant = 1;
          cursorX = 120;
        }
        else if (keyCode == KEY_LEFT)
        {
          GameData.variant = 0;
          cursorX = 32;
        }

        break;
    }
  }

  /*Manages key repetition for navigation*/
  public final void keyRepeated(int keyCode)
  {
    // Repeats navigation while a direction is held. Unlike keyPressed, soft keys and FIRE are not
    // mapped and nothing reaches the input boxes.
    if (Character.isDigit((char) keyCode))
    {
      return;
    }

    switch (this.getGameAction(keyCode))
    {
      case Canvas.UP:
        handleKey(KEY_UP);
        return;

      case Canvas.DOWN:
        handleKey(KEY_DOWN);
        return;

      case Canvas.LEFT:
        handleKey(KEY_LEFT);
        return;

      case Canvas.RIGHT:
        handleKey(KEY_RIGHT);
        return;
    }
  }

  /** Cuts the text of the selected option into lines */
  private void loadPage()
  {
    // Wraps the selected text at 100 px and counts pages of five lines with integer division. For
    // example, 7 lines give 6 / 5 + 1 = 2 pages, and 0 lines still give -1 / 5 + 1 = 1, because
    // Java division truncates toward zero.
    itemTexts = brownFont.wrapText(menuItems[getSelectedIndex()], 100);
    itemCount = (short) itemTexts.length;
    pageCount = (byte) (((itemTexts.length - 1) / 5) + 1);
  }

  /*Closes game and frees resources*/
  private void exitGame()
  {
    // On the select screen no variant has been chosen yet, so nothing is saved there before
    // shutting down.
    if (state != STATE_SELECT)
    {
      GameData.saveGame();
    }

    GameData.shutdown();
    // Ends the MIDlet after GameData has been shut down.
    midlet.notifyDestroyed();
  }

  /* Sends an SMS to the given number */
  public final void sendSms(String message, String number)
  {
    String destination = "sms://" + number;
    MessageConnection connection = null;

    try
    {
      connection = (MessageConnection) Connector.open(destination);

      TextMessage smsMessage = (TextMessage) connection
          .newMessage(MessageConnection.TEXT_MESSAGE);

      smsMessage.setAddress(destination);
      smsMessage.setPayloadText(message);
      connection.send(smsMessage);
    }
    catch (Throwable e)
    {
      // Runs on the worker thread. Any Throwable switches to the error screen, and because state
      // is then no longer STATE_PREPARE_SEND, paint does not replace it with the final screen.
      state = STATE_SMS_ERROR;
    }
    finally
    {
      if (connection != null)
      {
        try
        {
          // Closing happens on success and failure alike; a failure while closing is ignored.
          connection.close();
        }
        catch (Exception e) {}
      }
    }
  }

  /**
   *  show texts repeadly by steps
   *
   * @param g graphs
   * @param lines list of textos
   */
  private void drawTypewriterLines(Graphics g, String[] lines)
  {
    // Called once per paint. It shows a growing prefix of lines[dialogIndex]: one more character
    // every second tick, with the mouth toggling every 10 ticks. Every 180 ticks of typeTimer it
    // moves to the next line. Once dialogIndex reaches the line count, the last line stays with
    // mouthFrame 1. A single-line text, for example, switches to that branch at typeTimer 180.
    byte lineCount = (byte) lines.length;

    if (dialogIndex < lineCount)
    {
      if (charsShown < lines[dialogIndex].length())
      {
        drawDialog(g, lines[dialogIndex].substring(0, charsShown),
                   mouthFrame);
      }
      else
      {
        drawDialog(g, lines[dialogIndex], mouthFrame);
      }

      // Stops typing once more than 80 characters have been revealed, so charsShown and charTick
      // freeze until the next line resets charsShown.
      if (charsShown <= 80)
      {
        if ((charTick % TYPE_SPEED_TICKS) == 0)
        {
          if (mouthFrame == 0)
          {
            mouthFrame++;
          }
          else
          {
            mouthFrame--;
          }
        }

        if ((charTick % 2) == 0)
        {
          charsShown++;
        }

        charTick++;
      }

      // typeTimer runs only up to MAX_TYPE_TICKS. After that no further line changes happen and
      // the current line stays on screen.
      if (typeTimer <= MAX_TYPE_TICKS)
      {
        if ((typeTimer % LINE_INTERVAL) == 0)
        {
          dialogIndex++;
          // A new line starts typing from its first character.
          charsShown = 0;
        }

        typeTimer++;

        return;
      }
    }
    else
    {
      drawDialog(g, lines[dialogIndex - 1], 1);
    }
  }

  /** draws dialog text wrapped inside screen limits */
  private void drawDialog(Graphics g, String text, int mouthFrame)
  {
    // Frame 0 draws the mouth image at (13, 179), or at (8, 170) for variant 0. Any other frame
    // restores that area by drawing the full background through a clip at (13, 179).
    if (mouthFrame == 0)
    {
      final int MOUTH_X_BASE = 13;
      final int MOUTH_Y_BASE = 179;
      int mouthX = MOUTH_X_BASE;
      int mouthY = MOUTH_Y_BASE;

      if (GameData.variant == 0)
      {
        final int VARIANT_MOUTH_X_OFFSET = 5;
        final int VARIANT_MOUTH_Y_OFFSET = 9;
        mouthX   = MOUTH_X_BASE - VARIANT_MOUTH_X_OFFSET;
        mouthY   = MOUTH_Y_BASE - VARIANT_MOUTH_Y_OFFSET;
      }

      g.setClip(mouthX, mouthY, mouthImage.getWidth(),
                mouthImage.getHeight());
      g.drawImage(mouthImage, mouthX, mouthY, Graphics.TOP | Graphics.LEFT);
    }
    else
    {
      g.setClip(13, 179, mouthImage.getWidth(), mouthImage.getHeight());
      g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    final int TEXT_X = 60;
    final int TEXT_Y = 165;
    final int TEXT_WIDTH = 88;

    // The text box starts at (60, 165) and is clipped to 88 px wide, while drawWrappedString is
    // given 115 as its width.
    g.setClip(TEXT_X, TEXT_Y, TEXT_WIDTH, 110);
    brownFont.drawWrappedString(g, text, TEXT_X, TEXT_Y, 115);
  }

  private void drawLogo(Graphics g, int x, int y, int frame)
  {
    // Clears the whole screen to a solid green before drawing the logo.
    g.setClip(0, 0, 176, 220);
    g.setColor(0x99cc00);
    g.fillRect(0, 0, 176, 220);
    // logoImage is a strip of four frames side by side. The clip shows one quarter, and the shift
    // selects a frame: a 400 px strip at frame 2 is drawn at x - 200.
    g.setClip(x, y, logoImage.getWidth() / 4, logoImage.getHeight());
    g.drawImage(logoImage,
                x - (logoImage.getWidth() * frame / 4), y, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Two-phase slide that returns true when finished. With slideOffset starting at 28, the sprite
   * is drawn at cursorX, -5, -10 and -15 (cursorTempX is left one lower after each draw). At 48
   * the phase ends at -16. It then moves right 5 px per paint (-11, -6, -1) until cursorTempX
   * reaches or passes cursorX, where it snaps back and reports done.
   */
  private boolean drawSlideAnimation(Graphics g)
  {
    boolean done = false;

    if (slideIn)
    {
      if (slideOffset < SLIDE_END)
      {
        cursorTempX = (cursorX - slideOffset) + SLIDE_START;
        g.setClip(cursorTempX, cursorY + 25, 16, 12);
        g.drawImage(strawberrySprite, cursorTempX, cursorY + 25,
                    Graphics.TOP | Graphics.LEFT);
        cursorTempX--;
      }
      else
      {
        slideIn = false;
        g.setClip(cursorTempX, cursorY + 25, 16, 12);
        g.drawImage(strawberrySprite, cursorTempX, cursorY + 25,
                    Graphics.TOP | Graphics.LEFT);
        cursorTempX += PIXEL_STEP;
      }
    }
    else
    {
      if (cursorTempX < cursorX)
      {
        g.setClip(cursorTempX, cursorY + 25, 16, 12);
        g.drawImage(strawberrySprite, cursorTempX, cursorY + 25,
                    Graphics.TOP | Graphics.LEFT);
        cursorTempX += PIXEL_STEP;
      }
      else
      {
        done = true;
        cursorTempX = cursorX;
      }
    }

    return done;
  }

  /** principal draw*/
  public final void paint(Graphics g)
  {
    // Each case runs its one-time setup when needsInit is set and then draws its screen. The
    // shared timers are stepped after the switch.
    switch (state)
    {
      case STATE_INFO:

        // Loads the variant's intro background and draws it once, on the setup paint only.
        // GameData.loadAssets is also called once here.
        if (needsInit)
        {
          try
          {
            if (GameData.variant == 0)
            {
              introBackground = Image.createImage("/bg_inicio2.png");
            }
            else
            {
              introBackground = Image.createImage("/bg_inicio.png");
            }
          }
          catch (Exception e) {}

          g.setClip(0, 0, 176, 220);
          g.drawImage(introBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

          needsInit = false;
          GameData.loadAssets();
        }

        break;

      case STATE_MENU:

        // Drops the intro and logo images and requests garbage collection before loading the
        // menu's images and fonts.
        if (needsInit)
        {
          slideIn = true;
          introBackground = null;
          logoImage = null;
          System.gc();

          try
          {
            if (GameData.variant == 0)
            {
              mouthImage = Image.createImage("/boca_cerrada2.png");
              background = Image.createImage("/bg2.png");
            }
            else
            {
              mouthImage = Image.createImage("/boca.png");
              background = Image.createImage("/bg.png");
            }

            strawberrySprite = Image.createImage("/sprite_fresa.png");

            Image.createImage("/bocadillo.png");

            // The character list and the offset list are passed together to BitmapFont with the
            // brown font image.
            final char[] CHAR_MAP_MARRON = 
            {
              ' ', 'а', 'б', 'в', 'г', 'д', 'е', 'ё', 'ж', 'з', 'и', 'й', 'к', 'л', 'м', 'н', 'о', 'п', 'р', 'с', 'т', 'у', 'Ф', 'х',
              'ц', 'ч', 'ш', 'щ', 'ъ', 'ы', 'ь', 'э', 'ю', 'я', 'А', 'Б', 'В', 'Г', 'Д', 'Е', 'Ё', 'Ж', 'З', 'И', 'Й', 'К',
              'Л', 'М', 'Н', 'О', 'П', 'Р', 'С', 'Т', 'У', 'ф', 'Х', 'Ц', 'Ч', 'Ш', 'Щ', 'Ъ', 'Ы', 'Ь', 'Э', 'Ю', 'Я',
              '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', ',', '.', '!', '¡', '¿', '?', 
              '%', '$', '&', '#', '(', ')', '=', '\'', '"', '+', '-', '*', '/', '{', '}', '[', ']'
            };

            final int[] OFFSETS_MARRON = 
            {
              0, 6, 10, 14, 17, 20, 24, 28, 32, 37, 40, 44, 48, 51, 55, 60, 64, 68, 72, 76, 80, 83,
              88, 93, 97, 102, 106, 111, 117, 121, 126, 130, 134, 140, 144, 151, 155, 159, 163, 170,
              175, 180, 189, 193, 198, 203, 207, 212, 219, 224, 229, 234, 238, 243, 248, 253, 258,
              263, 269, 273, 280, 288, 294, 300, 304, 308, 315, 320, 324, 326, 330, 334, 339, 343,
              347, 351, 355, 359, 360, 361, 362, 363, 364, 368, 373, 379, 384, 391, 395, 398, 401,
              405, 406, 409, 414, 416, 418, 422, 425, 428, 430, 432
            };

            brownFont = new BitmapFont("/arial_9_marron.png", CHAR_MAP_MARRON, OFFSETS_MARRON, 1, 21);
            arialFont = new SpriteFont("/arial.png", fontWidths);

            // The same character list, paired with a second offset table, builds the bold font.
            final char[] CHAR_MAP_NEGRITA = 
            {
              ' ', 'а', 'б', 'в', 'г', 'д', 'е', 'ё', 'ж', 'з', 'и', 'й', 'к', 'л', 'м', 'н', 'о', 'п', 'р', 'с', 'т', 'у', 'Ф', 'х',
              'ц', 'ч', 'ш', 'щ', 'ъ', 'ы', 'ь', 'э', 'ю', 'я', 'А', 'Б', 'В', 'Г', 'Д', 'Е', 'Ё', 'Ж', 'З', 'И', 'Й', 'К',
              'Л', 'М', 'Н', 'О', 'П', 'Р', 'С', 'Т', 'У', 'ф', 'Х', 'Ц', 'Ч', 'Ш', 'Щ', 'Ъ', 'Ы', 'Ь', 'Э', 'Ю', 'Я',
              '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', ':', ',', '.', '!', '¡', '¿', '?', 
              '%', '$', '&', '#', '(', ')', '=', '\'', '"', '+', '-', '*', '/', '{', '}', '[', ']'
            };

            final int[] OFFSETS_NEGRITA = 
            {
              0, 0, 6, 11, 17, 23, 27, 33, 38, 43, 49, 53, 59, 65, 70, 76, 82, 87, 93, 104, 109, 113,
              119, 127, 132, 138, 143, 151, 160, 166, 174, 180, 185, 193, 198, 204, 210, 216, 221, 228,
              233, 238, 246, 251, 257, 263, 268, 274, 280, 286, 292, 297, 302, 308, 314, 321, 329, 334,
              341, 346, 354, 363, 371, 379, 385, 390, 398, 404, 409, 413, 418, 423, 429, 434, 439, 444,
              449, 454, 456, 458, 460, 462, 464, 470, 476, 485, 490, 496, 498, 504, 507, 510, 515, 521,
              527, 530, 534, 538, 543, 548, 551, 554
            };

            smallFont = new BitmapFont("/arial_9_negro_negrita.png", CHAR_MAP_NEGRITA, OFFSETS_NEGRITA, 1, 21);

            iconSheet = Image.createImage("/spriteiconos.png");
          }
          catch (Exception e) {}

          // Restarts the dialog typing for the menu hint, which is wrapped at 150 px.
          needsInit = false;

          charsShown = 0;
          actionPending = false;
          mouthFrame = 0;
          dialogIndex = 0;
          typeTimer = 1;
          dialogLines = brownFont.wrapText(GameData.hints[9][GameData.language],
                                           150);
          charTick = 0;
        }

        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);

        // Draws the three titles 25 px apart from y 70. For the selected row, the cursor is placed
        // 7 px plus the 16 px sprite width left of the centred title. cursorY is set so that
        // cursorY + 25 equals the title's y; row 1, for example, gives cursorY 70 and the sprite
        // at 95.
        for (int i = 0; i < 3; i++)
        {
          smallFont.drawCenteredString(g,
                                       GameData.titles[i][GameData.language],
                                       70 + (25 * i));

          if (i == menuIndex)
          {
            cursorX = BOX_CENTER_X - (smallFont.stringWidth(GameData.titles[i][GameData.language]) / 2) - 7 - 16;
            cursorY = 64 + (25 * i) - 7 - 12;
          }
        }

        drawExitButton(g);
        drawOkButton(g);
        drawTypewriterLines(g, dialogLines);

        // While OK is pending, the slide replaces the still cursor. When it finishes, rows 0, 1
        // and 2 open the list, help and about screens.
        if (actionPending)
        {
          if (drawSlideAnimation(g))
          {
            switch (menuIndex)
            {
              case 0:
                state = STATE_LIST;
                break;

              case 1:
                state = STATE_HELP;
                break;

              case 2:
                state = STATE_ABOUT;
                break;

              case 4:
                exitGame();
                break;
            }

            needsInit = true;
          }

          // Skipping drawCursor keeps the still sprite from being drawn over the sliding one.
          break;
        }

        drawCursor(g);

        break;

      case STATE_LIST:

        if (needsInit)
        {
          // Resets the list to page 0 with 24 items.
          System.gc();
          needsInit = false;

          charsShown = 0;

          pageIndex = 0;
          itemCount = 24;
          // With 24 texts, (24 - 1) % 5 is 3, so pageCount is 23 / 5 + 1 = 5, for pages 0..4.
          pageCount = (byte) (((menuItems.length - 1) % 5 == 0) ? (menuItems.length - 1) / 5
                              : ((menuItems.length - 1) / 5) + 1);
          actionPending = false;
          mouthFrame = 0;
          charTick = 0;
          dialogIndex = 0;
          typeTimer = 1;
        }

        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);
        smallFont.drawCenteredString(g,
                                     GameData.titles[0][GameData.language], 55);

        int i = -1;

        if (pageIndex != pageCount)
        {
          // Draws up to five rows of the current page and stops after index itemCount - 1. On page
          // 4, i runs 20..23. Each row shows the first 19 characters plus "...", so every text
          // needs at least 19 characters or substring throws.
          for (int k = 0; (i < itemCount - 1) && (k < 5);
               k++)
          {
            i = (pageIndex * 5) + k;

            if (k == itemIndex)
            {
              cursorX = 18;
              // Row k draws its text at 70 + (font height + 2) * k, and this cursorY puts the
              // sprite at 67 + 14 * k.
              cursorY = 72 + (12 * k) - 30 + (k * 2);
            }

            g.setClip(0, 0, 176, 220);

            brownFont.drawString(g,
                                 "-" + menuItems[i].substring(0, 19) + "...",
                                 37,
                                 70 + ((brownFont.getHeight() + 2) * k));
          }

          // The first page shows only the next arrow, the last page only the previous arrow, and
          // middle pages show both.
          if (pageCount != 0)
          {
            if (pageIndex == 0)
            {
              drawNextArrow(g, 158, 100);
            }
            else if (pageIndex == pageCount - 1)
            {
              drawPrevArrow(g, 159, 90);
            }
            else
            {
              drawNextArrow(g, 158, 100);
              drawPrevArrow(g, 159, 90);
            }
          }

          drawBackButton(g);
          drawOkButton(g);

          g.setClip(0, 0, 176, 220);

          // The hint is rewrapped at 140 px on every paint and typed by drawTypewriterLines.
          dialogLines = smallFont.wrapText(GameData.hints[1][0], 140);

          drawTypewriterLines(g, dialogLines);
        }

        // Unlike the menu, the list opens the item on the paint after OK, without a slide.
        if (actionPending)
        {
          state = STATE_ONEITEM;
          needsInit = true;
          itemTexts = null;
        }

        drawCursor(g);

        break;

      case STATE_ABOUT:

        // Resets the dialog typing and wraps the first about text into boxLines.
        if (needsInit)
        {
          needsInit = false;
          boxLines = brownFont.wrapText(GameData.optionTexts[GameData.language][0],
                                        100);
          charsShown = 0;
          charTick = 0;
          dialogIndex = 0;
          typeTimer = 1;
          mouthFrame = 0;
        }

        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);

        smallFont.drawCenteredString(g,
                                     GameData.titles[3][GameData.language], 55);

        arialFont.drawCenteredString(g,
                                     GameData.optionTexts[GameData.language][0], 71);
        brownFont.drawCenteredString(g,
                                     GameData.optionTexts[GameData.language][1], 81);
        brownFont.drawCenteredString(g,
                                     GameData.optionTexts[GameData.language][2], 91);
        arialFont.drawCenteredString(g,
                                     GameData.optionTexts[GameData.language][3], 101);
        brownFont.drawCenteredString(g,
                                     GameData.optionTexts[GameData.language][4], 111);
        brownFont.drawCenteredString(g,
                                     GameData.optionTexts[GameData.language][5], 121);
        arialFont.drawCenteredString(g,
                                     GameData.optionTexts[GameData.language][6], 131);

        dialogLines = smallFont.wrapText(GameData.hints[8][0], 140);

        drawTypewriterLines(g, dialogLines);

        drawBackButton(g);

        break;

      case STATE_ONEITEM:
        if (needsInit)
        {
          System.gc();
          needsInit = false;

          // Captures the list page so that getSelectedIndex keeps pointing at the opened text
          // while LEFT and RIGHT move between items.
          savedPage = pageIndex;
          loadPage();

          charsShown = 0;
          charTick = 0;
          dialogIndex = 0;
          typeTimer = 1;
          g.setClip(0, 0, 176, 220);
          drawBackground(g, background);
          mouthFrame = 0;
        }

        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);
        // The title carries the 1-based item number: index 13 is shown as 14.
        smallFont.drawCenteredString(g,
                                     GameData.titles[11][GameData.language] + "  " + (getSelectedIndex() + 1), 55);

        i = -1;

        if (currentPage != pageCount)
        {
          // Draws up to five wrapped lines of the current page, centred from y 70, stopping at the
          // last line.
          for (int k = 0; (i < itemCount - 1) && (k < 5); k++)
          {
            i = (currentPage * 5) + k;

            brownFont.drawCenteredString(g, itemTexts[i],
                                         70 + (brownFont.getHeight() * k));
          }
        }

        // The left arrow is hidden on item 0 and the right arrow on item 23, matching where LEFT
        // and RIGHT stop in handleKey.
        if (getSelectedIndex() != 0)
        {
          drawLeftArrow(g, 10, 83);
        }

        if (getSelectedIndex() < 23)
        {
          drawRightArrow(g, 161, 83);
        }

        // A one-page text (pageCount 1) matches none of these branches, so no page arrows appear.
        if (pageCount != 0)
        {
          if ((currentPage == 0) && (currentPage != pageCount - 1))
          {
            drawNextArrow(g, BOX_CENTER_X - IconLayout.offsets[1] / 2, 140);
          }
          else if ((currentPage == pageCount - 1) && (currentPage != 0))
          {
            drawPrevArrow(g, BOX_CENTER_X - IconLayout.offsets[1] / 2, 135);
          }
          else if ((currentPage > 0) && (currentPage < pageCount - 1))
          {
            drawNextArrow(g, BOX_CENTER_X - IconLayout.offsets[1] / 2, 140);
            drawPrevArrow(g, BOX_CENTER_X - IconLayout.offsets[1] / 2, 135);
          }
        }

        g.setClip(0, 0, 176, 220);
        dialogLines = smallFont.wrapText(GameData.hints[2][0], 140);
        drawTypewriterLines(g, dialogLines);

        drawSelectButton(g);
        drawBackButton(g);

        break;

      case STATE_HELP:

        if (needsInit)
        {
          System.gc();
          needsInit = false;
          // Stores the index of the last page rather than a count. 12 lines give (12 - 1) / 5 = 2,
          // so pages 0..2; 5 lines or fewer give 0 and disable paging.
          itemTexts = brownFont.wrapText(GameData.pageTexts[GameData.language],
                                         100);
          itemCount = (short) itemTexts.length;
          pageCount = (byte) ((itemTexts.length - 1) / 5);
          charsShown = 0;
          charTick = 0;
          dialogIndex = 0;
          typeTimer = 1;
          mouthFrame = 0;
        }

        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);
        smallFont.drawCenteredString(g,
                                     GameData.titles[1][GameData.language], 55);

        i = -1;

        // Draws up to five help lines from x 38, stopping at the last line on the final page.
        for (int k = 0; (i < itemCount - 1) && (k < 5);
             k++)
        {
          i = (pageIndex * 5) + k;

          brownFont.drawString(g, itemTexts[i], 38, 72 + (brownFont.getHeight() * k));
        }

        if (pageCount != 0)
        {
          if (pageIndex == 0)
          {
            drawNextArrow(g, 158, 100);
          }
          else if (pageIndex == pageCount)
          {
            drawPrevArrow(g, 159, 90);
          }
          else
          {
            drawNextArrow(g, 158, 100);
            drawPrevArrow(g, 159, 90);
          }
        }

        g.setClip(0, 0, 176, 220);
        dialogLines = smallFont.wrapText(GameData.hints[8][0], 140);
        drawTypewriterLines(g, dialogLines);
        drawBackButton(g);

        break;

      case STATE_RECIPIENT:
        if (needsInit)
        {
          System.gc();
          needsInit = false;

          charsShown = 0;
          charTick = 0;
          // Each entry into this screen creates a new empty box, so a recipient typed earlier is
          // dropped.
          recipientBox = new TextInputCanvas("", (short) 14);
          mouthFrame = 0;
        }

        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);

        smallFont.drawCenteredString(g,
                                     GameData.titles[7][GameData.language], 68);
        // White entry field with a black border.
        g.setColor(0xff, 0xff, 0xff);
        g.fillRect(48, 92, 81, 14);
        g.setColor(0x000000);
        g.drawRect(48, 92, 81, 14);

        // Chooses the caret width, using the default of 8 when the cursor sits after the text.
        if ((recipientBox.cursor > (recipientBox.text.length() - 1))
            || (recipientBox.text.length() == 0))
        {
          charWidth = 8;
        }
        else
        {
          charWidth = (short) brownFont.charWidth(recipientBox.text.charAt(
              recipientBox.cursor));
        }

        if (blinkTimer < 10)
        {
          // The caret box starts at the pixel width of the text before the cursor. It is drawn
          // only while blinkTimer is below 10.
          g.drawRect(51 + brownFont.stringWidth(recipientBox.text.substring(0,
                     recipientBox.cursor)), 94, charWidth, 10);
        }

        brownFont.drawString(g, recipientBox.text, 51, 94);

        // Types a single hint line inline, with the same character and mouth timing as
        // drawTypewriterLines but without moving to further lines.
        if (charsShown < GameData.hints[6][GameData.language].length())
        {
          drawDialog(g,
                     GameData.hints[6][GameData.language].substring(0, charsShown),
                     mouthFrame);
        }
        else
        {
          drawDialog(g, GameData.hints[6][GameData.language], mouthFrame);
        }

        if (charsShown <= 80)
        {
          if ((charTick % TYPE_SPEED_TICKS) == 0)
          {
            if (mouthFrame == 0)
            {
              mouthFrame++;
            }
            else
            {
              mouthFrame--;
            }
          }

          if ((charTick % 2) == 0)
          {
            charsShown++;
          }

          charTick++;
        }

        drawBackButton(g);
        drawOkButton(g);

        break;

      case STATE_OWN_NUMBER:
        if (needsInit)
        {
          System.gc();
          needsInit = false;

          charsShown = 0;
          charTick = 0;
          // A new empty box is created on each entry, so going back here from recipient entry
          // starts the own number over.
          ownNumberBox = new TextInputCanvas("", (short) 10);
          mouthFrame = 0;
        }

        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);

        smallFont.drawCenteredString(g,
                                     GameData.titles[8][GameData.language], 70);

        g.setColor(0xff, 0xff, 0xff);
        g.fillRect(48, 92, 74, 14);
        g.setColor(0x000000);
        g.drawRect(48, 92, 74, 14);

        // Same caret width rule as the recipient field.
        if ((ownNumberBox.cursor > (ownNumberBox.text.length() - 1))
            || (ownNumberBox.text.length() == 0))
        {
          charWidth = 8;
        }
        else
        {
          charWidth = (short) brownFont.charWidth(ownNumberBox.text.charAt(
              ownNumberBox.cursor));
        }

        if (blinkTimer < 10)
        {
          g.drawRect(51 + brownFont.stringWidth(ownNumberBox.text.substring(0,
                     ownNumberBox.cursor)), 94, charWidth, 10);
        }

        brownFont.drawString(g, ownNumberBox.text, 51, 94);

        if (charsShown < GameData.hints[3][GameData.language].length())
        {
          drawDialog(g,
                     GameData.hints[3][GameData.language].substring(0, charsShown),
                     mouthFrame);
        }
        else
        {
          drawDialog(g, GameData.hints[3][GameData.language], mouthFrame);
        }

        if (charsShown <= 80)
        {
          if ((charTick % TYPE_SPEED_TICKS) == 0)
          {
            if (mouthFrame == 0)
            {
              mouthFrame++;
            }
            else
            {
              mouthFrame--;
            }
          }

          if ((charTick % 2) == 0)
          {
            charsShown++;
          }

          charTick++;
        }

        drawBackButton(g);
        drawOkButton(g);

        break;

      case STATE_SMS_ERROR:

        // Only the mouth frame is reset; the screen shows a fixed label and a back button.
        if (needsInit)
        {
          needsInit = false;
          mouthFrame = 0;
        }

        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);

        smallFont.drawCenteredString(g,
                                     GameData.labels[6][GameData.language], 80);

        drawBackButton(g);

        break;

      case STATE_PREPARE_SEND:
        if (needsInit)
        {
          needsInit = false;

          // The worker is started once, by the setup paint. It takes the part of the selected text
          // before the first "@", adds a newline and the own number, and sends it to the recipient
          // chosen by recipientIndex.
          sendThread = new Thread()
          {
            public final void run()
            {
              try
              {
                messageTokens = new TextTokenizer(menuItems[getSelectedIndex()], "@");

                String messageText = messageTokens.nextToken();

                // 1: recipient from the list, 0: recipient typed by the user
                if (recipientIndex == 1)
                {
                  sendSms(messageText + "\n" + ownNumberBox.text,
                          recipients[getSubIndex()]);
                }
                else if (recipientIndex == 0)
                {
                  sendSms(messageText + "\n" + ownNumberBox.text,
                          recipientBox.text);
                }
              }
              catch (Exception e)
              {
                // Any exception while building or sending, for example a missing box, also leads
                // to the error screen.
                state = STATE_SMS_ERROR;
              }
            }
          };

          sendThread.start();
        }

        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);
        smallFont.drawCenteredString(g,
                                     GameData.labels[5][GameData.language],
                                     111);

        // The dots cycle over 90 paints: one dot for ticks 0..29, two for 30..59, three for 60..88
        // and none at 89. They are drawn just right of the centred label's right edge, at y 200.
        if ((dotTick >= 0) && (dotTick < 30))
        {
          smallFont.drawString(g, ".",
                               BOX_CENTER_X + (smallFont.stringWidth(GameData.labels[5][GameData.language])
                                     / 2), 200);
        }
        else if ((dotTick >= 30) && (dotTick < 60))
        {
          smallFont.drawString(g, "..",
                               BOX_CENTER_X + (smallFont.stringWidth(GameData.labels[5][GameData.language])
                                     / 2), 200);
        }
        else if ((dotTick >= 60) && (dotTick < 89))
        {
          smallFont.drawString(g, "...",
                               BOX_CENTER_X + (smallFont.stringWidth(GameData.labels[5][GameData.language])
                                     / 2), 200);
        }

        dotTick++;

        if (dotTick == 90)
        {
          dotTick = 0;
        }

        // The result is decided only after the worker has ended. If the worker already set the
        // error state, this check fails and the error screen stays.
        if (!sendThread.isAlive() && (state == STATE_PREPARE_SEND))
        {
          state = STATE_FINAL;
          needsInit = true;
          sendThread = null;
        }

        break;

      case STATE_FINAL:

        if (needsInit)
        {
          // Restarts typing for the closing hint, wrapped at 150 px.
          needsInit = false;
          mouthFrame = 0;
          dialogLines = brownFont.wrapText(GameData.hints[10][GameData.language],
                                           150);
          dialogIndex = 0;
          charsShown = 0;
          typeTimer = 1;
          charTick = 0;
        }

        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);
        drawTypewriterLines(g, dialogLines);

        smallFont.drawCenteredString(g,
                                     GameData.labels[7][GameData.language], 75);

        drawBackButton(g);

        break;

      case STATE_PORTADA:

        // Loads the logo strip and starts its frame counter.
        if (needsInit)
        {
          System.gc();

          try
          {
            logoImage = Image.createImage("/logoZed.png");
          }
          catch (Exception e) {}

          logoFrame = 0;
          needsInit = false;
          logoTimer = 0;
        }

        // Dividing the width by 8 centres one quarter-width frame; a 400 px strip gives x = 88 -
        // 50.
        drawLogo(g, BOX_CENTER_X - (logoImage.getWidth() / 8),
                 110 - (logoImage.getHeight() / 2),
                 logoFrame);

        // Each frame change takes effect on the paint after the one where logoTimer hits 10, 20 or
        // 30.
        if (logoTimer == 10)
        {
          logoFrame = 1;
        }
        else if (logoTimer == 20)
        {
          logoFrame = 2;
        }
        else if (logoTimer == 30)
        {
          logoFrame = 3;
        }

        // At logoTimer 79 the logo image is released and the saved game is loaded. With a save the
        // info screen follows; otherwise the variant selection.
        if (logoTimer == 79)
        {
          needsInit = true;
          logoImage = null;
          hasSave = GameData.loadGame();

          if (hasSave)
          {
            state = STATE_INFO;
          }
          else
          {
            state = STATE_SELECT;
          }
        }

        break;

      case STATE_SELECT:
        try
        {
          // The selection images are loaded again on every paint of this screen.
          background = Image.createImage("/inicio.png");
          iconSheet = Image.createImage("/spriteiconos.png");
          strawberrySprite = Image.createImage("/sprite_fresa.png");
        }
        catch (Exception e) {}

        drawExitButton(g);
        drawOkButton(g);
        g.setClip(0, 0, 176, 220);
        drawBackground(g, background);

        if (needsInit)
        {
          // Start x 73 lies between the two choices and marks that nothing is chosen yet, which
          // keeps OK from working in handleKey.
          cursorX = 73;
          cursorY = 80;
          needsInit = false;
        }

        drawExitButton(g);
        drawOkButton(g);
        drawCursor(g);

        break;
    }

    // logoTimer and introTimer count only during their own screens, while the blink and frame
    // counters run on every paint.
    if (state == STATE_PORTADA)
    {
      logoTimer++;
    }

    if (state == STATE_INFO)
    {
      introTimer++;
    }

    blinkTimer++;
    frameTick++;

    // introTimer grows only in the info screen, so this fires after 80 info paints and moves to
    // the menu, whose setup then runs.
    if (introTimer >= 80)
    {
      introTimer = 0;
      state = STATE_MENU;
      needsInit = true;
    }

    if (blinkTimer >= 20)
    {
      blinkTimer = 0;
    }

    if (frameTick >= 3)
    {
      frameTick = 0;
    }

    // Keeps slideOffset cycling through SLIDE_START + 5 .. SLIDE_END + 5 in 5 px steps.
    // drawSlideAnimation reads this during the menu and item slides.
    if (slideOffset > SLIDE_END)
    {
      slideOffset = SLIDE_START;
    }

    slideOffset += PIXEL_STEP;
  }
}
