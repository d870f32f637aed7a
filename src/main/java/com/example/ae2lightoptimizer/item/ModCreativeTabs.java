/*
 * Registers the mod's single creative tab under the ae2lpt namespace; TABS has to be registered on
 * the mod bus for MAIN to resolve.
 */
package com.example.ae2lightoptimizer.item;

import com.example.ae2lightoptimizer.compat.CrystalScienceCompat;
import com.example.ae2lightoptimizer.omni.OmniContent;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's creative tab: every ModItems entry, then what other parts of the mod list here. */
public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "ae2lpt");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.ae2lpt"))
            .icon(() -> ModItems.LOOP_TICKER.toStack())
            .displayItems((parameters, output) -> {
                // Lists all ModItems entries in declaration order, then all OmniContent items,
                // then, only when a mod with id ae2cs is loaded, whatever
                // CrystalScienceCompat.display adds.
                ModItems.ITEMS.getEntries().forEach(item -> output.accept(item.get()));
                OmniContent.ITEMS.getEntries().forEach(item -> output.accept(item.get()));
                if (ModList.get().isLoaded("ae2cs")) {
                    CrystalScienceCompat.display(output);
                }
            })
            .build());

    private ModCreativeTabs() {
    }
}
