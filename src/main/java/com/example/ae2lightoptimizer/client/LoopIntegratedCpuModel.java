/*
 * Describes a block-state model that the client decodes from a single boolean "online" field and
 * bakes into AE2's LightBakedModel. register must receive the RegisterBlockStateModels event so
 * the codec is known under the ae2lpt:loop_integrated_cpu id. bake then looks up five sprites
 * under block/loop_integrated_cpu/, and only the last one depends on the online flag.
 */
package com.example.ae2lightoptimizer.client;

import appeng.client.render.crafting.LightBakedModel;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

record LoopIntegratedCpuModel(boolean online) implements CustomUnbakedBlockStateModel {
    private static final Identifier ID =
            Identifier.fromNamespaceAndPath("ae2lpt", "loop_integrated_cpu");
    /**
     * Maps the online field to the record and back; for example an online value of true yields a
     * model whose last sprite is block/loop_integrated_cpu/online, and false picks offline.
     */
    private static final MapCodec<LoopIntegratedCpuModel> CODEC = Codec.BOOL.fieldOf("online")
            .xmap(LoopIntegratedCpuModel::new, LoopIntegratedCpuModel::online);

    static void register(RegisterBlockStateModels event) {
        event.registerModel(ID, CODEC);
    }

    @Override
    public BlockStateModel bake(ModelBaker baker) {
        MaterialBaker materials = baker.materials();
        // ID::toString is handed to every sprite lookup as the name of the requesting model.
        return new LightBakedModel(
                materials.get(texture("ring_corner"), ID::toString),
                materials.get(texture("ring_side_hor"), ID::toString),
                materials.get(texture("ring_side_ver"), ID::toString),
                materials.get(texture("light_base"), ID::toString),
                materials.get(texture(online ? "online" : "offline"), ID::toString));
    }

    /**
     * No dependencies are declared, since bake reads only sprites through the material baker and
     * no other models.
     */
    @Override
    public void resolveDependencies(ResolvableModel.Resolver resolver) {}

    @Override
    public MapCodec<LoopIntegratedCpuModel> codec() {
        return CODEC;
    }

    private static Material texture(String name) {
        return new Material(Identifier.fromNamespaceAndPath("ae2lpt",
                "block/loop_integrated_cpu/" + name));
    }
}
