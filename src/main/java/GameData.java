import java.io.InputStreamReader;
import java.io.Reader;
import javax.microedition.rms.RecordStore;

// The texts of every screen and the character chosen on the select screen, saved in RMS
public final class GameData {
    // The character: 0 chosen with LEFT, 1 with RIGHT
    public static byte variant = 0;
    // The column of the text tables; Russian is the only one that the fonts can draw
    public static byte language = 0;

    /**
     * Every table is read as [row][language] and has one column, so only language 0 fits;
     * optionTexts is indexed [language][row] instead.
     */
    public static String titles[][] = new String[12][1];
    public static String hints[][] = new String[11][1];
    public static String labels[][] = new String[8][1];
    public static String optionTexts[][] = new String[1][7];
    public static String pageTexts[] = new String[1];
    public static String defaultMenu[] = new String[24];

    private static final String TEXTS = "/texts.txt";
    private static final String STORE = "GameData";
    private static RecordStore store;

    // Reads the texts, one a line in the order of the tables above
    public static void loadAssets() {
        try {
            // A missing resource throws inside the try, and the catch then leaves every table
            // unfilled.
            Reader reader = new InputStreamReader(GameData.class.getResourceAsStream(TEXTS), "UTF-8");
            StringBuffer buffer = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1)
                buffer.append((char) c);
            reader.close();

            // Lines split at "\n" only, so a file with "\r\n" endings leaves "\r" on the end of
            // each text.
            TextTokenizer lines = new TextTokenizer(buffer.toString(), "\n");
            // The order must match the file: 12 titles, 11 hints, 8 labels, 7 options, 1 page text
            // and 24 menu texts, 63 lines in all.
            readRows(titles, lines);
            readRows(hints, lines);
            readRows(labels, lines);
            readLines(optionTexts[language], lines);
            readLines(pageTexts, lines);
            readLines(defaultMenu, lines);
        } catch (Exception e) {
        }
    }

    private static void readRows(String table[][], TextTokenizer lines) {
        for (int row = 0; row < table.length; row++)
            table[row][language] = lines.nextToken();
    }

    private static void readLines(String column[], TextTokenizer lines) {
        for (int row = 0; row < column.length; row++)
            column[row] = lines.nextToken();
    }

    private static RecordStore open() throws Exception {
        // Created when absent, then kept open until shutdown().
        if (store == null)
            store = RecordStore.openRecordStore(STORE, true);
        return store;
    }

    public static void saveGame() {
        try {
            // One record of one byte: the first record added to a new store gets id 1, which
            // setRecord and getRecord then use.
            byte data[] = { variant };
            if (open().getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
        } catch (Exception e) {
        }
    }

    // Restores the saved character; false when none is saved
    public static boolean loadGame() {
        try {
            if (open().getNumRecords() > 0) {
                variant = store.getRecord(1)[0];
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void shutdown() {
        try {
            if (store != null)
                store.closeRecordStore();
        } catch (Exception e) {
        }
        // Reset even when closing throws, so the next open() opens the store again.
        store = null;
    }
}
