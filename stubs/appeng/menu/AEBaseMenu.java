// Stand-in for AE2's AEBaseMenu: slots grouped by semantic, and the player inventory.
package appeng.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

public abstract class AEBaseMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final Object host;
    private final Map<SlotSemantic, List<Slot>> semanticSlots = new LinkedHashMap<>();
    private final Map<String, Consumer<Object>> clientActions = new HashMap<>();

    protected AEBaseMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id);
        this.playerInventory = playerInventory;
        this.host = host;
    }

    public Object getTarget() {
        return host;
    }

    public Player getPlayer() {
        return playerInventory.player;
    }

    public Inventory getPlayerInventory() {
        return playerInventory;
    }

    public boolean isClientSide() {
        return getPlayer().level().isClientSide();
    }

    public boolean isServerSide() {
        return !isClientSide();
    }

    protected Slot addSlot(Slot slot, SlotSemantic semantic) {
        addSlot(slot);
        semanticSlots.computeIfAbsent(semantic, k -> new ArrayList<>()).add(slot);
        return slot;
    }

    public List<Slot> getSlots(SlotSemantic semantic) {
        return semanticSlots.getOrDefault(semantic, List.of());
    }

    protected void createPlayerInventorySlots(Inventory playerInventory) {
        for (int i = 0; i < 9; i++) {
            addSlot(new Slot(playerInventory, i, 0, 0), SlotSemantics.PLAYER_HOTBAR);
        }
        for (int i = 9; i < 36; i++) {
            addSlot(new Slot(playerInventory, i, 0, 0), SlotSemantics.PLAYER_INVENTORY);
        }
    }

    protected final void registerClientAction(String name, Runnable callback) {
        registerClientAction(name, Object.class, arg -> callback.run());
    }

    protected final <T> void registerClientAction(String name, Class<T> argClass, Consumer<T> callback) {
        if (clientActions.putIfAbsent(name, arg -> callback.accept(argClass.cast(arg))) != null) {
            throw new IllegalArgumentException("Duplicate client action " + name);
        }
    }

    /** No network: the action runs on this menu, standing for its server half. */
    protected final void sendClientAction(String name) {
        sendClientAction(name, null);
    }

    protected final void sendClientAction(String name, Object arg) {
        Consumer<Object> action = clientActions.get(name);
        if (action == null) throw new IllegalArgumentException("Unknown client action " + name);
        action.accept(arg);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
