// Stand-in for AE2's RelativeSide: a side named relative to a block's front.
package appeng.api.orientation;

public enum RelativeSide {
    FRONT, BACK, TOP, BOTTOM, LEFT, RIGHT
}
