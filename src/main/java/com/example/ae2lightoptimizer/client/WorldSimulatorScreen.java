/*
 * Draws the simulator screen: item wells, two fluid tanks, a toolbar, and a side-configuration
 * panel that can take over the input grid area. Toolbar and tank clicks go to the server through
 * send as numbered inventory-button ids, while ordinary slot clicks still reach the base screen.
 * Icons, tooltips and tank contents read menu fields through suppliers each frame, so they follow
 * the latest synced state without rebuilding widgets. The constructor builds a
 * WorldSimulatorSidesScreen and adds its buttons to this screen's widgets. openSideConfiguration
 * and backToSimulator switch between the panel and the grid, and updateBeforeRender refreshes the
 * panel before each frame.
 */
package com.example.ae2lightoptimizer.client;

import appeng.api.orientation.RelativeSide;
import appeng.api.stacks.GenericStack;
import appeng.api.upgrades.Upgrades;
import appeng.client.api.AEKeyRendering;
import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.Blitter;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.IconButton;
import appeng.client.gui.widgets.ProgressBar;
import appeng.client.gui.widgets.UpgradesPanel;
import appeng.menu.SlotSemantics;
import appeng.util.Icon;

import com.example.ae2lightoptimizer.world.WorldSimulatorMenu;
import com.mojang.blaze3d.platform.Window;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

import org.joml.Matrix3x2fStack;

/** Input details, inventory, tank controls, and the nested per-side simulation panel toggle together. */
final class WorldSimulatorScreen extends AEBaseScreen<WorldSimulatorMenu> {
    private static final String LABEL = "gui.ae2lpt.world_simulator.";
    private static final int INPUT_X = 8;
    private static final int OUTPUT_X = 155;
    private static final int TANK_Y = 30;
    private static final int TANK_WIDTH = 18;
    private static final int TANK_HEIGHT = 54;
    private static final int RECESS_SHADOW = 0xFF858A9A;
    private static final int RECESS_LIGHT = 0xFFECEEF4;
    private static final int ITEM_WELL = 0xFFA9AEBE;
    private static final int FLUID_WELL = 0xFF777E8E;

    private final WorldSimulatorSidesScreen sides;
    /**
     * Id (11 or 12) of the tank that was right-clicked once and is still waiting for a second
     * click, or -1 when nothing is pending; pendingClearTime holds the System.nanoTime of that
     * click.
     */
    private int pendingClear = -1;
    private long pendingClearTime;

    WorldSimulatorScreen(WorldSimulatorMenu menu, Inventory inventory, Component title, ScreenStyle style) {
        super(menu, inventory, title, style);
        Blitter progressTrack = style.getImage("progressTrack").copy();
        widgets.add("progressBar", new ProgressBar(menu, style.getImage("progressBar"), ProgressBar.Direction.VERTICAL) {
            @Override
            public void extractWidgetRenderState(GuiGraphicsExtractor graphics,
                    int mouseX, int mouseY, float partialTick) {
                // The track is drawn at the bar's own position before the bar, so the fill appears
                // on top of it.
                progressTrack.dest(getX(), getY()).blit(graphics);
                super.extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
            }
        });
        widgets.add("upgrades", new UpgradesPanel(menu.getSlots(SlotSemantics.UPGRADE),
                () -> Upgrades.getTooltipLinesForMachine(menu.upgrades().getUpgradableItem())));
        // Toggles active output with id 6; the icon and the on/off tooltip line follow
        // menu.activeOutput.
        addToLeftToolbar(new ModeButton(() -> menu.activeOutput ? Icon.AUTO_EXPORT_ON : Icon.AUTO_EXPORT_OFF,
                () -> List.of(tr("active_output"), tr(menu.activeOutput ? "active_output.on" : "active_output.off")),
                () -> send(6)));
        // The side configuration button draws the sideConfigIcon image over its contents.
        Blitter sideConfigIcon = style.getImage("sideConfigIcon").copy();
        // This button has no icon; its picture is the sideConfigIcon image drawn in
        // extractContents, and a click toggles the side panel.
        addToLeftToolbar(new ModeButton(() -> null, () -> List.of(tr("sides"), tr("sides_hint")), () -> {
            if (isSideConfigurationOpen()) backToSimulator();
            else openSideConfiguration();
        }) {
            @Override
            public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                    float partialTick) {
                super.extractContents(graphics, mouseX, mouseY, partialTick);
                Window window = minecraft.getWindow();
                // Ratio of real window pixels to GUI units, for example 3.0 at GUI scale 3.
                float scaleX = (float) window.getWidth() / window.getGuiScaledWidth();
                float scaleY = (float) window.getHeight() / window.getGuiScaledHeight();
                // Finds the offset that puts the blit on a whole screen pixel. At scale 3 with
                // getX() = 10: round(10.5 * 3) = 32, 32 / 3 ≈ 10.667, so dx ≈ 0.667; dy works the
                // same way with a 1.5 offset.
                float dx = Math.round((getX() + 0.5F) * scaleX) / scaleX - getX();
                float dy = Math.round((getY() + 1.5F) * scaleY) / scaleY - getY();
                Matrix3x2fStack pose = graphics.pose();
                pose.pushMatrix();
                // The finally block pops the matrix even if the blit throws, so later widgets do
                // not inherit the translation.
                try {
                    pose.translate(dx, dy); // snap the blit onto whole screen pixels
                    sideConfigIcon.dest(getX(), getY()).blit(graphics);
                } finally {
                    pose.popMatrix();
                }
            }
        });
        // redstoneMode 1 shows the high icon and 2 the low one, and any other value shows
        // "ignore"; the tooltip key uses the raw number, and a click sends id 9.
        addToLeftToolbar(new ModeButton(() -> switch (menu.redstoneMode) {
            case 1 -> Icon.REDSTONE_HIGH;
            case 2 -> Icon.REDSTONE_LOW;
            default -> Icon.REDSTONE_IGNORE;
        }, () -> List.of(tr("redstone"), tr("redstone." + menu.redstoneMode)),
                () -> send(9)));
        // Invisible buttons laid over the tanks. A left click sends 7 (fill) or 8 (drain), and the
        // action word picks the tooltip's translation key.
        widgets.add("simulatorFluidIn", new FluidButton(
                () -> menu.fluidInput, "fill", 7));
        widgets.add("simulatorFluidOut", new FluidButton(
                () -> menu.fluidOutput, "drain", 8));
        sides = new WorldSimulatorSidesScreen(this);
        // The panel's buttons join this screen's widget map, so they are placed and take input
        // like the other widgets.
        sides.widgets.forEach(widgets::add);
    }

    public void openSideConfiguration() {
        // The early return makes repeated calls no-ops, so slots and title are hidden only once.
        if (isSideConfigurationOpen()) return;
        sides.setOpen(true);
        // The panel is drawn over the input grid, so its slots and the title are hidden while the
        // panel is open.
        setSlotsHidden(SlotSemantics.MACHINE_CRAFTING_GRID, true);
        setTextHidden("dialog_title", true);
    }

    public void backToSimulator() {
        if (!isSideConfigurationOpen()) return;
        sides.setOpen(false);
        setSlotsHidden(SlotSemantics.MACHINE_CRAFTING_GRID, false);
        setTextHidden("dialog_title", false);
    }

    public boolean isSideConfigurationOpen() {
        return sides.isOpen();
    }

    public Rect2i faceButtonBounds(RelativeSide side) {
        return sides.faceBounds(side);
    }

    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        sides.update(menu);
    }

    static Component tr(String suffix) {
        return Component.translatable(LABEL + suffix);
    }

    private static class ModeButton extends IconButton {
        private final Supplier<Icon> icon;
        private final Supplier<List<Component>> tooltip;

        ModeButton(Supplier<Icon> icon, Supplier<List<Component>> tooltip, Runnable click) {
            super(button -> click.run());
            this.icon = icon;
            this.tooltip = tooltip;
        }

        @Override protected Icon getIcon() { return icon.get(); }
        @Override public List<Component> getTooltipMessage() { return tooltip.get(); }
    }

    /**
     * Handles a right-click (button 1) inside either 18x54 tank: the input tank at x offset 8
     * gives 11, the output tank at 155 gives 12. Every click first checks the pending state. If a
     * click goes elsewhere, hits the other tank, or comes more than 250 ms later, id 13 is sent
     * and the pending state is cleared. Returning false lets non-tank clicks reach the base
     * screen.
     */
    private boolean handleTankClearClick(double mouseX, double mouseY, int button) {
        int x = leftPos, y = topPos;
        int target = -1;
        if (button == 1
                && mouseY >= y + TANK_Y && mouseY < y + TANK_Y + TANK_HEIGHT) {
            if (mouseX >= x + INPUT_X && mouseX < x + INPUT_X + TANK_WIDTH) {
                target = 11;
            } else if (mouseX >= x + OUTPUT_X && mouseX < x + OUTPUT_X + TANK_WIDTH) {
                target = 12;
            }
        }
        // 250_000_000 ns is 250 ms.
        long now = System.nanoTime();
        if (pendingClear != -1
                && (target != pendingClear || now - pendingClearTime > 250_000_000L)) {
            send(13);
            pendingClear = -1;
        }
        if (target < 0) return false;
        send(target);
        // A second hit on the same tank within the window sends the id again and clears the
        // pending state. Otherwise this tank becomes pending: first click sends 11 and sets
        // pending to 11, and a quick second click sends 11 again and sets it back to -1.
        pendingClear = target == pendingClear ? -1 : target;
        pendingClearTime = now;
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Short-circuit: a consumed tank click is never passed to the base screen.
        return handleTankClearClick(event.x(), event.y(), event.button())
                || super.mouseClicked(event, doubleClick);
    }

    void send(int id) {
        // Without a game mode, for example outside a world, nothing is sent.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        }
    }

    @Override
    public void drawBG(GuiGraphicsExtractor graphics, int x, int y,
            int mouseX, int mouseY, float partialTicks) {
        super.drawBG(graphics, x, y, mouseX, mouseY, partialTicks);
        // Recessed wells under the machine's item slots.
        List<Slot> inputSlots = menu.getSlots(SlotSemantics.MACHINE_CRAFTING_GRID);
        for (Slot slot : inputSlots) drawItemWell(graphics, x + slot.x - 1, y + slot.y - 1);
        if (!inputSlots.isEmpty()) {
            // Shadow and highlight edges to the left and right of the 3x3 input grid.
            var topLeft = inputSlots.getFirst();
            // side is three 18-pixel slots. With the first slot at x = 30, the wells start at 29,
            // the shadow column is at 28, and the light column is at 83, just right of the last
            // well.
            int left = x + topLeft.x - 2, top = y + topLeft.y - 1, side = 18 * 3;
            graphics.fill(left, top, left + 1, top + side, RECESS_SHADOW);
            graphics.fill(left + side + 1, top, left + side + 2, top + side, RECESS_LIGHT);
        }
        for (Slot slot : menu.getSlots(SlotSemantics.MACHINE_OUTPUT)) {
            drawItemWell(graphics, x + slot.x - 1, y + slot.y - 1);
        }
        // Player inventory slots use AE2's slot background icon.
        for (var semantic : List.of(SlotSemantics.PLAYER_INVENTORY, SlotSemantics.PLAYER_HOTBAR)) {
            for (Slot slot : menu.getSlots(semantic)) {
                Blitter.icon(Icon.SLOT_BACKGROUND)
                        .dest(x + slot.x - 1, y + slot.y - 1).blit(graphics);
            }
        }
        // Tanks are drawn after the slot wells, using each tank's current stack from the menu.
        drawTank(graphics, x + INPUT_X, y + TANK_Y, menu.fluidInput);
        drawTank(graphics, x + OUTPUT_X, y + TANK_Y, menu.fluidOutput);
        // The panel is drawn last in the background pass, so it covers the grid wells while open.
        sides.draw(graphics, font, x, y);
    }

    /** triple-rect recess: light edge, shadow edge, flat well. */
    private static void drawRecess(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int inside) {
        // Three nested fills: a full light rectangle, a shadow one pixel shorter at the right and
        // bottom, then the well inset by one pixel. For 18x18 this leaves a dark top-left edge, a
        // light bottom-right edge and a 16x16 well.
        graphics.fill(x, y, x + width, y + height, RECESS_LIGHT);
        graphics.fill(x, y, x + width - 1, y + height - 1, RECESS_SHADOW);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, inside);
    }

    private static void drawItemWell(GuiGraphicsExtractor graphics, int x, int y) {
        drawRecess(graphics, x, y, 18, 18, ITEM_WELL);
    }

    private void drawTank(GuiGraphicsExtractor graphics, int x, int y, GenericStack stack) {
        drawRecess(graphics, x, y, TANK_WIDTH, TANK_HEIGHT, FLUID_WELL);
        // An empty or missing stack, or a capacity of zero or less, leaves only the empty recess
        // and avoids dividing by zero.
        if (stack == null || stack.amount() <= 0 || menu.tankCapacity <= 0) return;
        // The 1-pixel border on each end leaves 52 fillable pixels.
        int inner = TANK_HEIGHT - 2;
        // Ceiling division in long, so any positive amount fills at least one pixel and a full
        // tank never goes past inner. With 1000 of 16000: (52000 + 15999) / 16000 = 4 pixels.
        int height = (int) Math.min(inner, (inner * stack.amount() + menu.tankCapacity - 1L) / menu.tankCapacity);
        // bottom is the row just above the recess's bottom border.
        int bottom = y + TANK_HEIGHT - 1;
        graphics.enableScissor(x + 1, bottom - height, x + TANK_WIDTH - 1, bottom);
        try {
            // Stack 16px sprites upward from the bottom; the scissor clips them to the fill level.
            for (int tile = bottom - 16;
                    tile + 16 > bottom - height;
                    tile -= 16) {
                AEKeyRendering.drawInGui(minecraft, graphics, x + 1, tile, stack.what());
            }
        } finally {
            graphics.disableScissor();
        }
    }

    /** Button over a tank; its tooltip shows the stored fluid, amount and capacity. */
    private final class FluidButton extends IconButton {
        private final Supplier<GenericStack> stack;
        private final String action;

        FluidButton(Supplier<GenericStack> stack, String action, int id) {
            super(button -> send(id));
            this.stack = stack;
            this.action = action;
            // No background and the same size as the tank, so the button only catches clicks and
            // tooltips over the drawn tank.
            setDisableBackground(true);
            setWidth(TANK_WIDTH);
            setHeight(TANK_HEIGHT);
        }

        @Override
        protected Icon getIcon() {
            return null;
        }

        @Override
        public List<Component> getTooltipMessage() {
            var contents = stack.get();
            // A null stack shows the "empty" label and amount 0 instead of failing.
            Component fluid = contents == null ? tr("empty") : contents.what().getDisplayName();
            return List.of(Component.translatable(LABEL + action, fluid,
                    contents == null ? 0L : contents.amount(), menu.tankCapacity),
                    tr("clear_tank_hint"));
        }
    }
}
