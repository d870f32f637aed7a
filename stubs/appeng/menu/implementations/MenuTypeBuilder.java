// Stand-in for AE2's MenuTypeBuilder: a menu type whose menus are built for a host of one class.
package appeng.menu.implementations;

import java.util.HashMap;
import java.util.Map;

import appeng.menu.AEBaseMenu;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public final class MenuTypeBuilder<M extends AEBaseMenu, I> {
    private static final Map<MenuType<?>, MenuTypeBuilder<?, ?>> BUILT = new HashMap<>();
    private final MenuFactory<M, I> factory;
    private final Class<I> hostInterface;
    private MenuType<M> menuType;

    private MenuTypeBuilder(MenuFactory<M, I> factory, Class<I> hostInterface) {
        this.factory = factory;
        this.hostInterface = hostInterface;
    }

    public static <M extends AEBaseMenu, I> MenuTypeBuilder<M, I> create(MenuFactory<M, I> factory, Class<I> hostInterface) {
        return new MenuTypeBuilder<>(factory, hostInterface);
    }

    private java.util.function.BiConsumer<I, net.minecraft.network.RegistryFriendlyByteBuf> initialDataWriter;
    private InitialDataReader<M, I> initialDataReader;

    /** Data the server writes when the menu opens and the client's menu reads. */
    public MenuTypeBuilder<M, I> withInitialData(java.util.function.BiConsumer<I, net.minecraft.network.RegistryFriendlyByteBuf> writer,
            InitialDataReader<M, I> reader) {
        this.initialDataWriter = writer;
        this.initialDataReader = reader;
        return this;
    }

    /** Writes the server host's opening data and lets the client's menu read it. */
    @SuppressWarnings("unchecked")
    public static void sendInitialData(MenuType<?> type, Object serverHost, AEBaseMenu clientMenu, Object clientHost) {
        MenuTypeBuilder<AEBaseMenu, Object> builder = (MenuTypeBuilder<AEBaseMenu, Object>) BUILT.get(type);
        if (builder == null || builder.initialDataWriter == null) return;
        var data = new net.minecraft.network.RegistryFriendlyByteBuf();
        builder.initialDataWriter.accept(serverHost, data);
        // The client menu reads the same buffer the server host just wrote, in the same call,
        // where AE2 sends these bytes to the client in the packet that opens the menu.
        builder.initialDataReader.read(clientHost, clientMenu, data);
    }

    @FunctionalInterface
    public interface InitialDataReader<M, I> {
        void read(I host, M menu, net.minecraft.network.RegistryFriendlyByteBuf data);
    }

    public MenuType<M> buildUnregistered(Identifier id) {
        // The client builds its menu from the type alone once the host is known; the stand-in opens menus only with a host.
        menuType = new MenuType<>((containerId, inventory) -> {
            throw new IllegalStateException("Menu " + id + " needs a host");
        });
        BUILT.put(menuType, this);
        return menuType;
    }

    /** Builds the menu of the given type for a host, or null when the host has the wrong class. */
    @SuppressWarnings("unchecked")
    public static AEBaseMenu open(MenuType<?> type, int containerId, Inventory inventory, Object host) {
        MenuTypeBuilder<?, Object> builder = (MenuTypeBuilder<?, Object>) BUILT.get(type);
        if (builder == null || !builder.hostInterface.isInstance(host)) return null;
        return ((MenuFactory<AEBaseMenu, Object>) builder.factory).create((MenuType<AEBaseMenu>) type, containerId, inventory, host);
    }

    @FunctionalInterface
    public interface MenuFactory<C extends AEBaseMenu, I> {
        C create(MenuType<C> type, int containerId, Inventory playerInventory, I host);
    }
}
