// Stand-in for AE2's own mod class: the registrations of AE2 that this mod's blocks rely on.
package appeng.core;

import appeng.api.AECapabilities;
import appeng.block.crafting.MolecularAssemblerBlock;
import appeng.block.crafting.PatternProviderBlock;
import appeng.block.networking.CableBusBlock;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.recipes.AERecipeTypes;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("ae2")
public final class AppEngMod {
    public AppEngMod(IEventBus modBus) {
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> event.registerBlockEntity(
                AECapabilities.IN_WORLD_GRID_NODE_HOST, CableBusBlock.TYPE, (bus, side) -> bus));
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> {
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, PatternProviderBlock.TYPE, (provider, side) -> provider);
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, MolecularAssemblerBlock.TYPE, (assembler, side) -> assembler);
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, appeng.block.networking.ControllerBlock.TYPE, (controller, side) -> controller);
        });
        modBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(Registries.RECIPE_TYPE)) {
                Registry.register(BuiltInRegistries.RECIPE_TYPE, Identifier.fromNamespaceAndPath("ae2", "transform"), AERecipeTypes.TRANSFORM);
            } else if (event.getRegistryKey().equals(Registries.BLOCK)) {
                // Only these three blocks get ids here, so the cable bus, pattern provider,
                // assembler, access point and quantum blocks in AEBlocks are never registered,
                // unlike AE2, which registers all of its blocks.
                Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("ae2", "controller"), AEBlocks.CONTROLLER.block());
                Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("ae2", "1k_crafting_storage"), AEBlocks.CRAFTING_STORAGE_1K.block());
                Registry.register(BuiltInRegistries.BLOCK, Identifier.fromNamespaceAndPath("ae2", "crafting_accelerator"), AEBlocks.CRAFTING_ACCELERATOR.block());
            } else if (event.getRegistryKey().equals(Registries.ITEM)) {
                for (var item : AEItems.getItems()) Registry.register(BuiltInRegistries.ITEM, item.id(), item.asItem());
                Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("ae2", "1k_crafting_storage"),
                        new BlockItem(AEBlocks.CRAFTING_STORAGE_1K.block(), new Item.Properties()));
                Registry.register(BuiltInRegistries.ITEM, Identifier.fromNamespaceAndPath("ae2", "crafting_accelerator"),
                        new BlockItem(AEBlocks.CRAFTING_ACCELERATOR.block(), new Item.Properties()));
            }
        });
    }
}
