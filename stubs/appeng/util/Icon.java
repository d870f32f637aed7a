// Stand-in for AE2's Icon: the icons this mod's widgets name.
package appeng.util;

public enum Icon {
    ARROW_DOWN
}
