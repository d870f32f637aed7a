// Stand-in for Minecraft's CompoundTag: named in signatures only here.
package net.minecraft.nbt;

public class CompoundTag {
}
