// Stand-in for Minecraft's SpriteSet: the textures a particle type's JSON lists.
package net.minecraft.client.particle;

import net.minecraft.resources.Identifier;

public interface SpriteSet {
    Identifier get(int age, int lifetime);
}
