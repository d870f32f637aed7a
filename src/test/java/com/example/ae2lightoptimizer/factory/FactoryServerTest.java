/*
 * Runs a real server level through ExampleHost and checks how factory providers, cables and
 * terminals split into ME and factory grids. It also checks how FactoryServer elects an owner,
 * looks it up by id or position, lists members, and latches redstone. Each test builds blocks with
 * place and meCable, then ticks the host before reading grids. Each test instance starts its own
 * host and stops it afterwards, so no level state carries over between tests.
 */
package com.example.ae2lightoptimizer.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.networking.IGrid;
import appeng.core.definitions.AEBlocks;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.host.ExampleHost;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FactoryServerTest {
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();

    @AfterEach
    void stop() {
        host.stop();
    }

    private FactoryBlockEntity place(Block block, int x, int y, int z, Direction facing) {
        BlockPos pos = new BlockPos(x, y, z);
        // The block's default state must have FACING, or setValue throws. The cast means only
        // FactoryBlockEntity blocks may be passed. Tests point a provider at its factory cables,
        // for example EAST toward x = 1.
        level.setBlockAndUpdate(pos, block.defaultBlockState().setValue(BlockStateProperties.FACING, facing));
        return (FactoryBlockEntity) level.getBlockEntity(pos);
    }

    private FactoryBlockEntity place(Block block, int x, int y, int z) {
        return place(block, x, y, z, Direction.NORTH);
    }

    private void meCable(int x, int y, int z) {
        level.setBlockAndUpdate(new BlockPos(x, y, z), AEBlocks.CABLE_BUS.block().defaultBlockState());
    }

    private IGrid grid(int x, int y, int z) {
        // The cast limits this to AE networked block entities such as the cable bus. The grid is
        // read only after the host has ticked.
        return ((appeng.blockentity.grid.AENetworkedBlockEntity) level.getBlockEntity(new BlockPos(x, y, z))).getMainNode().getGrid();
    }

    @Test
    void cablesATerminalAndAProviderMakeOneFactoryThatTheServerRuns() {
        meCable(-1, 64, 0);
        FactoryBlockEntity provider = place(ModBlocks.FACTORY_PROVIDER.get(), 0, 64, 0, Direction.EAST);
        for (int x = 1; x <= 3; x++) place(ModBlocks.FACTORY_CABLE.get(), x, 64, 0);
        FactoryBlockEntity terminal = place(ModBlocks.FACTORY_TERMINAL.get(), 4, 64, 0);
        FactoryBlockEntity second = place(ModBlocks.FACTORY_TERMINAL.get(), 4, 65, 0);
        // The 40 ticks let the grids form before any node's grid is compared.
        host.tick(40);

        IGrid factory = provider.factoryGrid();
        IGrid me = grid(-1, 64, 0);
        assertSame(me, provider.getMainNode().getGrid());
        // The provider bridges two grids: its main node joins the ME cable at x = -1, and its
        // front joins the factory cables.
        assertNotSame(me, factory, "the provider's front node is on the factory grid, not its main node");
        assertSame(factory, terminal.factoryGrid());
        assertTrue(provider.isolated() && terminal.isolated());
        // The second terminal touches the first, so it shares the network and loses the
        // one-terminal election, leaving it on a factory grid of its own.
        assertTrue(UniqueNetworkServices.disconnected(second), "one terminal per network");
        assertNotSame(factory, second.factoryGrid());

        assertSame(provider, FactoryServer.owner(factory));
        assertEquals(List.of(provider), FactoryServer.providers(me));
        assertSame(provider, FactoryServer.find(level, provider.factoryId()));
        // find keys on the owner's factoryId, so a non-owner's id returns null.
        assertNull(FactoryServer.find(level, terminal.factoryId()), "only the elected owner is found by id");
        // at resolves both a cable position and a host position to the elected owner.
        assertSame(provider, FactoryServer.at(level, new BlockPos(2, 64, 0)));
        assertSame(provider, FactoryServer.at(level, terminal.getBlockPos()));

        level.setBlockAndUpdate(new BlockPos(2, 64, 1), Blocks.STONE.defaultBlockState());
        level.setBlockAndUpdate(new BlockPos(40, 64, 0), Blocks.STONE.defaultBlockState());
        // The claims are (4,64,0), a terminal host; (2,64,1), stone beside cable (2,64,0);
        // (2,64,-1), air beside that cable; and (40,64,0), stone far from any cable. Only the
        // first two remain, sorted with (2,64,1) first.
        Set<Long> claims = Set.of(new BlockPos(4, 64, 0).asLong(), new BlockPos(2, 64, 1).asLong(),
                new BlockPos(2, 64, -1).asLong(), new BlockPos(40, 64, 0).asLong());
        assertEquals(List.of(new BlockPos(2, 64, 1), new BlockPos(4, 64, 0)), FactoryServer.members(factory, claims),
                "hosts and the non-air neighbours of cables, sorted; air and far blocks are not members");

        // Redstone at a cable clocks the terminal; the server tick latches it, so the terminal reports power.
        BlockPos redstone = new BlockPos(1, 65, 0);
        level.setBlockAndUpdate(redstone, Blocks.REDSTONE_BLOCK.defaultBlockState());
        // signal reads the redstone at once, while powered still reports the latched value until
        // the next server tick.
        assertTrue(FactoryServer.signal(terminal));
        assertFalse(FactoryServer.powered(level, terminal.getBlockPos()));
        host.tick(1);
        assertTrue(FactoryServer.powered(level, terminal.getBlockPos()));
        // (3,64,0) is a cable, not a terminal, and reports no power.
        assertFalse(FactoryServer.powered(level, new BlockPos(3, 64, 0)));

        // Outside the world border or while the game is frozen a host is not ticked.
        level.getWorldBorder().setSize(6);
        level.removeBlock(redstone, false);
        host.tick(1);
        assertTrue(FactoryServer.powered(level, terminal.getBlockPos()), "still latched");
        level.getWorldBorder().setSize(1000);
        // A frozen tick rate skips host ticks, so the latch keeps its old value even though the
        // redstone is gone.
        level.tickRateManager().setFrozen(true);
        host.tick(1);
        assertTrue(FactoryServer.powered(level, terminal.getBlockPos()));
        level.tickRateManager().setFrozen(false);
        host.tick(1);
        // With the border wide and the level running again, the next tick latches the missing
        // signal as false.
        assertFalse(FactoryServer.powered(level, terminal.getBlockPos()));
    }

    @Test
    void onlyTerminalsBorrowTheSignalOfIsolatedCables() {
        meCable(0, 64, 0);
        FactoryBlockEntity terminal = place(ModBlocks.FACTORY_TERMINAL.get(), 1, 64, 0);
        FactoryBlockEntity cable = place(ModBlocks.FACTORY_CABLE.get(), 2, 64, 0);
        // The terminal sits next to the ME cable at x = 0, and the factory cable joins on the
        // other side, all in one grid.
        host.tick(20);
        level.setBlockAndUpdate(new BlockPos(3, 64, 0), Blocks.REDSTONE_BLOCK.defaultBlockState());
        assertTrue(FactoryServer.signal(cable));
        assertSame(cable.getMainNode().getGrid(), terminal.factoryGrid());
        assertTrue(terminal.isolated(), "a grid without a provider's main node is a factory of its own");
        assertTrue(FactoryServer.signal(terminal));

        // A provider whose main node joins the same grid makes it a main network: the cable no longer clocks.
        place(ModBlocks.FACTORY_PROVIDER.get(), 0, 65, 0, Direction.UP);
        // No tick is run before these checks, so placing the provider must update isolation,
        // signal and owner at once.
        assertFalse(terminal.isolated());
        assertFalse(FactoryServer.signal(terminal));
        // A grid that is not isolated has no factory owner.
        assertNull(FactoryServer.owner(terminal.factoryGrid()));
    }

    /** Providers on the west of an ME cable, their fronts on one factory whose terminal sits lowest. */
    private FactoryBlockEntity[] twoProviders() {
        // The ME cable at x = 3 lies east of the providers. high sits at z = 1 with its front on
        // the cable at (1,64,1), and it becomes owner only while no lower provider exists.
        meCable(3, 64, 0);
        FactoryBlockEntity terminal = place(ModBlocks.FACTORY_TERMINAL.get(), 0, 64, 0);
        place(ModBlocks.FACTORY_CABLE.get(), 1, 64, 0);
        place(ModBlocks.FACTORY_CABLE.get(), 1, 64, 1);
        FactoryBlockEntity high = place(ModBlocks.FACTORY_PROVIDER.get(), 2, 64, 1, Direction.WEST);
        return new FactoryBlockEntity[] {terminal, high};
    }

    @Test
    void providersWinTheElectionThenTheLowestPositionInBothForms() {
        FactoryBlockEntity[] hosts = twoProviders();
        FactoryBlockEntity low = place(ModBlocks.FACTORY_PROVIDER.get(), 2, 64, 0, Direction.WEST);
        host.tick(20);
        IGrid factory = hosts[0].factoryGrid();
        assertSame(factory, hosts[1].factoryGrid());
        assertSame(low.getMainNode().getGrid(), hosts[1].getMainNode().getGrid());
        // The terminal's position is lower than low's, yet low owns the factory. This shows
        // providers are preferred before position is compared.
        assertTrue(hosts[0].getBlockPos().asLong() < low.getBlockPos().asLong());

        assertSame(low, FactoryServer.owner(factory));
        assertEquals(List.of(low), FactoryServer.providers(low.getMainNode().getGrid()));
        assertSame(low, FactoryServer.at(level, hosts[1].getBlockPos()));
    }

    @Test
    void addingAndRemovingAHostClearsTheCachedOwner() {
        FactoryBlockEntity[] hosts = twoProviders();
        host.tick(20);
        assertSame(hosts[1], FactoryServer.owner(hosts[0].factoryGrid()));

        // There is no tick between placing, removing and asking, so the cached owner must be
        // dropped on each add and remove.
        FactoryBlockEntity low = place(ModBlocks.FACTORY_PROVIDER.get(), 2, 64, 0, Direction.WEST);
        assertSame(low, FactoryServer.owner(hosts[0].factoryGrid()), "the cached owner would still pass its checks");
        level.removeBlock(low.getBlockPos(), false);
        assertSame(hosts[1], FactoryServer.owner(hosts[0].factoryGrid()));

        // A lower provider whose front joins through ME cables comes in by a grid merge, with no add.
        FactoryBlockEntity lower = place(ModBlocks.FACTORY_PROVIDER.get(), 0, 64, -2, Direction.EAST);
        assertSame(hosts[1], FactoryServer.owner(hosts[0].factoryGrid()));
        meCable(1, 64, -1);
        meCable(1, 64, -2);
        // The two ME cables link lower's front to the cable at (1,64,0). Its grid merges into the
        // factory with no host added, and ownership must still move to lower.
        assertSame(hosts[0].factoryGrid(), lower.factoryGrid());
        assertSame(lower, FactoryServer.owner(hosts[0].factoryGrid()));
    }
}
