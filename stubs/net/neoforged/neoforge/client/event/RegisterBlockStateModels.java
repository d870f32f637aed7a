// Stand-in for NeoForge's RegisterBlockStateModels: posted on the mod bus on the client; a block-state JSON names a model type by the id its codec is registered under.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

public class RegisterBlockStateModels extends Event {
    private final Map<Identifier, MapCodec<? extends CustomUnbakedBlockStateModel>> modelTypes;

    /** modelTypes is the client's map of model types, which the event fills. */
    public RegisterBlockStateModels(Map<Identifier, MapCodec<? extends CustomUnbakedBlockStateModel>> modelTypes) {
        this.modelTypes = modelTypes;
    }

    public void registerModel(Identifier id, MapCodec<? extends CustomUnbakedBlockStateModel> codec) {
        if (modelTypes.putIfAbsent(id, codec) != null) throw new IllegalStateException("Duplicate block-state model type " + id);
    }
}
