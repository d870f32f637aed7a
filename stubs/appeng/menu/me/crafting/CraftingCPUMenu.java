// Stand-in for AE2's CraftingCPUMenu: the status view of a crafting CPU, opened for one of its units.
package appeng.menu.me.crafting;

import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.menu.AEBaseMenu;
import appeng.menu.implementations.MenuTypeBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class CraftingCPUMenu extends AEBaseMenu {
    public static final MenuType<CraftingCPUMenu> TYPE = MenuTypeBuilder.create(CraftingCPUMenu::new, CraftingBlockEntity.class)
            .buildUnregistered(Identifier.fromNamespaceAndPath("ae2", "craftingcpu"));

    public CraftingCPUMenu(MenuType<?> menuType, int id, Inventory ip, CraftingBlockEntity te) {
        super(menuType, id, ip, te);
    }
}
