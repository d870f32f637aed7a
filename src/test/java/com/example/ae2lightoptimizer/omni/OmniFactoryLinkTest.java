/*
 * Tests how omni connectors link to factory blocks and pull chunks into a factory. Each test
 * starts its own host and places blocks directly in its level. placeConnector simulates a player
 * using the connector item on one face of a block. place sets a factory block with a chosen
 * facing. members asks FactoryServer which of the given claimed positions the factory's grid
 * covers. Ticks between steps let the host update membership and encoder ids before the assertions
 * read them.
 */
package com.example.ae2lightoptimizer.omni;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.factory.FactoryBlockEntity;
import com.example.ae2lightoptimizer.factory.FactoryEncoderItem;
import com.example.ae2lightoptimizer.factory.FactoryServer;
import com.example.ae2lightoptimizer.item.ModItems;
import com.example.host.ExampleHost;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OmniFactoryLinkTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets a fresh host and level.
     */
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();

    @AfterEach
    void stop() {
        // Stops this test's host so the next test's instance starts from a clean server.
        host.stop();
    }

    /** The player places a connector against the given face of the block at pos; its back is toward that block. */
    private OmniConnectorBlockEntity placeConnector(ServerPlayer player, BlockPos against, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(OmniContent.ITEM.get()));
        // The hit is at the block's centre on the chosen face, just as a click on that face would
        // be.
        var hit = new BlockHitResult(new Vec3(against.getX() + 0.5, against.getY() + 0.5, against.getZ() + 0.5), face, against, false);
        OmniContent.ITEM.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        // The item places the connector in the neighbouring cell on that face, so that is where
        // its block entity is read.
        return (OmniConnectorBlockEntity) level.getBlockEntity(against.relative(face));
    }

    private FactoryBlockEntity place(BlockPos pos, net.minecraft.world.level.block.Block block, Direction facing) {
        level.setBlockAndUpdate(pos, block.defaultBlockState().setValue(BlockStateProperties.FACING, facing));
        return (FactoryBlockEntity) level.getBlockEntity(pos);
    }

    private static List<BlockPos> members(FactoryBlockEntity factory, BlockPos... claims) {
        // Positions are packed to longs before the query. Set.of rejects duplicate elements, so
        // each claim passed in must be distinct.
        return FactoryServer.members(factory.factoryGrid(), Set.of(List.of(claims).stream().map(BlockPos::asLong).toArray(Long[]::new)));
    }

    @Test
    void aConnectorOnATerminalBringsItsChunkIntoTheFactoryUntilTheTerminalMoves() {
        ServerPlayer player = host.newPlayer();
        // The player joins the level here because the checks below depend on its position and held
        // encoder after ticks.
        level.addFreshEntity(player);
        BlockPos below = new BlockPos(100, 64, 100);
        FactoryBlockEntity terminal = place(below, ModBlocks.FACTORY_TERMINAL.get(), Direction.NORTH);
        OmniConnectorBlockEntity connector = placeConnector(player, below, Direction.UP);
        assertTrue(connector.factoryLinked());

        // A player holding an encoder anywhere in the connector's chunk is in that factory.
        ItemStack encoder = new ItemStack(ModItems.FACTORY_ENCODER.get());
        player.setItemInHand(InteractionHand.OFF_HAND, encoder);
        // Block x 109 and z 110 fall in chunk (6, 6), covering 96 to 111, the same chunk as the
        // connector at (100, 65, 100).
        player.setPos(109.5, 80, 110.5);
        host.tick(20);
        BlockPos inChunk = new BlockPos(109, 80, 110);
        // x 112 is chunk 7, just past the connector's chunk, so this claim must be left out.
        BlockPos nextChunk = new BlockPos(112, 64, 100);
        // Of the two claims, only the one in the connector's chunk is a member. Asking with it
        // alone gives the same result.
        assertEquals(List.of(inChunk), members(terminal, inChunk, nextChunk));
        assertEquals(List.of(inChunk), members(terminal, inChunk));
        // After the ticks, the encoder the player holds carries the terminal's factory id.
        assertEquals(terminal.factoryId(), FactoryEncoderItem.factoryId(encoder));

        // The terminal below joins the connector's grid only while a link is selected.
        String link = OmniLinkSavedData.get(host.server()).create("Main").id();
        connector.selectLink(link);
        assertSame(connector.getMainNode().getGrid(), terminal.getMainNode().getGrid());
        // An empty link id deselects the link, which splits the two nodes into separate grids
        // again.
        connector.selectLink("");
        assertNotSame(connector.getMainNode().getGrid(), terminal.getMainNode().getGrid());
        connector.selectLink(link);
        assertSame(connector.getMainNode().getGrid(), terminal.getMainNode().getGrid());

        // With the terminal gone and a new one placed at x 130 (chunk 8), the ticks must unlink
        // the connector. The old chunk must leave the factory, and the encoder's id must be
        // cleared.
        level.removeBlock(below, false);
        FactoryBlockEntity moved = place(new BlockPos(130, 64, 100), ModBlocks.FACTORY_TERMINAL.get(), Direction.NORTH);
        host.tick(20);
        assertFalse(connector.factoryLinked());
        assertEquals(List.of(), members(moved, inChunk));
        assertEquals("", FactoryEncoderItem.factoryId(encoder));
    }

    @Test
    void aConnectorFacingAProvidersFrontJoinsItsFactoryButNotFromBehind() {
        ServerPlayer player = host.newPlayer();
        BlockPos pos = new BlockPos(0, 64, 0);
        // The provider faces east, so a connector on its east face sits in front of it and one on
        // its west face sits behind it.
        FactoryBlockEntity provider = place(pos, ModBlocks.FACTORY_PROVIDER.get(), Direction.EAST);
        OmniConnectorBlockEntity front = placeConnector(player, pos, Direction.EAST);
        OmniConnectorBlockEntity back = placeConnector(player, pos, Direction.WEST);
        assertTrue(front.factoryLinked());
        assertFalse(back.factoryLinked());
        // (5, 70, 5) lies in chunk (0, 0) with the front connector at (1, 64, 0). x 20 is chunk 1,
        // so only the first claim is a member.
        assertEquals(List.of(new BlockPos(5, 70, 5)), members(provider, new BlockPos(5, 70, 5), new BlockPos(20, 64, 0)));
    }
}
