/**
 * Holds one public ascending table of nine offsets, starting at zero.
 */
public final class IconLayout {
    public static final short offsets[] = {
        0, 7, 14, 29, 43, 57, 72, 85, 98
    };
}
