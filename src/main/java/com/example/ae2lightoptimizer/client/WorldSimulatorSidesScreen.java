/*
 * Builds and draws the side-configuration panel: a close button plus one toggle for each
 * RelativeSide, stored in an ordered map that WorldSimulatorScreen adds to its own widgets.
 * setOpen shows or hides all buttons together. While open, update reads the menu's exportFaces
 * bitmask to set each face's highlight, label and tooltip, and draw paints the panel behind them.
 * A face click sends the unrotated side's ordinal as the button id, which is also the bit position
 * that update tests.
 */
package com.example.ae2lightoptimizer.client;

import appeng.api.orientation.RelativeSide;
import appeng.client.gui.widgets.AE2Button;

import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.world.WorldSimulatorMenu;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Side configuration panel drawn over the simulator's input area; toggles which faces export. */
final class WorldSimulatorSidesScreen {
    static final int X = 27;
    static final int Y = 5;
    static final int WIDTH = 76;
    static final int HEIGHT = 98;

    /**
     * Insertion order is kept: the close button first, then the faces in RelativeSide order.
     */
    final Map<String, AE2Button> widgets = new LinkedHashMap<>();
    private final Map<RelativeSide, FaceButton> faces = new EnumMap<>(RelativeSide.class);
    private boolean open;

    WorldSimulatorSidesScreen(WorldSimulatorScreen screen) {
        widgets.put("sideClose", new AE2Button(Component.literal("×"), ignored -> screen.backToSimulator()));
        for (RelativeSide side : RelativeSide.values()) {
            FaceButton button = new FaceButton(side == RelativeSide.FRONT,
                    ignored -> screen.send(side.getUnrotatedSide().ordinal()));
            faces.put(side, button);
            widgets.put("sideFace_" + side.name().toLowerCase(Locale.ROOT), button);
        }
        // The panel starts hidden and inactive until openSideConfiguration is called.
        setOpen(false);
    }

    boolean isOpen() {
        return open;
    }

    void setOpen(boolean value) {
        open = value;
        for (AE2Button button : widgets.values()) {
            // Changing both flags keeps hidden buttons from being clicked or focused.
            button.visible = value;
            button.active = value;
        }
    }

    Rect2i faceBounds(RelativeSide side) {
        FaceButton button = faces.get(side);
        // The constructor filled every RelativeSide value, so the lookup always finds a button.
        return new Rect2i(button.getX(), button.getY(), button.getWidth(), button.getHeight());
    }

    void update(WorldSimulatorMenu menu) {
        // While closed, labels and tooltips are not rebuilt; while open, they are rebuilt every
        // frame.
        if (!open) return;

        for (RelativeSide side : RelativeSide.values()) {
            // For example, an unrotated ordinal of 2 gives bit 4, and the face exports when
            // exportFaces & 4 is nonzero.
            int bit = 1 << side.getUnrotatedSide().ordinal();
            FaceButton button = faces.get(side);
            button.output = (menu.exportFaces & bit) != 0;
            Component position = WorldSimulatorScreen.tr("direction." + side.name().toLowerCase(Locale.ROOT));
            Component globalSide = WorldSimulatorScreen.tr("compass." + menu.worldSide(side).getName());
            Component role = WorldSimulatorScreen.tr(button.output ? "output_enabled" : "output_disabled");
            button.setMessage(Component.translatable("gui.ae2lpt.world_simulator.face_label", position, role));
            button.setTooltip(Tooltip.create(Component.translatable(
                    "gui.ae2lpt.world_simulator.oriented_face", position, globalSide, role)));
        }
    }

    void draw(GuiGraphicsExtractor graphics, Font font, int left, int top) {
        if (!open) return;
        int x = left + X;
        int y = top + Y;

        graphics.fill(x, y, x + WIDTH, y + HEIGHT, 0xFF424355); // outer panel edge
        // The light and surface fills stop one row earlier at the bottom, leaving a two-pixel dark
        // bottom edge against one pixel elsewhere.
        graphics.fill(x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 2, 0xFFF0F0F4); // light edge
        graphics.fill(x + 2, y + 2, x + WIDTH - 2, y + HEIGHT - 3, 0xFFC6C7D1); // surface
        graphics.text(font, WorldSimulatorScreen.tr("sides_compact"), x + 4, y + 7, 0xFF413F54, false);
    }

    /** Face toggle button; the front face shows the simulator block. */
    private static final class FaceButton extends AE2Button {
        private final boolean front;
        private boolean output;

        FaceButton(boolean front, Button.OnPress action) {
            super(Component.empty(), action);
            this.front = front;
        }

        @Override
        public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            boolean hover = isHovered();
            // The second sprite flag is set when the face exports or is hovered, so hovering shows
            // the highlighted look.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SPRITES.get(true, output || hover),
                    getX(), getY(), getWidth(), getHeight(), 0xFFFFFFFF);
            int x = getX(), y = getY();
            // Two light bars along the top and bottom mark hover or keyboard focus.
            if (hover || isFocused()) {
                int ink = 0xFFF1F7FE;
                graphics.fill(x + 2, y + 2, x + getWidth() - 2, y + 3, ink);
                graphics.fill(x + 2, y + getHeight() - 3, x + getWidth() - 2, y + getHeight() - 2, ink);
            }
            if (front) {
                // The front face shows the simulator block item, inset 2 pixels.
                graphics.item(new ItemStack(ModBlocks.WORLD_SIMULATOR.get()), x + 2, y + 2);
            }
        }
    }
}
