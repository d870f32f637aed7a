// Stand-in for AE2's SlotSemantic: what a group of menu slots is for.
package appeng.menu;

public record SlotSemantic(String id, boolean playerSide, int quickMovePriority) {
}
