// Stand-in for AE2's AEBaseMenu: slots grouped by semantic, and the player inventory.
package appeng.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import appeng.menu.guisync.ClientActionKey;

import net.minecraft.network.codec.StreamCodec;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

public abstract class AEBaseMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final Object host;
    private final Map<SlotSemantic, List<Slot>> semanticSlots = new LinkedHashMap<>();
    /** Server menus by container id: where a client menu's actions arrive, as over the network. */
    private static final Map<Integer, AEBaseMenu> SERVER_MENUS = new HashMap<>();
    private final Map<String, Consumer<Object>> clientActionHandlers = new HashMap<>();

    protected AEBaseMenu(MenuType<?> menuType, int id, Inventory playerInventory, Object host) {
        super(menuType, id);
        this.playerInventory = playerInventory;
        this.host = host;
        if (isServerSide()) SERVER_MENUS.put(id, this);
    }

    @SuppressWarnings("unchecked")
    protected <T> void registerClientAction(ClientActionKey<T> action, StreamCodec<?, T> codec, Consumer<T> handler) {
        clientActionHandlers.put(action.name(), (Consumer<Object>) handler);
    }

    /** Runs the action on the server menu with the same container id. */
    protected <T> void sendClientAction(ClientActionKey<T> action, T arg) {
        AEBaseMenu server = SERVER_MENUS.get(containerId);
        Consumer<Object> handler = server == null ? null : server.clientActionHandlers.get(action.name());
        if (handler == null) throw new IllegalStateException("No server menu takes " + action.name());
        handler.accept(arg);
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

    @Override
    public void removed(Player player) {
        super.removed(player);
        SERVER_MENUS.remove(containerId, this);
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
