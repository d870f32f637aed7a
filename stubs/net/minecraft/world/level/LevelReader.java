// Stand-in for Minecraft's LevelReader: a readable level.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
