/*
 * Server-side menu for creating or choosing the named link of a connector and for showing channel
 * usage. A client call to create, select, setPage or setCreatePrivate is sent as a client action
 * and run again on the server, which checks canConfigure before changing state, except for the
 * private toggle. On each sync, broadcastChanges recomputes the links visible to the player, the
 * paging, the selected link and the channel counts. It serializes the current page as JSON into
 * rows, which the client turns back into entries. The @GuiSync fields carry the results to the
 * client.
 */
package com.example.ae2lightoptimizer.omni;

import appeng.api.networking.IGridNode;
import appeng.api.networking.pathing.ChannelMode;
import appeng.api.networking.pathing.ControllerState;
import appeng.api.util.DimensionalBlockPos;
import appeng.me.GridNode;
import appeng.menu.AEBaseMenu;
import appeng.menu.guisync.ClientActionKey;
import appeng.menu.guisync.GuiSync;
import appeng.menu.implementations.MenuTypeBuilder;
import appeng.util.Platform;

import com.example.ae2lightoptimizer.integration.OptimizerChannelCapacity;
import com.example.ae2lightoptimizer.network.ChannelCapacityPolicy;
import com.example.ae2lightoptimizer.network.OmniLinkDirectory;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OmniConnectorMenu extends AEBaseMenu {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "ae2lpt");

    public static final DeferredHolder<MenuType<?>, MenuType<OmniConnectorMenu>> TYPE =
            MENUS.register("omnidirectional_connector",
                    () -> MenuTypeBuilder
                            .create(OmniConnectorMenu::new, OmniConnectorBlockEntity.class)
                            .buildUnregistered(Identifier.fromNamespaceAndPath(
                                    "ae2lpt", "omnidirectional_connector")));

    /**
     * A maxChannels value of -1 means unlimited. The endpoints value is the count that
     * OmniNetworks reports for the link id.
     */
    public record Entry(
            String id, String name, int endpoints, boolean privateLink,
            int usedChannels, int maxChannels) {}

    private static final Gson JSON = new Gson();
    private static final ClientActionKey<String> CREATE = new ClientActionKey<>("omniCreate");
    private static final ClientActionKey<String> SELECT = new ClientActionKey<>("omniSelect");
    private static final ClientActionKey<Integer> PAGE = new ClientActionKey<>("omniPage");
    private static final ClientActionKey<Boolean> CREATE_PRIVATE =
            new ClientActionKey<>("omniCreatePrivate");
    public static final int PAGE_SIZE = 6;

    private final OmniConnectorBlockEntity endpoint;

    @GuiSync(0) public String selectedId = "";
    @GuiSync(1) public String selectedName = "";
    @GuiSync(2) public String rows = "[]";
    @GuiSync(3) public int page;
    @GuiSync(4) public int pages = 1;
    @GuiSync(5) public boolean invalidName;
    @GuiSync(6) public boolean createPrivate;
    @GuiSync(7) public boolean selectedPrivate;
    @GuiSync(8) public int nodeUsedChannels;
    /**
     * The default of 32 matches the fallback that nodeMaxChannels returns.
     */
    @GuiSync(9) public int nodeMaxChannels = 32;

    public OmniConnectorMenu(MenuType<?> type, int id, Inventory inventory,
            OmniConnectorBlockEntity endpoint) {
        super(type, id, inventory, endpoint);
        this.endpoint = endpoint;
        // The codecs cap the length of a link name at 192 and an id at 36.
        registerClientAction(CREATE, ByteBufCodecs.stringUtf8(192), this::create);
        registerClientAction(SELECT, ByteBufCodecs.stringUtf8(36), this::select);
        registerClientAction(PAGE, ByteBufCodecs.VAR_INT, this::setPage);
        registerClientAction(CREATE_PRIVATE, ByteBufCodecs.BOOL, this::setCreatePrivate);
    }

    /**
     * The server must agree that the menu is still open and valid, and the player needs build
     * permission at the connector's position.
     */
    private boolean canConfigure() {
        return isServerSide() && getPlayer().containerMenu == this
                && stillValid(getPlayer())
                && Platform.hasPermissions(new DimensionalBlockPos(
                        endpoint.getLevel(), endpoint.getBlockPos()), getPlayer());
    }

    private String playerId() {
        return getPlayer().getUUID().toString();
    }

    /**
     * The flag only affects the visibility chosen by the next create.
     */
    public void setCreatePrivate(boolean value) {
        if (isClientSide()) sendClientAction(CREATE_PRIVATE, value);
        else createPrivate = value;
    }

    /**
     * If the directory rejects the name with IllegalArgumentException, the link stays unchanged
     * and invalidName is raised for the client.
     */
    public void create(String name) {
        if (isClientSide()) {
            sendClientAction(CREATE, name);
        } else if (canConfigure()) {
            try {
                var visibility = createPrivate
                        ? OmniLinkDirectory.Visibility.PRIVATE
                        : OmniLinkDirectory.Visibility.PUBLIC;
                var link = OmniLinkSavedData.get(endpoint.getLevel().getServer())
                        .create(name, visibility, playerId());
                endpoint.selectLink(link.id());
                invalidName = false;
            } catch (IllegalArgumentException invalid) {
                invalidName = true;
            }
        }
    }

    /**
     * An empty id unlinks. A non-empty id is applied only if the directory lets this player see
     * it; otherwise it is ignored and invalidName is left as it was.
     */
    public void select(String id) {
        if (isClientSide()) sendClientAction(SELECT, id);
        else if (canConfigure()) {
            if (id.isEmpty()) {
                endpoint.selectLink("");
                invalidName = false;
            } else if (OmniLinkSavedData.get(endpoint.getLevel().getServer())
                    .directory().canSee(id, playerId())) {
                endpoint.selectLink(id);
                invalidName = false;
            }
        }
    }

    /**
     * The value is clamped to the range [0, pages-1]. Example: with pages 3, a request for 7 gives
     * 2 and a request for -1 gives 0.
     */
    public void setPage(int value) {
        if (isClientSide()) sendClientAction(PAGE, value);
        else if (canConfigure()) page = Math.max(0, Math.min(value, pages - 1));
    }

    /**
     * Returns -1 for unlimited, meaning infinite channel mode or a node maximum of
     * Integer.MAX_VALUE. With no controller, it returns the ad-hoc channel count filtered through
     * ChannelCapacityPolicy. A node that is not a GridNode, or has no grid, gives 32.
     */
    private static int nodeMaxChannels(IGridNode node) {
        if (node instanceof GridNode gn && gn.getGrid() != null) {
            var grid = gn.getGrid();
            var path = grid.getPathingService();
            ChannelMode mode = path.getChannelMode();
            if (mode == ChannelMode.INFINITE) return -1;
            if (path.getControllerState() == ControllerState.NO_CONTROLLER) {
                return ChannelCapacityPolicy.effective(mode.getAdHocNetworkChannels(),
                        OptimizerChannelCapacity.enabled(grid));
            }
            int max = gn.getMaxChannels();
            return max == Integer.MAX_VALUE ? -1 : max;
        }
        return 32;
    }

    /**
     * Reports the busiest connection on the hub. Example: connections carrying 4, 12 and 7 give
     * 12. An unpowered grid or a controller conflict reports 0.
     */
    private static int hubUsedChannels(IGridNode hub) {
        if (hub == null || hub.getGrid() == null) return 0;
        var grid = hub.getGrid();
        if (!grid.getEnergyService().isNetworkPowered()
                || grid.getPathingService().getControllerState()
                        == ControllerState.CONTROLLER_CONFLICT) {
            return 0;
        }
        int maxUsed = 0;
        for (var c : hub.getConnections()) {
            maxUsed = Math.max(maxUsed, c.getUsedChannels());
        }
        return maxUsed;
    }

    /**
     * Reports the channels on the one connection directly between the endpoint and the hub,
     * matched in either orientation. It is 0 when there is no such connection or the grid is
     * unpowered or in conflict.
     */
    private static int endpointLinkUsedChannels(OmniConnectorBlockEntity ep, IGridNode hub) {
        var self = ep.getMainNode().getNode();
        if (self == null || hub == null || self.getGrid() == null) return 0;
        var grid = self.getGrid();
        if (!grid.getEnergyService().isNetworkPowered()
                || grid.getPathingService().getControllerState()
                        == ControllerState.CONTROLLER_CONFLICT) {
            return 0;
        }
        for (var c : self.getConnections()) {
            if ((c.a() == self && c.b() == hub) || (c.a() == hub && c.b() == self)) {
                return c.getUsedChannels();
            }
        }
        return 0;
    }

    /**
     * The default rows value "[]" parses to an empty list.
     */
    public List<Entry> entries() {
        return Arrays.asList(JSON.fromJson(rows, Entry[].class));
    }

    @Override
    public void broadcastChanges() {
        if (isServerSide()) {
            var server = endpoint.getLevel().getServer();
            var networks = OmniNetworks.get(server);
            var links = OmniLinkSavedData.get(server).directory().sortedVisible(playerId());
            // Ceiling division with at least one page. Example: 13 links gives (13+5)/6 = 3 pages,
            // and 0 links gives 1 page.
            pages = Math.max(1, (links.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            // The page is clamped again because the visible list may have shrunk since the last
            // sync.
            page = Math.max(0, Math.min(page, pages - 1));
            selectedId = endpoint.linkId();
            var selected = OmniLinkSavedData.get(server).directory().get(selectedId);
            // The id is always synced, but the name and private flag are blanked for a link this
            // player cannot see.
            boolean visible = selected != null && selected.visibleTo(playerId());
            selectedName = visible ? selected.name() : "";
            selectedPrivate = visible
                    && selected.visibility() == OmniLinkDirectory.Visibility.PRIVATE;
            nodeMaxChannels = nodeMaxChannels(endpoint.getMainNode().getNode());
            nodeUsedChannels = selectedId.isEmpty() ? 0
                    : endpointLinkUsedChannels(endpoint, networks.hubNode(selectedId));
            // A link with no hub node shows this endpoint's own maximum.
            int fallbackMax = nodeMaxChannels;
            rows = JSON.toJson(links.stream()
                    .skip((long) page * PAGE_SIZE)
                    .limit(PAGE_SIZE)
                    .map(link -> {
                        var hubNode = networks.hubNode(link.id());
                        int used = hubUsedChannels(hubNode);
                        int max = hubNode != null
                                ? nodeMaxChannels(hubNode) : fallbackMax;
                        return new Entry(
                                link.id(), link.name(), networks.count(link.id()),
                                link.visibility() == OmniLinkDirectory.Visibility.PRIVATE,
                                used, max);
                    }).toList());
        }
        // The parent sends the @GuiSync fields only after they are refreshed above.
        super.broadcastChanges();
    }
}
