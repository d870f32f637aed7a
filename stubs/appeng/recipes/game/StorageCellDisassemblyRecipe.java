// Stand-in for AE2's StorageCellDisassemblyRecipe: a storage cell and the items it comes apart into.
package appeng.recipes.game;

import java.util.List;

import appeng.recipes.AERecipeTypes;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public class StorageCellDisassemblyRecipe implements Recipe<Void> {
    private final Item storageCell;
    private final List<ItemStackTemplate> disassemblyItems;

    public StorageCellDisassemblyRecipe(Item storageCell, List<ItemStackTemplate> disassemblyItems) {
        this.storageCell = storageCell;
        this.disassemblyItems = List.copyOf(disassemblyItems);
    }

    public Item storageCell() {
        return storageCell;
    }

    public List<ItemStackTemplate> cellDisassemblyItems() {
        return disassemblyItems;
    }

    /** A cell comes apart only into something. */
    public boolean canDisassemble() {
        return !disassemblyItems.isEmpty();
    }

    @Override
    public RecipeType<StorageCellDisassemblyRecipe> getType() {
        return AERecipeTypes.CELL_DISASSEMBLY;
    }

    /** This mod reads these recipes through their fields, so the stand-in has no codec. */
    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.of(null);
    }
}
