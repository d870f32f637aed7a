// Stand-in for Minecraft's ModelBaker: what a model gets while baking.
package net.minecraft.client.resources.model;

import net.minecraft.client.resources.model.sprite.MaterialBaker;

public interface ModelBaker {
    MaterialBaker materials();
}
