// Stand-in for Minecraft's Player: an inventory, the hands and the open menu.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    private ItemStack offhand = ItemStack.EMPTY;
    public AbstractContainerMenu containerMenu;
    /** The player's own inventory menu; the stand-in has none, and a closed menu reads as null too. */
    public AbstractContainerMenu inventoryMenu;

    protected Player(Level level) {
        super(level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelectedItem() : offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setSelectedItem(stack);
        else offhand = stack;
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    /** A chat line for this player; the stand-in has no chat screen to show it on. */
    public void sendSystemMessage(Component message) {
    }

    public void closeContainer() {
        if (containerMenu != null) containerMenu.removed(this);
        // Leaves null here; Minecraft's player goes back to inventoryMenu.
        containerMenu = null;
    }

    public boolean isSpectator() {
        // Always false here; Minecraft asks the player's game mode.
        return false;
    }
}
