/*
 * Mounts AdvancedAE's native quantum crafting cluster over hub structures, reaching every native
 * class through reflection handles resolved once in Abi. When a hub forms, the positions holding
 * native unit tiles are recorded as candidates, and periodic tick calls then validate the shape
 * and destroy any prior native clusters on those units. Tick builds a fresh cluster spanning the
 * hub interior, leases plain crafting units from HubCpu and folds their storage and accelerator
 * capacity into the cluster's fields. The identity maps hubs, members and clusters index each
 * mount by hub, part and cluster, and track and untrack keep the three in step. On removal or
 * disconnect the cluster state is snapshotted onto the core under CHECKPOINT and restored into the
 * next cluster mounted from that core.
 */
package com.example.ae2lightoptimizer.hub.addon;

import appeng.api.networking.IGridNode;
import appeng.api.networking.events.GridCraftingCpuChange;
import appeng.api.networking.security.IActionHost;
import appeng.api.util.IConfigManager;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.crafting.inv.ListCraftingInventory;
import appeng.me.cluster.IAECluster;
import appeng.me.cluster.MBCalculator;

import com.example.ae2lightoptimizer.block.LoopIntegratedCpuBlockEntity;
import com.example.ae2lightoptimizer.hub.HubSharedPartArbitration.CpuEligibility;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.cpu.HubCpu;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mounts AdvancedAE's native quantum computer cluster from the quantum units of a
 * hub, adding the capacity of leased plain crafting units to that native cluster.
 * All AdvancedAE access goes through reflection.
 */
public final class HubQuantum implements HubStructures.Listener {
    /**
     * Persistent-data key for a cluster snapshot on the core. Its presence makes skipGeometry
     * true, and inspectCandidate rejects any non-core unit that carries it.
     */
    public static final String CHECKPOINT = "ae2lpt_hub_quantum";
    /**
     * Owner string passed to HubCpu on every lease, upgrade and release made by this adapter.
     */
    private static final String OWNER = "advanced_ae:quantum_computer";

    /**
     * One live mount. The cluster is held as Object because its class is reachable only through
     * Abi; parts are the native units, plain the leased crafting units.
     */
    private record Mounted(
            Object cluster, BlockEntity core, List<BlockEntity> parts, List<CraftingBlockEntity> plain, Limits limits) {}
    /**
     * Per-mount storage figures. staticBytes is native storage plus leased non-disk bytes;
     * lastBytes is the last total written, and -1 makes the first refresh always write.
     */
    private static final class Limits {
        long staticBytes;
        long lastBytes = -1L;
    }

    private static final Logger LOG = LoggerFactory.getLogger("AE2LpT/HubQuantum");
    /**
     * Set by register only when the Abi resolves; every static hook treats null as "adapter
     * absent" and falls back to native behaviour.
     */
    private static HubQuantum instance;

    /**
     * Positions of native unit tiles found when each hub formed; tick acts only on hubs recorded
     * here.
     */
    private final Map<HubStructure, List<BlockPos>> candidates = new IdentityHashMap<>();
    private final Map<HubStructure, Mounted> hubs = new IdentityHashMap<>();
    /**
     * Keyed by native parts only, not leased units, so managed and disconnect see only the quantum
     * units.
     */
    private final Map<BlockEntity, Mounted> members = new IdentityHashMap<>();
    private final Map<Object, Mounted> clusters = new IdentityHashMap<>();
    /**
     * Hubs whose mount threw; assess and tick skip them until removed clears the entry.
     */
    private final Set<HubStructure> failed = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Weak keys let destroyed clusters be dropped once unreachable, while retired still reports
     * them for as long as something holds them.
     */
    private final Set<Object> retired = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * Units whose cluster this adapter is destroying right now, so disconnect ignores the
     * callbacks that the destroy itself triggers.
     */
    private final Set<BlockEntity> detaching = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Abi abi;

    private HubQuantum(Abi abi) { this.abi = abi; }

    /**
     * Returns early if already registered or AdvancedAE is absent. The Abi is built before
     * anything is registered, so a missing native member leaves instance null and no listener
     * installed.
     */
    public static void register() {
        if (instance != null || !ModList.get().isLoaded("advanced_ae")) return;
        try {
            var s = new HubQuantum(new Abi());
            instance = s;
            HubCpu.registerExternalCandidate(new HubCpu.ExternalCandidate() {
                @Override public String owner() { return OWNER; }
                @Override public int priority() { return 10; }
                @Override public CpuEligibility assess(ServerLevel level, HubStructure hub) {
                    return s.assess(level, hub);
                }
            });
            HubStructures.listen(s);
        } catch (ReflectiveOperationException | LinkageError e) {
            LOG.error("AdvancedAE native CPU ABI unsupported; hub adapter disabled.", e);
        }
    }

    /**
     * Only native parts of a live mount count; leased plain units are not in members.
     */
    public static boolean managed(BlockEntity b) { return instance != null && instance.members.containsKey(b); }
    /**
     * True on the server for units in a live mount or still holding a checkpoint, meaning they
     * await a remount.
     */
    public static boolean skipGeometry(BlockEntity b) {
        return b.getLevel() instanceof ServerLevel
                && (managed(b) || b.getPersistentData().contains(CHECKPOINT));
    }
    public static boolean detaching(BlockEntity b) { return instance != null && instance.detaching.contains(b); }

    /** Whether the cluster was detached by this adapter and must no longer be used. */
    public static boolean retired(Object cluster) {
        return instance != null && instance.retired.contains(cluster);
    }

    /** A mounted cluster stays usable only while its core's pool is active and every
     * part and leased unit is still present and in that same pool. Clusters not
     * mounted by this adapter are always accepted; retired ones never. */
    public static boolean matchesOnlinePool(Object cluster) {
        if (instance == null) return true;
        if (instance.retired.contains(cluster)) return false;
        Mounted m = instance.clusters.get(cluster);
        if (m == null) return true;
        IGridNode node = node(m.core);
        HubNetwork.Pool pool = pool(node);
        // The pool is resolved through the core, must share the core's grid and must have an
        // active demand; every other member must resolve to that same pool object.
        if (pool == null || !pool.demand().isActive()) return false;
        for (var p : m.parts)
            if (p.isRemoved() || pool(node(p)) != pool) return false;
        for (var p : m.plain)
            if (p.isRemoved() || pool(node(p)) != pool) return false;
        return true;
    }

    private static IGridNode node(BlockEntity b) { return ((IActionHost) b).getActionableNode(); }
    /**
     * A pool is returned only when its demand node sits on the node's own grid, so a member that
     * moved to another grid reads as poolless.
     */
    private static HubNetwork.Pool pool(IGridNode n) {
        HubNetwork.Pool p = n == null ? null : HubNetwork.memberPool(n);
        return p != null && p.demand() != null && p.demand().getGrid() == n.getGrid() ? p : null;
    }
    /**
     * Posts a crafting CPU change on the node's grid so CPU listings refresh; a null node does
     * nothing.
     */
    private static void announce(IGridNode n) {
        if (n != null) n.getGrid().postEvent(new GridCraftingCpuChange(n));
    }

    @Override public void formed(ServerLevel l, HubStructure h) {
        // Hubs with no native unit tile are not recorded, so tick never mounts them.
        var spots = h.members().stream().filter(b -> abi.tile.isInstance(l.getBlockEntity(b))).toList();
        if (!spots.isEmpty()) candidates.put(h, spots);
    }

    /** Whether the core carries a saved checkpoint with at least one CPU entry,
     * in either the current or the legacy list key. */
    private static boolean hasPendingCheckpoint(BlockEntity core) {
        Tag raw = core.getPersistentData().get(CHECKPOINT);
        if (!(raw instanceof CompoundTag cp)) return false;
        return cp.get("cpuList") instanceof ListTag list && !list.isEmpty()
                || cp.get("cpus") instanceof ListTag legacyList && !legacyList.isEmpty();
    }

    /**
     * Result of a successful inspection: units in spot order, the single core, the distinct native
     * clusters they currently belong to, and whether the core holds a non-empty checkpoint.
     */
    private record CandidateState(List<BlockEntity> pieces, BlockEntity core,
                                  Set<IAECluster> old, boolean hasPendingJobs) {}

    /** Returns null when the hub is not currently a valid quantum computer shape,
     * exceeds the configured unit limits, or overlaps an existing cluster that is
     * larger than the hub or still has jobs or stored items. */
    private CandidateState inspectCandidate(ServerLevel l, List<BlockPos> spots) throws IllegalAccessException {
        var pieces = new ArrayList<BlockEntity>();
        Set<IAECluster> old = Collections.newSetFromMap(new IdentityHashMap<>());
        BlockEntity core = null;
        int entanglers = 0;
        int threaders = 0;
        for (BlockPos pos : spots) {
            // Any unloaded position rejects the whole candidate rather than inspecting part of it.
            if (!l.hasChunkAt(pos)) return null;
            var b = l.getBlockEntity(pos);
            if (!abi.tile.isInstance(b)) return null;
            // The unit type is read as the enum constant's name, so types are matched by string.
            String t = ((Enum<?>) abi.unitType.get(call(abi.unit, b))).name();
            switch (t) {
                // A second core rejects the shape.
                case "QUANTUM_CORE" -> { if (core != null) return null; core = b; }
                case "STORAGE_MULTIPLIER", "DATA_ENTANGLER" -> entanglers++;
                case "MULTI_THREADER", "QUANTUM_MULTI_THREADER" -> threaders++;
                default -> { }
            }
            var prev = (IAECluster) call(abi.current, b);
            if (prev != null) old.add(prev);
            // Only the core may carry a checkpoint; any other unit holding one rejects the
            // candidate.
            if (b.getPersistentData().contains(CHECKPOINT) && !t.equals("QUANTUM_CORE")) return null;
            pieces.add(b);
        }
        if (core == null) return null;
        // The config is fetched through the static instance() method, hence the null receiver.
        var config = call(abi.config, null);
        if (entanglers > (int) call(abi.entanglerLimit, config)
                || threaders > (int) call(abi.threaderLimit, config)) return null;
        // Each prior cluster must lie wholly within the hub's units and hold no active jobs or
        // stored items. For example, a prior cluster with one unit outside the hub makes the hub
        // ineligible.
        for (var prior : old) {
            var iter = prior.getBlockEntities();
            while (iter.hasNext()) if (!pieces.contains(iter.next())) return null;
            if (!((Collection<?>) call(abi.jobs, prior)).isEmpty()) return null;
            for (var i : (Collection<?>) call(abi.inventories, prior))
                if (!((ListCraftingInventory) i).list.isEmpty()) return null;
        }
        return new CandidateState(pieces, core, old, hasPendingCheckpoint(core));
    }

    /**
     * An intact prior mount is eligible and reports pending jobs when its cluster has active CPUs.
     * Otherwise eligibility comes from inspecting the candidate, with pending meaning a non-empty
     * checkpoint. Any failure yields ineligible rather than propagating.
     */
    private CpuEligibility assess(ServerLevel l, HubStructure h) {
        if (failed.contains(h)) return CpuEligibility.ineligible();
        var priorMount = hubs.get(h);
        if (priorMount != null && !((IAECluster) priorMount.cluster).isDestroyed())
            return CpuEligibility.eligible(!((Collection<?>) call(abi.jobs, priorMount.cluster)).isEmpty());

        var spots = candidates.get(h);
        if (spots == null) {
            // Not yet recorded as a candidate; scan the hub's members directly.
            spots = h.members().stream().filter(b -> abi.tile.isInstance(l.getBlockEntity(b))).toList();
            if (spots.isEmpty()) return CpuEligibility.ineligible();
        }
        try {
            CandidateState state = inspectCandidate(l, spots);
            return state != null ? CpuEligibility.eligible(state.hasPendingJobs()) : CpuEligibility.ineligible();
        } catch (RuntimeException | IllegalAccessException ex) {
            return CpuEligibility.ineligible();
        }
    }

    @Override public void tick(ServerLevel l, HubStructure h) {
        var spots = candidates.get(h);
        if (spots == null || failed.contains(h) || MBCalculator.isModificationInProgress()) return;
        var priorMount = hubs.get(h);
        if (priorMount != null) {
            if (!((IAECluster) priorMount.cluster).isDestroyed()) {
                // Upgrades and disk refreshes of a live mount run only every fifth game tick.
                if (l.getGameTime() % 5 == 0L) {
                    try {
                        // Only look for a better set of leased units while nothing
                        // is leased yet and no job is running.
                        if (priorMount.plain.isEmpty() && ((Collection<?>) call(abi.jobs, priorMount.cluster)).isEmpty()) {
                            // Leased units must share the core's pool; with no pool there is
                            // nothing to lease from.
                            var shared = pool(node(priorMount.core));
                            if (shared != null) {
                                var upgraded = HubCpu.tryUpgradeExternal(
                                        l, h, OWNER, plain -> (plain.getClass() == CraftingBlockEntity.class
                                                || plain instanceof LoopIntegratedCpuBlockEntity)
                                                && pool(node(plain)) == shared
                                                && plain.getStorageBytes() >= 0 && plain.getAcceleratorThreads() >= 0);
                                if (upgraded != null && !upgraded.members().isEmpty()) {
                                    // Fresh Limits reset lastBytes to -1 so storage is rewritten.
                                    // Nothing was leased before, so the cluster's fields still
                                    // hold only native capacity, and the new units are added on
                                    // top.
                                    var updated = new Mounted(priorMount.cluster, priorMount.core,
                                            priorMount.parts, upgraded.members(), new Limits());
                                    track(h, updated);
                                    contributeNativeUnits(updated);
                                    announce(node(updated.core));
                                    return;
                                }
                            }
                        }
                        // Disk bytes can change over time; republish the storage when it differs.
                        refreshDiskBytes(priorMount);
                        return;
                    } catch (IllegalAccessException ex) {
                        // A reflective access failure during refresh escapes as unchecked and is
                        // not caught by this method.
                        throw new IllegalStateException("Quantum capacity refresh failed", ex);
                    }
                }
                return;
            }
            // The cluster was destroyed elsewhere; a missing core chunk means it was unloaded.
            boolean unloading = !l.hasChunkAt(priorMount.core.getBlockPos());
            // The old mount is untracked and its lease released before a new mount is attempted
            // below.
            untrack(h, priorMount);
            HubCpu.releaseExternal(l, h, OWNER, unloading);
        }
        int tick = l.getServer().getTickCount();
        // Mount attempts run only on every fifth server tick.
        if (Math.floorMod(tick, 5) != 0) return;
        try {
            HubNetwork.Pool network = null;
            // Every spot must be loaded, native, grid-active and in one shared pool. Any miss
            // returns without marking the hub failed, so the next attempt retries.
            for (BlockPos pos : spots) {
                if (!l.hasChunkAt(pos)) return;      // per-hub skip: never tear down on chunk gaps
                var b = l.getBlockEntity(pos);
                if (!abi.tile.isInstance(b)) return; // per-hub skip: stale candidate set
                var p = pool(node(b));
                if (p == null) return;               // per-hub skip: not grid-active yet
                if (network == null) network = p;
                else if (network != p) return;       // per-hub skip: split component
            }
            CandidateState state = inspectCandidate(l, spots);
            if (state == null) return;
            var pieces = state.pieces; var core = state.core; var old = state.old;
            final var shared = network;
            // The same plain-unit filter as the upgrade path; a null lease means no units were
            // granted.
            var lease = HubCpu.tryExternal(
                    l, h, OWNER, plain -> (plain.getClass() == CraftingBlockEntity.class
                            || plain instanceof LoopIntegratedCpuBlockEntity)
                            && pool(node(plain)) == shared
                            && plain.getStorageBytes() >= 0 && plain.getAcceleratorThreads() >= 0);
            if (lease == null) return; // per-hub skip: no lease granted
            Mounted mounted = null;
            try {
                // Marks the units so disconnect ignores them while prior clusters are destroyed;
                // the finally clears the mark even if destroy throws.
                detaching.addAll(pieces);
                try {
                    for (IAECluster prior : old) prior.destroy();
                } finally {
                    detaching.removeAll(pieces);
                }
                // The cluster spans the hub interior on each axis. For example, size 5 gives
                // corners at anchor+1 and anchor+3.
                int side = h.size() - 2;
                IAECluster cluster = (IAECluster) abi.construct.newInstance(
                        h.anchor().offset(1,1,1), h.anchor().offset(side, side, side));
                mounted = new Mounted(cluster, core, List.copyOf(pieces), lease.members(), new Limits());
                // Tracked before the parts attach, so managed and skipGeometry already cover them
                // during setup.
                track(h, mounted);
                // While this is set, other multiblock recalculation and this adapter's own tick
                // stay out; the finally always clears it.
                MBCalculator.setModificationInProgress(cluster);
                try {
                    for (var b : pieces) {
                        // Exactly one unit, the core found by inspection, is flagged as core.
                        call(abi.setCore, b, b == core);
                        call(abi.attach, b, cluster);
                        call(abi.add, cluster, b);
                    }
                    // Add the leased capacity before activating the cluster and
                    // before restoring the checkpoint into it.
                    contributeNativeUnits(mounted);
                    call(abi.finish, cluster);
                    cluster.updateStatus(true);
                    // The checkpoint is removed after a successful restore, so it is applied only
                    // once.
                    var data = core.getPersistentData().get(CHECKPOINT);
                    if (data instanceof CompoundTag cp) {
                        restore(abi, cluster, l, cp);
                        core.getPersistentData().remove(CHECKPOINT);
                        core.setChanged();
                    }
                } finally {
                    MBCalculator.setModificationInProgress(null);
                }
                announce(node(core));
            } catch (RuntimeException | ReflectiveOperationException e) {
                if (mounted != null) { detach(mounted); untrack(h, mounted); }
                HubCpu.releaseExternal(l, h, OWNER, false);
                throw e;
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            // The hub stays failed until removed clears it, so a broken mount is not retried every
            // fifth tick.
            failed.add(h);
            LOG.error("Hub at {} could not mount its native quantum computer; no local alternate scheduler started.", h.anchor(), e);
        }
    }

    /** Live snapshot of the mounted cluster, or null unless {@code b} is the core of a live mount. */
    public static CompoundTag activeCheckpoint(BlockEntity b) {
        if (instance == null || !(b.getLevel() instanceof ServerLevel l)) return null;
        var m = instance.members.get(b);
        if (m == null || m.core != b || ((IAECluster) m.cluster).isDestroyed()) return null;
        return snapshot(instance.abi, m.cluster, l);
    }
    /** Stores the cluster state on the core, if the core is still the loaded block entity at its position. */
    private void checkpoint(Mounted m, ServerLevel l) {
        // Skipped when the core was removed, unloaded or replaced by another block entity, so the
        // snapshot never lands on a stale core.
        if (m.core.isRemoved() || !l.hasChunkAt(m.core.getBlockPos())
                || l.getBlockEntity(m.core.getBlockPos()) != m.core) return;
        CompoundTag data = snapshot(abi, m.cluster, l);
        m.core.getPersistentData().put(CHECKPOINT, data);
        m.core.setChanged();
    }

    @Override public void removed(ServerLevel l, HubStructure h, boolean unloading) {
        // Candidate and failure state are cleared so a reformed hub starts fresh.
        candidates.remove(h); failed.remove(h);
        var m = hubs.get(h);
        if (m == null) return;
        // The node is read before detach and untrack so the finally can still announce on the
        // core's grid.
        var n = node(m.core);
        try {
            if (!((IAECluster) m.cluster).isDestroyed()) {
                // The snapshot is taken before destroy so it holds the live CPUs.
                checkpoint(m, l);
                detach(m);
            }
        } finally {
            untrack(h, m);
            HubCpu.releaseExternal(l, h, OWNER, unloading);
            announce(n);
        }
    }

    /**
     * Negative extra counts as zero and the sum saturates instead of overflowing. For example,
     * base Long.MAX_VALUE-10 plus 50 gives Long.MAX_VALUE.
     */
    private static long cappedAdd(long base, long extra) {
        return base + Math.min(Math.max(0L, extra), Long.MAX_VALUE - base);
    }

    /**
     * Starts from the cluster's current storage and accelerator fields and adds each leased unit's
     * share; disk units' bytes are left to refreshDiskBytes.
     */
    private void contributeNativeUnits(Mounted m) throws IllegalAccessException {
        Object cluster = m.cluster;
        long storage = abi.storage.getLong(cluster);
        long accelerator = abi.accelerator.getInt(cluster);
        for (var unit : m.plain) {
            // Disk storage is added separately by refreshDiskBytes.
            if (!(unit instanceof LoopIntegratedCpuBlockEntity)) {
                storage = cappedAdd(storage, unit.getStorageBytes());
            }
            accelerator = cappedAdd(accelerator, unit.getAcceleratorThreads());
        }
        m.limits.staticBytes = storage;
        // The accelerator is capped so that multiplying by the cluster's multiplier stays within
        // int range, and a zero multiplier is treated as 1. For example, multiplier 4 caps at
        // 536870911.
        abi.accelerator.setInt(cluster, (int) Math.min(accelerator,
                2147483646L / Math.max(1, abi.acceleratorMultiplier.getInt(cluster))));
        refreshDiskBytes(m);
    }

    /**
     * Recomputes staticBytes plus each disk's current bytes, capped so storage times
     * storageMultiplier cannot exceed Long.MAX_VALUE. It writes and recalculates remaining storage
     * only when the total changed.
     */
    private void refreshDiskBytes(Mounted m) throws IllegalAccessException {
        long storage = m.limits.staticBytes;
        for (var unit : m.plain) {
            if (unit instanceof LoopIntegratedCpuBlockEntity disk) storage = cappedAdd(storage, disk.getStorageBytes());
        }
        storage = Math.min(storage,
                Long.MAX_VALUE / Math.max(1L, abi.storageMultiplier.getLong(m.cluster)));
        if (m.limits.lastBytes == storage) return;
        abi.storage.setLong(m.cluster, storage);
        call(abi.recalculate, m.cluster);
        m.limits.lastBytes = storage;
    }

    /** Adds one co-processor per 256 fluid bytes of the mounted cluster's leased disks. */
    public static int nativeCoWithDisks(Object cluster, int ordinary) {
        var s = instance;
        if (s == null) return ordinary;
        var m = s.clusters.get(cluster);
        if (m == null) return ordinary;
        long fluids = 0L;
        for (var unit : m.plain) {
            if (unit instanceof LoopIntegratedCpuBlockEntity disk) fluids = cappedAdd(fluids, disk.fluidBytes());
        }
        // Negative ordinary counts as zero. For example, ordinary 3 with 1000 fluid bytes gives 3
        // + 1000/256 = 6, and the result is capped below Integer.MAX_VALUE.
        return (int) Math.min(Integer.MAX_VALUE - 1, Math.max(0, ordinary) + fluids / 256L);
    }

    /** Clamps the usable storage of a mounted cluster to zero or more. */
    public static long usableStorage(Object cluster, long storage) {
        // Clusters not mounted here pass through unchanged, negative values included.
        return instance != null && instance.clusters.containsKey(cluster) ? Math.max(0L, storage) : storage;
    }

    private void detach(Mounted m) {
        // Retired is marked before destroy so matchesOnlinePool rejects the cluster during and
        // after teardown.
        retired.add(m.cluster);
        detaching.addAll(m.parts);
        try { ((IAECluster) m.cluster).destroy(); }
        finally { detaching.removeAll(m.parts); }
    }

    private void track(HubStructure h, Mounted m) {
        hubs.put(h, m); clusters.put(m.cluster, m);
        for (var b : m.parts) members.put(b, m);
    }

    private void untrack(HubStructure h, Mounted m) {
        hubs.remove(h); clusters.remove(m.cluster);
        // The two-argument remove drops a part's entry only while it still maps to this mount, so
        // an entry already taken by a newer mount survives.
        for (var b : m.parts) members.remove(b, m);
    }

    /** Checkpoints and destroys the mounted cluster when one of its members disconnects. */
    public static void disconnect(BlockEntity b) {
        var s = instance;
        if (s == null || !(b.getLevel() instanceof ServerLevel l)) return;
        var m = s.members.get(b);
        // Ignored during this adapter's own destroy, or once the cluster is already destroyed.
        if (m == null || s.detaching.contains(b) || ((IAECluster) m.cluster).isDestroyed()) return;
        s.checkpoint(m, l);
        s.detach(m);
    }

    /**
     * Resolves every native handle once. Any missing class, member or denied access throws, and
     * register catches this to disable the adapter; classes load without static initialization.
     */
    private static final class Abi {
        final Class<?> tile;
        final Constructor<?> construct;
        final Field unitType, storage, storageMultiplier, accelerator, acceleratorMultiplier;
        final Method recalculate, current, unit, setCore, attach, add, finish;
        final Method config, entanglerLimit, threaderLimit, jobs, inventories;
        final Method write, read, clusterConfig, cpuRead;
        final Constructor<?> cpuCtor;
        final Field activeCpus;

        Abi() throws ReflectiveOperationException {
            var loader = HubQuantum.class.getClassLoader();
            String p = "net.pedroksl.advanced_ae.common.";
            tile = Class.forName(p + "entities.AdvCraftingBlockEntity", false, loader);
            var cluster = Class.forName(p + "cluster.AdvCraftingCPUCluster", false, loader);
            var cfg = Class.forName(p + "definitions.AAEConfig", false, loader);
            construct = cluster.getConstructor(BlockPos.class, BlockPos.class);
            storage = nativeField(cluster, "storage");
            storageMultiplier = nativeField(cluster, "storageMultiplier");
            accelerator = nativeField(cluster, "accelerator");
            acceleratorMultiplier = nativeField(cluster, "acceleratorMultiplier");
            recalculate = cluster.getMethod("recalculateRemainingStorage");
            current = tile.getMethod("getCluster");
            unit = tile.getMethod("getUnitBlock");
            // The unit's type is the public field "type" on the unit block's return class.
            unitType = unit.getReturnType().getField("type");
            setCore = tile.getMethod("setCoreBlock", boolean.class);
            attach = tile.getMethod("updateStatus", cluster);
            add = cluster.getDeclaredMethod("addBlockEntity", tile);
            finish = cluster.getDeclaredMethod("done");
            // addBlockEntity and done are not public, so both must be made accessible or the ABI
            // is rejected.
            if (!add.trySetAccessible() || !finish.trySetAccessible())
                throw new IllegalAccessException("native quantum cluster method ABI");
            config = cfg.getMethod("instance");
            entanglerLimit = cfg.getMethod("getQuantumComputermaxDataEntanglers");
            threaderLimit = cfg.getMethod("getQuantumComputerMaxMultiThreaders");
            jobs = cluster.getMethod("getActiveCPUs");
            inventories = cluster.getMethod("getInventories");
            clusterConfig = cluster.getMethod("getConfigManager");
            write = cluster.getMethod("writeToNBT", ValueOutput.class);
            read = cluster.getMethod("readFromNBT", ValueInput.class);
            var cpu = Class.forName(p + "cluster.AdvCraftingCPU", false, loader);
            // The CPU constructor takes cluster, key and byte count, matching what restore reads
            // from each checkpoint entry.
            cpuCtor = cpu.getConstructor(cluster, UUID.class, long.class);
            cpuRead = cpu.getMethod("readFromNBT", ValueInput.class);
            activeCpus = nativeField(cluster, "activeCpus");
        }
    }

    /**
     * Serializes the cluster through its own writeToNBT; problems reported during writing are
     * discarded.
     */
    private static CompoundTag snapshot(Abi abi, Object cluster, ServerLevel l) {
        var out = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, l.registryAccess());
        call(abi.write, cluster, out);
        var t = out.buildResult();
        var jobs = t.get("cpus");
        // Store the CPU list under "cpuList" even when the cluster wrote the legacy "cpus" key.
        if (t.get("cpuList") == null && jobs != null) { t.put("cpuList", jobs); t.remove("cpus"); }
        return t;
    }

    /**
     * Rebuilds each CPU directly into the native activeCpus map from its key, byte count and "cpu"
     * child. A negative byte count, duplicate key or missing child throws, and tick turns that
     * into a failed hub. Afterwards remaining storage is recalculated and any saved config is
     * applied.
     */
    private static void restore(Abi abi, Object cluster, ServerLevel l, CompoundTag t) throws ReflectiveOperationException {
        var in = TagValueInput.create(
                ProblemReporter.DISCARDING, l.registryAccess(), t);
        @SuppressWarnings("unchecked")
        var activeCpus = (Map<UUID, Object>) abi.activeCpus.get(cluster);
        // Restoring is only allowed into a fresh cluster; never merge into or replace existing CPUs.
        if (!activeCpus.isEmpty()) {
            throw new IllegalStateException("quantum checkpoint would overwrite active CPUs");
        }
        // A checkpoint written before the list was named "cpuList" holds its CPUs under "cpus".
        for (var entry : in.childrenListOrEmpty(t.contains("cpuList") ? "cpuList" : "cpus")) {
            var key = UUID.fromString(entry.getStringOr("key", ""));
            long bytes = entry.getLongOr("bytes", -1L);
            if (bytes < 0 || activeCpus.containsKey(key))
                throw new IllegalStateException("invalid quantum checkpoint");
            var cpu = abi.cpuCtor.newInstance(cluster, key, bytes);
            call(abi.cpuRead, cpu, entry.child("cpu").orElseThrow());
            activeCpus.put(key, cpu);
        }
        call(abi.recalculate, cluster);
        if (t.contains("config")) ((IConfigManager) call(abi.clusterConfig, cluster)).readFromNBT(in.childOrEmpty("config"));
    }

    /**
     * The declared field is forced accessible; refusal throws IllegalAccessException named after
     * the field.
     */
    private static Field nativeField(Class<?> type, String name) throws ReflectiveOperationException {
        var f = type.getDeclaredField(name);
        if (!f.trySetAccessible()) throw new IllegalAccessException(name);
        return f;
    }

    /**
     * Runtime causes from the target are rethrown unchanged and other failures are wrapped in
     * IllegalStateException named after the method, so callers see only unchecked exceptions.
     */
    private static Object call(Method method, Object receiver, Object... args) {
        try { return method.invoke(receiver, args); }
        catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException r) throw r;
            throw new IllegalStateException(method.getName(), e.getCause());
        } catch (ReflectiveOperationException e) { throw new IllegalStateException(method.getName(), e); }
    }
}
