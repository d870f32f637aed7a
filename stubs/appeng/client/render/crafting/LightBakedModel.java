// Stand-in for AE2's LightBakedModel: the baked model of a lit crafting block; keeps the sprites it was given (nothing is rendered).
package appeng.client.render.crafting;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public record LightBakedModel(TextureAtlasSprite ringCorner, TextureAtlasSprite ringSideHor,
        TextureAtlasSprite ringSideVer, TextureAtlasSprite base, TextureAtlasSprite light) implements BlockStateModel {
}
