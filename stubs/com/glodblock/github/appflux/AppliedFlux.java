// Stand-in for the AppliedFlux mod: only its induction card, registered when the host lists "appflux".
package com.glodblock.github.appflux;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("appflux")
public final class AppliedFlux {
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("appflux");
    public static final DeferredItem<Item> INDUCTION_CARD = ITEMS.registerSimpleItem("induction_card");

    public AppliedFlux(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
