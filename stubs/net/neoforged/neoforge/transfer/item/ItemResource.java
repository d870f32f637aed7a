// Stand-in for NeoForge's ItemResource: an item with its data components, without a count.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(Items.AIR);
    private final Item item;
    /** One of the item with the stack's components; null for a resource made from the item alone. */
    private final ItemStack template;

    private ItemResource(Item item) {
        this.item = item;
        this.template = null;
    }

    private ItemResource(ItemStack stack) {
        this.item = stack.getItem();
        this.template = stack.copyWithCount(1);
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack);
    }

    public static ItemResource of(ItemLike item) {
        return new ItemResource(item.asItem());
    }

    @Override
    public boolean isEmpty() {
        return item == Items.AIR;
    }

    public Item getItem() {
        return item;
    }

    /**
     * Only the item is compared here, so stacks whose data components differ still match;
     * NeoForge's ItemResource also requires the components to match.
     */
    public boolean matches(ItemStack stack) {
        return stack.getItem() == item;
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        if (isEmpty()) return ItemStack.EMPTY;
        return template == null ? new ItemStack(item, count) : template.copyWithCount(count);
    }
}
