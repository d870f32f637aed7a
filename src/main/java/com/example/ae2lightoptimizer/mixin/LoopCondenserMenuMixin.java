/*
 * Widens the storage-component slot of AE2's condenser menu when the menu is opened for a loop
 * condenser. That slot then accepts LoopStorageCellItem stacks as well as anything AE2 normally
 * allows. Every RestrictedInputSlot built in the constructor passes through this redirect.
 */
package com.example.ae2lightoptimizer.mixin;

import appeng.api.inventories.InternalInventory;
import appeng.blockentity.misc.CondenserBlockEntity;
import appeng.menu.implementations.CondenserMenu;
import appeng.menu.slot.RestrictedInputSlot;

import com.example.ae2lightoptimizer.block.LoopCondenserBlockEntity;
import com.example.ae2lightoptimizer.storage.LoopStorageCellItem;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = CondenserMenu.class, remap = false)
public abstract class LoopCondenserMenuMixin
{
	@Shadow
	@Final
	private CondenserBlockEntity condenser;

	@Redirect(method = "<init>", at = @At(value = "NEW", target = "appeng/menu/slot/RestrictedInputSlot"))
	private RestrictedInputSlot ae2lf$createInputSlot(RestrictedInputSlot.PlacableItemType type, InternalInventory inventory, int slot)
	{
		// Both conditions must hold; other slot types, and every slot of a regular condenser, get
		// the plain slot built at the end.
		if (this.condenser instanceof LoopCondenserBlockEntity &&
				type == RestrictedInputSlot.PlacableItemType.STORAGE_COMPONENT)
		{
			return new RestrictedInputSlot(type, inventory, slot)
			{
				@Override
				public boolean mayPlace(ItemStack stack)
				{
					// The loop cell check comes first, so those items are accepted even where
					// AE2's own rule would reject them; everything else falls back to the normal
					// rule.
					return stack.getItem() instanceof LoopStorageCellItem ||
							super.mayPlace(stack);
				}
			};
		}
		return new RestrictedInputSlot(type, inventory, slot);
	}
}
