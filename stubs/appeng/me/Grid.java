// Stand-in for AE2's Grid: its nodes, stored energy, ME storage (one KeyCounter), and channels handed out in join order (8 without a controller).
package appeng.me;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridConnection;
import appeng.api.networking.IGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.pathing.IPathingService;
import appeng.me.service.PathingService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public class Grid implements IGrid {
    public static final int AD_HOC_CHANNELS = 8;
    /** Makes each new grid's pathing service; a test may give a subclass that does what a mixin woven into it would. */
    public static Supplier<PathingService> pathingServices = PathingService::new;
    final Set<GridNode> nodes = new LinkedHashSet<>();
    private final Energy energy = new Energy();
    private final PathingService pathing = pathingServices.get();
    private final Storage storage = new Storage();

    Grid(GridNode first) {
        add(first);
    }

    /** Nodes join and leave through these, so the pathing service hears of each. */
    private void add(GridNode node) {
        if (nodes.add(node)) pathing.addNode(node, null);
    }

    private void drop(GridNode node) {
        if (nodes.remove(node)) pathing.removeNode(node);
    }

    static void merge(Grid a, Grid b) {
        if (a == b) return;
        Grid keep = a.nodes.size() >= b.nodes.size() ? a : b;
        Grid gone = keep == a ? b : a;
        keep.energy.stored += gone.energy.stored;
        keep.storage.stored.addAll(gone.storage.stored);
        gone.storage.stored.clear();
        for (GridNode n : List.copyOf(gone.nodes)) {
            n.grid = keep;
            gone.drop(n);
            keep.add(n);
        }
    }

    /** Recomputes the connected parts; every part but the first gets a new, empty grid. */
    void split() {
        List<GridNode> left = new ArrayList<>(nodes);
        boolean first = true;
        while (!left.isEmpty()) {
            Set<GridNode> part = reach(left.get(0));
            left.removeAll(part);
            if (first) {
                for (GridNode n : List.copyOf(nodes)) {
                    if (!part.contains(n)) drop(n);
                }
                first = false;
            } else {
                Grid fresh = new Grid(part.iterator().next());
                for (GridNode n : part) {
                    drop(n);
                    fresh.add(n);
                    n.grid = fresh;
                }
            }
        }
    }

    private static Set<GridNode> reach(GridNode start) {
        Set<GridNode> seen = new LinkedHashSet<>();
        Deque<GridNode> todo = new ArrayDeque<>();
        todo.add(start);
        while (!todo.isEmpty()) {
            GridNode n = todo.poll();
            if (seen.add(n)) {
                for (IGridConnection c : n.connections) todo.add((GridNode) c.getOtherSide(n));
            }
        }
        return seen;
    }

    void remove(GridNode node) {
        drop(node);
        node.grid = new Grid(node);
    }

    boolean hasChannel(GridNode node) {
        int used = 0;
        for (GridNode n : nodes) {
            if (n.hasFlag(GridFlags.REQUIRE_CHANNEL)) {
                if (n == node) return used < pathing.calculateAdHocChannels();
                used++;
            }
        }
        return false;
    }

    @Override
    public Iterable<IGridNode> getNodes() {
        return Collections.unmodifiableSet(nodes);
    }

    @Override
    public <T> Set<T> getMachines(Class<T> machineClass) {
        Set<T> result = new LinkedHashSet<>();
        for (GridNode n : nodes) {
            if (n.getOwner().getClass() == machineClass) result.add(machineClass.cast(n.getOwner()));
        }
        return result;
    }

    @Override
    public Set<Class<?>> getMachineClasses() {
        Set<Class<?>> result = new LinkedHashSet<>();
        for (GridNode n : nodes) result.add(n.getOwner().getClass());
        return result;
    }

    @Override
    public IEnergyService getEnergyService() {
        return energy;
    }

    @Override
    public IPathingService getPathingService() {
        return pathing;
    }

    @Override
    public IStorageService getStorageService() {
        return storage;
    }

    /** As the cells mounted on the grid: at most this many units are stored in all (unlimited until set). */
    public void setStorageCapacity(long units) {
        storage.capacity = units;
    }

    /** The channels that cross a connection: the channel-holding nodes on its b side. */
    int usedChannels(GridConnection connection) {
        int used = 0;
        for (GridNode n : reachWithout(connection.b(), connection)) {
            if (n.hasFlag(GridFlags.REQUIRE_CHANNEL) && hasChannel(n)) used++;
        }
        return used;
    }

    private static Set<GridNode> reachWithout(IGridNode start, IGridConnection cut) {
        Set<GridNode> seen = new LinkedHashSet<>();
        Deque<GridNode> todo = new ArrayDeque<>();
        todo.add((GridNode) start);
        while (!todo.isEmpty()) {
            GridNode n = todo.poll();
            if (seen.add(n)) {
                for (IGridConnection c : n.connections) if (c != cut) todo.add((GridNode) c.getOtherSide(n));
            }
        }
        return seen;
    }

    @Override
    public int size() {
        return nodes.size();
    }

    /** The network inventory: whatever is inserted is kept, without limit. */
    private static final class Storage implements IStorageService, MEStorage {
        private final KeyCounter stored = new KeyCounter();
        private long capacity = Long.MAX_VALUE;

        @Override
        public MEStorage getInventory() {
            return this;
        }

        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            long held = 0;
            for (var entry : stored) held += entry.getLongValue();
            long taken = Math.min(amount, capacity - held);
            if (taken <= 0) return 0;
            if (mode == Actionable.MODULATE) stored.add(what, taken);
            return taken;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long taken = Math.min(Math.max(amount, 0), stored.get(what));
            if (mode == Actionable.MODULATE && taken > 0) stored.remove(what, taken);
            return taken;
        }

        @Override
        public void getAvailableStacks(KeyCounter out) {
            out.addAll(stored);
        }
    }

    private static final class Energy implements IEnergyService {
        private double stored;

        @Override
        public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
            double taken = Math.min(multiplier.multiply(amount), stored);
            if (mode == Actionable.MODULATE) stored -= taken;
            return multiplier.divide(taken);
        }

        @Override
        public double injectPower(double amount, Actionable mode) {
            // Takes any amount and always returns 0 as overflow, unlike AE2's energy service,
            // which is capped by the grid's energy storage and returns whatever did not fit.
            if (mode == Actionable.MODULATE) stored += amount;
            return 0;
        }

        @Override
        public double getStoredPower() {
            return stored;
        }

        @Override
        public boolean isNetworkPowered() {
            return stored > 0;
        }
    }
}
