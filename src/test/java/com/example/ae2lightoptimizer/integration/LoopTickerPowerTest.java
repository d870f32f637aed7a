/*
 * Runs the loop ticker with appflux listed as a loaded mod to check the induction card end to end.
 * The upgrades panel names the card, the card pushes FE from the ticker's AE grid into the
 * neighbour it faces, and only menu slot 4 accepts it. A small Battery block entity exposes the
 * NeoForge energy capability through a snapshot journal, so only committed transfers stay in
 * stored.
 */
package com.example.ae2lightoptimizer.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.blockentity.AEBaseBlockEntity;
import appeng.block.AEBaseEntityBlock;
import appeng.client.gui.ICompositeWidget;
import appeng.client.gui.WidgetContainer;
import appeng.client.gui.widgets.UpgradesPanel;
import appeng.core.definitions.AEItems;

import com.example.ae2lightoptimizer.block.LoopTickerBlock;
import com.example.ae2lightoptimizer.block.LoopTickerBlockEntity;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.menu.LoopTickerMenu;
import com.example.host.ExampleHost;
import com.glodblock.github.appflux.AppliedFlux;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The induction card, with AppliedFlux listed as loaded. */
class LoopTickerPowerTest {
    /**
     * Listing "appflux" makes the host treat AppliedFlux as present, which enables the induction
     * card and its slot.
     */
    private final ExampleHost host = ExampleHost.start("appflux");
    private final ServerLevel level = host.level();

    @AfterEach
    void stop() {
        host.stop();
    }

    /** Another mod's FE buffer: takes up to its free space, rolled back when the transaction is not committed. */
    static final class Battery extends AEBaseBlockEntity {
        static final BatteryBlock BLOCK = new BatteryBlock();
        /**
         * The type is built from the constructor reference and its single block.
         */
        static final BlockEntityType<Battery> TYPE = new BlockEntityType<>(Battery::new, BLOCK);
        final Journal energy = new Journal();

        static {
            // The static block runs the first time Battery is used, so the block and capability
            // are wired before the test places a battery; every side returns the same journal.
            BLOCK.setBlockEntity(Battery.class, TYPE, null, null);
            new RegisterCapabilitiesEvent().registerBlockEntity(Capabilities.Energy.BLOCK, TYPE, (b, side) -> b.energy);
        }

        Battery(BlockPos pos, BlockState state) {
            super(TYPE, pos, state);
        }
    }

    static final class BatteryBlock extends AEBaseEntityBlock<Battery> {
        BatteryBlock() {
            super(BlockBehaviour.Properties.of());
        }
    }

    static final class Journal extends SnapshotJournal<Integer> implements EnergyHandler {
        int stored;
        /**
         * 300 FE is the battery's full size, which caps what one push can deliver.
         */
        int capacity = 300;

        @Override
        public int insert(int amount, TransactionContext tx) {
            // Clamps to free space: 500 offered to an empty battery gives 300, and to a full one
            // gives 0.
            int taken = Math.min(amount, capacity - stored);
            // The snapshot is taken before stored changes, so an uncommitted transaction rolls
            // back to the value before this insert.
            updateSnapshots(tx);
            stored += taken;
            return taken;
        }

        @Override
        protected Integer createSnapshot() {
            return stored;
        }

        @Override
        protected void revertToSnapshot(Integer snapshot) {
            stored = snapshot;
        }
    }

    /** J4: the ticker's upgrades panel names the cards it takes, the induction card too with AppliedFlux loaded. */
    @Test
    void upgradesPanelListsTheSpeedAndInductionCards() {
        ServerPlayer player = host.joinClient();
        List<UpgradesPanel> panels = new ArrayList<>();
        // Swapping the factory captures every UpgradesPanel the screen adds; the finally block
        // restores the default so later tests are unaffected.
        WidgetContainer.factory = style -> new WidgetContainer(style) {
            @Override
            public void add(String id, ICompositeWidget widget) {
                super.add(id, widget);
                if (widget instanceof UpgradesPanel panel) panels.add(panel);
            }
        };
        try {
            BlockPos pos = new BlockPos(0, 64, 0);
            level.setBlockAndUpdate(pos, ModBlocks.LOOP_TICKER.get().defaultBlockState());
            // Opening the ticker from above; one tick lets the client build the screen and its
            // panel.
            level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
            host.tick(1);
            assertEquals(1, panels.size());
            // The tooltip holds translation keys, compared as a set so their order does not
            // matter.
            assertEquals(Set.of("item.ae2.speed_card", "item.appflux.induction_card"),
                    panels.getFirst().getTooltipMessage().stream().map(Component::getString).collect(Collectors.toSet()));
        } finally {
            WidgetContainer.factory = WidgetContainer::new;
        }
    }

    @Test
    void inductionCardDeliversFeAndPaysAeOncePerTick() {
        level.setBlockAndUpdate(new BlockPos(1, 64, 0), Battery.BLOCK.defaultBlockState());
        Battery battery = (Battery) level.getBlockEntity(new BlockPos(1, 64, 0));
        // FACING EAST points the ticker at the battery one block east at x = 1.
        level.setBlockAndUpdate(new BlockPos(0, 64, 0),
                ModBlocks.LOOP_TICKER.get().defaultBlockState().setValue(LoopTickerBlock.FACING, Direction.EAST));
        var ticker = (LoopTickerBlockEntity) level.getBlockEntity(new BlockPos(0, 64, 0));
        var energy = ticker.getMainNode().getGrid().getEnergyService();
        // 1000 AE in the grid pays for the FE push.
        energy.injectPower(1000, Actionable.MODULATE);

        host.tick(1);
        assertEquals(0, battery.energy.stored, "no card, no transfer");

        // An empty remainder from addItems means the card was accepted.
        assertTrue(ticker.getUpgrades().addItems(AppliedFlux.INDUCTION_CARD.toStack()).isEmpty());
        host.tick(1);
        assertEquals(300, battery.energy.stored, "the rate does not repeat the push within one tick");
        // 300 FE taken at two FE per AE costs 150 AE, so 1000 falls to 850; any AE drawn beyond
        // what the battery took is returned to the grid.
        assertEquals(1000 - 150, energy.getStoredPower(), 1e-9, "two FE per AE, the untaken rest refunded");
    }

    @Test
    void onlyTheFifthMenuSlotTakesTheInductionCard() {
        level.setBlockAndUpdate(new BlockPos(0, 64, 0), ModBlocks.LOOP_TICKER.get().defaultBlockState());
        var ticker = (LoopTickerBlockEntity) level.getBlockEntity(new BlockPos(0, 64, 0));
        // The menu is built directly with container id 1 and a fresh player's inventory, with no
        // screen involved.
        var menu = new LoopTickerMenu(LoopTickerMenu.TYPE.get(), 1, host.newPlayer().getInventory(), ticker);
        ItemStack card = AppliedFlux.INDUCTION_CARD.toStack();
        // Slot index 4 is the fifth slot; the speed card fits slot 3 but not slot 4, so slot 4
        // takes only the induction card.
        assertFalse(menu.getSlot(0).mayPlace(card));
        assertTrue(menu.getSlot(4).mayPlace(card));
        assertFalse(menu.getSlot(4).mayPlace(AEItems.SPEED_CARD.stack()));
        assertTrue(menu.getSlot(3).mayPlace(AEItems.SPEED_CARD.stack()));
    }
}
