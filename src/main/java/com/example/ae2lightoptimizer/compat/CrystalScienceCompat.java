/*
 * Registers two items in the ae2lpt namespace through a deferred item register and adds a built-in
 * client resource pack for them. register must run first: it binds the register through
 * LegacyNamespace and subscribes the pack listener. Only after item registration can display
 * resolve the deferred holders into a creative tab.
 */
package com.example.ae2lightoptimizer.compat;

import com.example.ae2lightoptimizer.LegacyNamespace;

import io.github.lounode.ae2cs.common.item.CrystalSeedItem;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the loop crystal seed and its purified crystal for Crystal Science,
 * together with the built-in client resource pack that textures them.
 */
public final class CrystalScienceCompat {
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("ae2lpt");

    public static final DeferredItem<Item> PURE =
            ITEMS.registerSimpleItem("purified_loop_crystal");

    /**
     * Each seed item is built with the purified crystal's deferred holder as its second
     * constructor argument, not with a resolved item.
     */
    public static final DeferredItem<CrystalSeedItem> SEED =
            ITEMS.registerItem("loop_crystal_seed",
                    properties -> new CrystalSeedItem(properties, PURE));

    private CrystalScienceCompat() {
    }

    public static void register(IEventBus bus) {
        LegacyNamespace.bind(ITEMS, bus);
        bus.addListener(CrystalScienceCompat::addTextures);
    }

    /**
     * Calls get on both holders, so this works only after item registration has completed; the
     * seed is listed before the purified crystal.
     */
    public static void display(CreativeModeTab.Output output) {
        output.accept(SEED.get());
        output.accept(PURE.get());
    }

    private static void addTextures(final AddPackFindersEvent event) {
        // true marks the pack always active, and TOP places it above the other packs, so its
        // textures override lower ones.
        event.addPackFinders(
                Identifier.fromNamespaceAndPath(
                        "ae2lpt", "resourcepacks/crystal_science"
                ),
                PackType.CLIENT_RESOURCES,
                Component.literal("AE2LpT \u2022 Crystal Science"),
                PackSource.BUILT_IN,
                true,
                Pack.Position.TOP
        );
    }
}
