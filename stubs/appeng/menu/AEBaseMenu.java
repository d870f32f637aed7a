// Stand-in for AE2's AEBaseMenu: slots grouped by semantic, the player inventory, and @GuiSync fields sent to the client's menu.
package appeng.menu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import appeng.menu.guisync.ClientActionKey;
import appeng.menu.guisync.GuiSync;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

public abstract class AEBaseMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final Object host;
    private final Map<SlotSemantic, List<Slot>> semanticSlots = new LinkedHashMap<>();
    private final Map<String, Runnable> clientActions = new LinkedHashMap<>();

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

    /** Sends the @GuiSync fields to the client's open menu of the same id (no network: copied at once). */
    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (isServerSide() && getPlayer() instanceof ServerPlayer player && player.client != null
                && player.client.containerMenu instanceof AEBaseMenu client && client.containerId == containerId
                && client.getClass() == getClass()) {
            for (Class<?> type = getClass(); type != AEBaseMenu.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!field.isAnnotationPresent(GuiSync.class)) continue;
                    try {
                        field.setAccessible(true);
                        field.set(client, field.get(this));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    protected void registerClientAction(ClientActionKey<Void> key, Runnable callback) {
        if (clientActions.putIfAbsent(key.name(), callback) != null) {
            throw new IllegalArgumentException("Duplicate client action " + key.name());
        }
    }

    /**
     * No network here: from the client the action goes to the server player's open menu of the same id on the
     * server's next tick, as AE2's packet does; on the server it runs on this menu at once.
     */
    protected void sendClientAction(ClientActionKey<Void> key) {
        if (isClientSide()) {
            Minecraft.getInstance().gameMode.sendToServer(player -> {
                if (player.containerMenu instanceof AEBaseMenu menu && menu.containerId == containerId) menu.runClientAction(key);
            });
            return;
        }
        runClientAction(key);
    }

    private void runClientAction(ClientActionKey<Void> key) {
        Runnable callback = clientActions.get(key.name());
        if (callback == null) throw new IllegalArgumentException("Unknown client action " + key.name());
        callback.run();
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
