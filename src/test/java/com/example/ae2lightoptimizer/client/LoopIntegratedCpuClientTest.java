/*
 * Client-side checks for the loop integrated CPU. The first test places a powered CPU with a 1k
 * item cell in its first slot, adds a second CPU next to it and opens the first one's screen. It
 * checks the slot layout and the "CPU Status" tab button, then clicks that button and checks that
 * one tick later the server has switched the player to AE2's CraftingCPUMenu for the same block
 * entity. The second test reads the blockstate JSON and decodes each variant with the model type
 * registered under its "type" id. It bakes each model with a baker that records every requested
 * texture, and checks that the sprite names are right and that each texture exists as a resource.
 */
package com.example.ae2lightoptimizer.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import appeng.api.config.Actionable;
import appeng.client.gui.widgets.TabButton;
import appeng.client.render.crafting.LightBakedModel;
import appeng.core.definitions.AEItems;
import appeng.menu.me.crafting.CraftingCPUMenu;

import com.example.ae2lightoptimizer.block.LoopIntegratedCpuBlockEntity;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.menu.LoopIntegratedCpuMenu;
import com.example.host.ExampleHost;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class LoopIntegratedCpuClientTest {
    /**
     * Field initializers run in order, so the host exists before level and player are read from it
     * and the client joins.
     */
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final ServerPlayer player = host.joinClient();

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Places a CPU at (x, 64, 0) and returns its block entity; the cast throws if the block does
     * not produce one.
     */
    private LoopIntegratedCpuBlockEntity place(int x) {
        BlockPos pos = new BlockPos(x, 64, 0);
        level.setBlockAndUpdate(pos, ModBlocks.LOOP_INTEGRATED_CPU.get().defaultBlockState());
        return (LoopIntegratedCpuBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void screenOpensForTheCpuAndItsStatusButtonOpensTheCpuView() {
        LoopIntegratedCpuBlockEntity cpu = place(0);
        cpu.cells().setItemDirect(0, AEItems.ITEM_CELL_1K.stack());
        cpu.getMainNode().getGrid().getEnergyService().injectPower(1000, Actionable.MODULATE);
        // A second CPU at (1, 64, 0), directly beside the first.
        place(1);
        level.getBlockState(cpu.getBlockPos()).useWithoutItem(level, player,
                new BlockHitResult(new Vec3(0, 65, 0), Direction.UP, cpu.getBlockPos(), false));
        host.tick(1);

        LoopIntegratedCpuScreen screen = assertInstanceOf(LoopIntegratedCpuScreen.class, Minecraft.getInstance().screen);
        LoopIntegratedCpuMenu menu = screen.getMenu();
        assertSame(LoopIntegratedCpuMenu.TYPE.get(), menu.getType());
        // The two banks of ten, one row each, from the style.
        assertEquals(8, menu.getSlot(0).x);
        assertEquals(18, menu.getSlot(0).y);
        assertEquals(8, menu.getSlot(10).x);
        assertEquals(40, menu.getSlot(10).y);
        assertEquals(8 + 9 * 18, menu.getSlot(19).x);

        TabButton status = (TabButton) screen.children().stream().filter(TabButton.class::isInstance).findFirst().orElseThrow();
        assertEquals("CPU Status", status.getMessage().getString());
        // The 194 by 166 GUI is centred. On a 400 by 300 screen, for example, its left edge is
        // 103, so the button is at x 271, and its top edge is 67, so the button is at y 65.
        assertEquals((screen.width - 194) / 2 + 168, status.getX());
        assertEquals((screen.height - 166) / 2 - 2, status.getY());

        screen.mouseClicked(new MouseButtonEvent(status.getX() + 1, status.getY() + 1, new MouseButtonInfo(0, 0)), false);
        // The click only sends a request; until the server ticks, the player stays in the CPU's
        // own menu.
        assertInstanceOf(LoopIntegratedCpuMenu.class, player.containerMenu, "the request reaches the server on its next tick");
        host.tick(1);
        assertSame(cpu, assertInstanceOf(CraftingCPUMenu.class, player.containerMenu).getTarget());
    }

    @Test
    void blockStateJsonNamesTheRegisteredModelTypeWhichBakesTheStateSprites() throws Exception {
        JsonObject variants;
        // The blockstate definition is read from the test classpath.
        try (var in = getClass().getResourceAsStream("/assets/ae2lpt/blockstates/loop_integrated_cpu.json")) {
            variants = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject().getAsJsonObject("variants");
        }
        for (String state : List.of("online=false", "online=true")) {
            JsonElement variant = variants.get(state);
            // Looks up the model codec registered under the variant's "type" id.
            var codec = ExampleHost.blockStateModelTypes().get(Identifier.parse(variant.getAsJsonObject().get("type").getAsString()));
            CustomUnbakedBlockStateModel model = codec.codec().fromJson(variant);

            List<Identifier> sprites = new ArrayList<>();
            // A baker whose sprite lookup records each material's texture id and returns a sprite
            // named by that id, so the test can see every texture the bake asks for.
            ModelBaker baker = () -> (material, name) -> {
                sprites.add(material.texture());
                return new TextureAtlasSprite(material.texture());
            };
            LightBakedModel baked = assertInstanceOf(LightBakedModel.class, model.bake(baker));
            // online=true expects the "online" light sprite and online=false expects "offline";
            // both states share the same ring corner.
            String light = state.equals("online=true") ? "online" : "offline";
            assertEquals(Identifier.fromNamespaceAndPath("ae2lpt", "block/loop_integrated_cpu/" + light), baked.light().name());
            assertEquals(Identifier.fromNamespaceAndPath("ae2lpt", "block/loop_integrated_cpu/ring_corner"), baked.ringCorner().name());
            for (Identifier sprite : sprites) {
                // Each recorded id maps to a PNG under /assets/ae2lpt/textures/ plus its path.
                assertNotNull(getClass().getResource("/assets/ae2lpt/textures/" + sprite.getPath() + ".png"), sprite + " has a texture");
            }
        }
    }
}
