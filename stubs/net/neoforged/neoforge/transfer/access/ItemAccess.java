// Stand-in for NeoForge's ItemAccess: where an item sits (here: a player's cursor), so a handler can swap it.
package net.neoforged.neoforge.transfer.access;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ItemAccess {
    ItemResource getResource();

    int getAmount();

    /** Replaces count of the held items by count of another; returns how many were exchanged. */
    int exchange(ItemResource resource, int count, TransactionContext transaction);

    default <T> T getCapability(ItemCapability<T, ItemAccess> capability) {
        return capability.getCapability(this, this);
    }

    /** The stack a player carries on the cursor of an open menu; extra results go into the player's inventory. */
    static ItemAccess forPlayerCursor(Player player, AbstractContainerMenu menu) {
        final class Cursor extends SnapshotJournal<ItemStack> implements ItemAccess {
            @Override
            public ItemResource getResource() {
                return ItemResource.of(menu.getCarried());
            }

            @Override
            public int getAmount() {
                return menu.getCarried().getCount();
            }

            @Override
            public int exchange(ItemResource resource, int count, TransactionContext transaction) {
                ItemStack carried = menu.getCarried();
                if (count <= 0 || carried.getCount() < count) return 0;
                updateSnapshots(transaction);
                if (carried.getCount() == count) {
                    menu.setCarried(resource.toStack(count));
                } else {
                    menu.setCarried(carried.copyWithCount(carried.getCount() - count));
                    player.getInventory().placeItemBackInInventory(resource.toStack(count));
                }
                return count;
            }

            @Override
            protected ItemStack createSnapshot() {
                return menu.getCarried().copy();
            }

            @Override
            protected void revertToSnapshot(ItemStack snapshot) {
                menu.setCarried(snapshot);
            }
        }
        return new Cursor();
    }
}
