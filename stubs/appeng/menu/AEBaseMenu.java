// Stand-in for AE2's AEBaseMenu: slots grouped by semantic, the player inventory, and @GuiSync fields sent to the client's menu.
package appeng.menu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import appeng.menu.guisync.ClientActionKey;
import appeng.menu.guisync.GuiSync;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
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
    private final Map<String, Consumer<Object>> clientActions = new LinkedHashMap<>();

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
        registerClientAction(key, null, arg -> callback.run());
    }

    @SuppressWarnings("unchecked")
    protected <T> void registerClientAction(ClientActionKey<T> key, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            Consumer<T> callback) {
        if (clientActions.putIfAbsent(key.name(), arg -> callback.accept((T) arg)) != null) {
            throw new IllegalArgumentException("Duplicate client action " + key.name());
        }
    }

    protected void sendClientAction(ClientActionKey<Void> key) {
        sendClientAction(key, null);
    }

    /** From the client the action goes to the server's menu of the same id (next server tick); on the server it runs here. */
    protected <T> void sendClientAction(ClientActionKey<T> key, T arg) {
        if (isClientSide()) {
            Minecraft.getInstance().gameMode.handleMenuAction(containerId, menu -> ((AEBaseMenu) menu).receiveClientAction(key.name(), arg));
        } else {
            receiveClientAction(key.name(), arg);
        }
    }

    private void receiveClientAction(String name, Object arg) {
        Consumer<Object> callback = clientActions.get(name);
        if (callback == null) throw new IllegalArgumentException("Unknown client action " + name);
        callback.accept(arg);
    }

    private boolean validMenu = true;

    public void setValidMenu(boolean validMenu) {
        this.validMenu = validMenu;
    }

    /**
     * Only the flag decides here, while AE2 also checks that the player is still close enough to
     * the host block entity.
     */
    @Override
    public boolean stillValid(Player player) {
        return validMenu;
    }

    /** The block entity the menu was opened for, else null. */
    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity() {
        return host instanceof net.minecraft.world.level.block.entity.BlockEntity be ? be : null;
    }
}
