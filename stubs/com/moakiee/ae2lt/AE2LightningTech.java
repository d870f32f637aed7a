// Stand-in for AE2 Lightning Tech's mod class: its lightning recipe types, the items of its overload TNT recipe, its wireless controller and receiver.
package com.moakiee.ae2lt;

import appeng.api.AECapabilities;
import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.grid.AENetworkedBlockEntity;

import com.moakiee.ae2lt.blockentity.WirelessOverloadedControllerBlockEntity;
import com.moakiee.ae2lt.item.FixedInfiniteCellItem;
import com.moakiee.ae2lt.recipe.LightningStrikeRecipe;
import com.moakiee.ae2lt.recipe.LightningTransformRecipe;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import java.util.Set;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod("ae2lt")
public final class AE2LightningTech {
    public static final RecipeType<LightningStrikeRecipe> LIGHTNING_STRIKE = RecipeType.simple(id("lightning_strike"));
    public static final RecipeType<LightningTransformRecipe> LIGHTNING_TRANSFORM = RecipeType.simple(id("lightning_transform"));

    public static final BlockEntityType<WirelessOverloadedControllerBlockEntity> WIRELESS_CONTROLLER = new BlockEntityType<>(
            (pos, state) -> new WirelessOverloadedControllerBlockEntity(AE2LightningTech.WIRELESS_CONTROLLER, pos, state), Set.of());
    public static final BlockEntityType<AENetworkedBlockEntity> WIRELESS_RECEIVER = new BlockEntityType<>(
            (pos, state) -> new AENetworkedBlockEntity(AE2LightningTech.WIRELESS_RECEIVER, pos, state), Set.of());

    public AE2LightningTech(IEventBus modBus) {
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> {
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, WIRELESS_CONTROLLER, (controller, side) -> controller);
            event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, WIRELESS_RECEIVER, (receiver, side) -> receiver);
        });
        modBus.addListener(RegisterEvent.class, event -> {
            if (event.getRegistryKey().equals(Registries.BLOCK)) {
                Registry.register(BuiltInRegistries.BLOCK, id("wireless_overloaded_controller"), block(WirelessOverloadedControllerBlockEntity.class, WIRELESS_CONTROLLER));
                Registry.register(BuiltInRegistries.BLOCK, id("wireless_receiver"), block(AENetworkedBlockEntity.class, WIRELESS_RECEIVER));
            }
            if (event.getRegistryKey().equals(Registries.RECIPE_TYPE)) {
                Registry.register(BuiltInRegistries.RECIPE_TYPE, id("lightning_strike"), LIGHTNING_STRIKE);
                Registry.register(BuiltInRegistries.RECIPE_TYPE, id("lightning_transform"), LIGHTNING_TRANSFORM);
            } else if (event.getRegistryKey().equals(Registries.ITEM)) {
                Registry.register(BuiltInRegistries.ITEM, id("lightning_collapse_matrix"), new Item(new Item.Properties()));
                Registry.register(BuiltInRegistries.ITEM, id("overload_tnt"), new Item(new Item.Properties()));
                Registry.register(BuiltInRegistries.ITEM, id("mysterious_cell"), new FixedInfiniteCellItem(new Item.Properties().stacksTo(1)));
            }
        });
    }

    private static <T extends AENetworkedBlockEntity> AEBaseEntityBlock<T> block(Class<T> type, BlockEntityType<T> entityType) {
        AEBaseEntityBlock<T> block = new AEBaseEntityBlock<>(BlockBehaviour.Properties.of()) {
        };
        block.setBlockEntity(type, entityType, null, null);
        return block;
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ae2lt", path);
    }
}
