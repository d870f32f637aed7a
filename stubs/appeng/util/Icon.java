// Stand-in for AE2's Icon: the GUI icons this mod names.
package appeng.util;

public enum Icon {
    SLOT_BACKGROUND, ARROW_DOWN, PRIORITY, ARROW_LEFT, ARROW_RIGHT
}
