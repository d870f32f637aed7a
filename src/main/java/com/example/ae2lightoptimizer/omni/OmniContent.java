/*
 * Registers under the "ae2lpt" namespace the connector block, item and block entity type, a
 * bridge-core block, item and block entity type, and two particle types. The bridge-core entity
 * type is built from the same OmniConnectorBlockEntity class. register hands every deferred
 * register, the menu's included, to LegacyNamespace.bind, and hooks both network registries to
 * server stop. setup runs once registry entries exist: it ties each entity type to its block and
 * item and installs the shared ticker on the connector only.
 */
package com.example.ae2lightoptimizer.omni;

import appeng.blockentity.AEBaseBlockEntity;
import appeng.core.definitions.AEBlocks;

import com.example.ae2lightoptimizer.LegacyNamespace;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OmniContent {
    public static final DeferredRegister.Blocks BLOCKS =
        DeferredRegister.createBlocks("ae2lpt");

  public static final DeferredRegister<ParticleType<?>> PARTICLES =
      DeferredRegister.create(Registries.PARTICLE_TYPE, "ae2lpt");

  public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PULSE =
      PARTICLES.register(
          "omni_pulse", () -> new SimpleParticleType(false) {});
  public static final DeferredHolder<ParticleType<?>, SimpleParticleType> ORBIT =
      PARTICLES.register(
          "omni_orbit", () -> new SimpleParticleType(false) {});


    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems("ae2lpt");

    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "ae2lpt");

    /**
     * The connector copies every block property from the AE2 wireless access point.
     */
    public static final DeferredBlock<OmniConnectorBlock> BLOCK =
        BLOCKS.registerBlock(
            "omnidirectional_connector",
        properties -> new OmniConnectorBlock(properties),
                () -> BlockBehaviour.Properties.ofFullCopy(AEBlocks.WIRELESS_ACCESS_POINT.block()));

    public static final DeferredItem<BlockItem> ITEM =
        ITEMS.registerSimpleBlockItem(BLOCK);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OmniConnectorBlockEntity>> ENTITY =
        ENTITIES.register(
            "omnidirectional_connector",
            () -> new BlockEntityType<>(
                OmniConnectorBlockEntity::new, BLOCK.get()));

    public static final DeferredBlock<LoopWirelessBridgeCoreBlock> BRIDGE_CORE_BLOCK =
        BLOCKS.registerBlock(
            "loop_wireless_bridge_core",
            properties -> new LoopWirelessBridgeCoreBlock(properties),
            () -> BlockBehaviour.Properties.of()
                .strength(3.5f)
                .sound(SoundType.METAL));

    public static final DeferredItem<BlockItem> BRIDGE_CORE_ITEM =
        ITEMS.registerSimpleBlockItem(BRIDGE_CORE_BLOCK);

    /**
     * The bridge core is built through createBridgeCore so that its entity carries
     * BRIDGE_CORE_ENTITY as its type, which isBridgeCore tests. The one-argument constructor would
     * give it ENTITY instead.
     */
    public static final DeferredHolder<
            BlockEntityType<?>, BlockEntityType<OmniConnectorBlockEntity>>
        BRIDGE_CORE_ENTITY =
            ENTITIES.register(
                "loop_wireless_bridge_core",
                () -> new BlockEntityType<>(
                    OmniContent::createBridgeCore, BRIDGE_CORE_BLOCK.get()));

    private OmniContent() {}

    private static OmniConnectorBlockEntity createBridgeCore(BlockPos pos, BlockState state) {
        return new OmniConnectorBlockEntity(BRIDGE_CORE_ENTITY.get(), pos, state);
    }

    public static void register(IEventBus bus) {
        LegacyNamespace.bind(BLOCKS, bus);
        LegacyNamespace.bind(ITEMS, bus);
        LegacyNamespace.bind(PARTICLES, bus);
        LegacyNamespace.bind(ENTITIES, bus);
        LegacyNamespace.bind(OmniConnectorMenu.MENUS, bus);
        // These listeners are added to the game event bus rather than the mod bus that was passed
        // in.
        NeoForge.EVENT_BUS.addListener(OmniNetworks::stopped);
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event) -> OmniFactoryNetworks.stopped(event.getServer()));
    }

    /**
     * Every holder is resolved with get() here, so this must run only after the deferred registers
     * are filled.
     */
    public static void setup() {
        // The same ticker runs on both sides: animation on the client, the factory refresh on the
        // server.
        BlockEntityTicker<OmniConnectorBlockEntity> ticker =
            (level, pos, state, endpoint) -> {
                // Adding pos.asLong() staggers connectors across ticks, and floorMod keeps
                // negative sums in range. Example: game time 100 and asLong -4 give floorMod(96,
                // 12) = 0, so it animates; floorMod(96, 20) = 16, so it does not refresh on that
                // tick.
                if (Math.floorMod(level.getGameTime() + pos.asLong(), 12) == 0) {
                    BLOCK.get().animateTick(state, level, pos, level.getRandom());
                }
                // Every 20 ticks the server re-checks the factory behind the connector, so
                // factories placed or removed nearby are picked up without a block update.
                if (!level.isClientSide()
                        && Math.floorMod(level.getGameTime() + pos.asLong(), 20) == 0) {
                    endpoint.refreshFactoryLink();
                }
            };
        BLOCK.get().setBlockEntity(OmniConnectorBlockEntity.class, ENTITY.get(), ticker, ticker);
        AEBaseBlockEntity.registerBlockEntityItem(ENTITY.get(), ITEM.get());
        // The bridge core gets no ticker on either side; refreshFactoryLink would return at once
        // for it anyway.
        BRIDGE_CORE_BLOCK.get().setBlockEntity(
            OmniConnectorBlockEntity.class, BRIDGE_CORE_ENTITY.get(), null, null);
        AEBaseBlockEntity.registerBlockEntityItem(
            BRIDGE_CORE_ENTITY.get(), BRIDGE_CORE_ITEM.get());
    }
}
