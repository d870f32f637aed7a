/*
 * Turns each hub structure's crafting CPU member block entities into a single CraftingCPUCluster,
 * or hands those members to an external engine under an arbitrated lease. As a HubStructures
 * listener, formed records the loaded candidate positions, tick builds the cluster or refreshes
 * its connectivity, removed tears it down (checkpointing it on unload), and afterRemoved releases
 * any remaining leases. Static identity maps hold the shared state: active and managed track
 * native clusters by hub and by member, connected records pool connectivity, and delegates,
 * sharedOwner and delegatedMembers track leases. tick skips any hub that has a shared owner, and
 * both building and leasing refuse to act while MBCalculator reports a modification in progress.
 */
package com.example.ae2lightoptimizer.hub.cpu;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.events.GridCraftingCpuChange;
import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.me.cluster.MBCalculator;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import com.example.ae2lightoptimizer.block.LoopIntegratedCpuBlockEntity;
import com.example.ae2lightoptimizer.hub.HubSharedPartArbitration;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;
import com.example.ae2lightoptimizer.mixin.HubCpuClusterInvoker;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public final class HubCpu implements HubStructures.Listener {
    /**
     * A native hub cluster, the member chosen as its core (it gets the core flag, the checkpoint
     * and the grid event), and a fixed copy of all members.
     */
    private record Active(CraftingCPUCluster cluster, CraftingBlockEntity core, List<CraftingBlockEntity> members) {
    }

    /**
     * Keyed by hub identity; an entry exists only while tick has built a cluster for that hub and
     * forget has not dropped it.
     */
    private static final Map<HubStructure, Active> active = new IdentityHashMap<>();
    /**
     * Positions recorded by formed; an instance field, so it belongs to the listener instance
     * created in register.
     */
    private final Map<HubStructure, List<BlockPos>> candidates = new IdentityHashMap<>();
    /**
     * Reverse index from member to its Active entry; owns reads it.
     */
    private static final Map<CraftingBlockEntity, Active> managed = new IdentityHashMap<>();
    /**
     * Whether every member of a cluster shares the core's pool; clusterConnected treats clusters
     * with no entry as connected.
     */
    private static final Map<CraftingCPUCluster, Boolean> connected = new IdentityHashMap<>();

    // External CPU delegation: other engines register candidates and the shared resolver picks
    // one lease owner per hub.
    public record ExternalLease(String owner, List<CraftingBlockEntity> members) {
    }

    /**
     * An engine that can take over a hub's CPU members; assess reports its eligibility and pending
     * jobs, and priority feeds arbitration.
     */
    public interface ExternalCandidate {
        String owner();

        int priority();

        HubSharedPartArbitration.CpuEligibility assess(ServerLevel level, HubStructure hub);
    }

    /**
     * Holds at most one candidate per owner string, in registration order.
     */
    private static final List<ExternalCandidate> externalCandidates = new ArrayList<>();
    /**
     * Per hub, owner to lease in insertion order; a lease may be empty, which records an owner
     * that lost arbitration.
     */
    private static final Map<HubStructure, Map<String, ExternalLease>> delegates = new IdentityHashMap<>();
    /**
     * The owner whose lease actually holds the hub's members; only acquireSharedMembers sets it.
     */
    private static final Map<HubStructure, String> sharedOwner = new IdentityHashMap<>();
    /**
     * Member to the lease holding it; members of empty leases never appear here.
     */
    private static final Map<CraftingBlockEntity, ExternalLease> delegatedMembers = new IdentityHashMap<>();

    /**
     * Re-registering an owner replaces the old candidate in place, so registering a, b and then a
     * new a leaves the order [new a, b].
     */
    public static void registerExternalCandidate(ExternalCandidate candidate) {
        for (int i = 0; i < externalCandidates.size(); i++) {
            if (externalCandidates.get(i).owner().equals(candidate.owner())) {
                externalCandidates.set(i, candidate);
                return;
            }
        }
        externalCandidates.add(candidate);
    }

    public static String externalOwner(HubStructure hub) {
        return sharedOwner.get(hub);
    }

    public static String memberOwner(CraftingBlockEntity member) {
        ExternalLease lease = delegatedMembers.get(member);
        return lease == null ? null : lease.owner();
    }

    /**
     * The requester is always a claimant, while other candidates count only when eligible; the
     * stored shared owner is passed along as the current holder.
     */
    private static String resolveWinner(ServerLevel level, HubStructure hub, String requesterOwner) {
        List<HubSharedPartArbitration.CpuClaimant> claimants = new ArrayList<>();
        boolean seenRequester = false;
        for (ExternalCandidate candidate : externalCandidates) {
            HubSharedPartArbitration.CpuEligibility eligibility = candidate.assess(level, hub);
            // The requester is added even when its own assessment says it is not eligible.
            if (candidate.owner().equals(requesterOwner)) {
                seenRequester = true;
                claimants.add(new HubSharedPartArbitration.CpuClaimant(
                        candidate.owner(),
                        eligibility.hasPendingJobs(),
                        candidate.priority()));
                continue;
            }
            if (eligibility.eligible()) {
                claimants.add(new HubSharedPartArbitration.CpuClaimant(
                        candidate.owner(),
                        eligibility.hasPendingJobs(),
                        candidate.priority()));
            }
        }
        if (!seenRequester) {
            // A requester that is not a registered candidate still competes, with no pending jobs
            // and Integer.MAX_VALUE as its priority.
            claimants.add(new HubSharedPartArbitration.CpuClaimant(requesterOwner, false, Integer.MAX_VALUE));
        }
        return HubSharedPartArbitration.resolveCpuLeaseOwner(sharedOwner.get(hub), claimants);
    }

    /**
     * Returns the owner's existing lease, an empty lease if another owner wins arbitration, or a new
     * lease over the hub's CPU members.
     */
    public static ExternalLease tryExternal(ServerLevel level, HubStructure hub, String owner,
            Predicate<CraftingBlockEntity> supported) {
        // An owner's stored lease, empty or not, is returned without re-arbitrating; an empty one
        // only changes through tryUpgradeExternal or releaseExternal.
        Map<String, ExternalLease> byOwner = delegates.get(hub);
        if (byOwner != null) {
            ExternalLease already = byOwner.get(owner);
            if (already != null) {
                return already;
            }
        }
        // A stale hub reference (no longer the structure at its anchor) or a multiblock change in
        // progress yields null and records nothing, so the caller can retry.
        if (HubStructures.find(level, hub.anchor()) != hub
                || MBCalculator.isModificationInProgress()) {
            return null;
        }

        String winner = resolveWinner(level, hub, owner);
        if (!owner.equals(winner)) {
            // Remember only the arbitration result.
            ExternalLease emptyLease = new ExternalLease(owner, List.of());
            // The stored empty lease makes later calls for this owner return straight away.
            delegates.computeIfAbsent(hub, hubKey -> new LinkedHashMap<>()).put(owner, emptyLease);
            return emptyLease;
        }

        return acquireSharedMembers(level, hub, owner, supported);
    }

    /** Upgrades an empty fallback lease to a full one once this owner wins arbitration. */
    public static ExternalLease tryUpgradeExternal(ServerLevel level, HubStructure hub, String owner,
            Predicate<CraftingBlockEntity> supported) {
        Map<String, ExternalLease> byOwner = delegates.get(hub);
        ExternalLease current = byOwner == null ? null : byOwner.get(owner);
        // Only an owner holding an empty fallback lease qualifies, and only while no owner holds
        // the hub's members.
        if (current == null || !current.members().isEmpty() || sharedOwner.containsKey(hub)) {
            return null;
        }
        if (HubStructures.find(level, hub.anchor()) != hub
                || MBCalculator.isModificationInProgress()) {
            return null;
        }
        // Arbitration is re-run so the fallback lease does not lock this owner out permanently.
        if (!owner.equals(resolveWinner(level, hub, owner))) {
            return null;
        }

        ExternalLease upgraded = acquireSharedMembers(level, hub, owner, supported);
        // A lease that came back with no members is reported to the caller as null.
        return upgraded == null || upgraded.members().isEmpty() ? null : upgraded;
    }

    /**
     * Checks every member and cluster first and returns null on any failure before touching state,
     * then commits the lease and destroys the native clusters.
     */
    private static ExternalLease acquireSharedMembers(ServerLevel level, HubStructure hub, String owner,
            Predicate<CraftingBlockEntity> supported) {
        String currentShared = sharedOwner.get(hub);
        // Another owner already holds the hub.
        if (currentShared != null && !currentShared.equals(owner)) {
            return null;
        }

        List<CraftingBlockEntity> members = new ArrayList<>();
        Set<CraftingCPUCluster> clusters = Collections.newSetFromMap(new IdentityHashMap<>());
        for (BlockPos pos : hub.members()) {
            // Any unloaded member aborts the whole acquisition.
            if (!level.hasChunkAt(pos)) return null;
            BlockEntity rawBe = level.getBlockEntity(pos);
            // Members that are not vanilla-path CPUs are skipped; an unsuitable CPU member aborts.
            if (!HubCpu.isVanillaPathCpuMember(rawBe)) continue;
            CraftingBlockEntity be = (CraftingBlockEntity) rawBe;
            // The predicate rejecting a member, a member with saved previous state, one holding a
            // hub checkpoint, or one already leased each abort the acquisition.
            if (!supported.test(be)
                    || be.getPreviousState() != null
                    || ((HubCpuMemberAccess) be).ae2lpt$holdsHubCheckpoint()
                    || delegatedMembers.containsKey(be)) {
                return null;
            }
            members.add(be);
            if (be.getCluster() != null) clusters.add(be.getCluster());
        }
        // The hub's native cluster is included even if no member currently reports it as its
        // cluster.
        Active normal = active.get(hub);
        if (normal != null) {
            clusters.add(normal.cluster());
        }

        // Each cluster must be idle, unguarded and empty, and every block entity it contains must
        // be a collected member, so a cluster reaching past the hub blocks the lease.
        for (CraftingCPUCluster cluster : clusters) {
            if (cluster.isBusy() || HubSplitGuard.active(cluster) || !cluster.craftingLogic.getInventory().list.isEmpty()) {
                return null;
            }
            for (Iterator<CraftingBlockEntity> iter = cluster.getBlockEntities(); iter.hasNext(); ) {
                if (!members.contains(iter.next())) {
                    return null;
                }
            }
        }

        // Bookkeeping is committed before the clusters are destroyed, so owns, memberOwner and
        // tick already see the lease while destroy and the grid events run.
        ExternalLease lease = new ExternalLease(owner, List.copyOf(members));
        delegates.computeIfAbsent(hub, hubKey -> new LinkedHashMap<>()).put(owner, lease);
        for (CraftingBlockEntity m : members) {
            delegatedMembers.put(m, lease);
        }
        sharedOwner.put(hub, owner);
        try {
            if (normal != null) {
                forget(hub, normal);
            }
            for (CraftingCPUCluster cluster : clusters) {
                if (!cluster.isDestroyed()) {
                    cluster.destroy();
                }
            }
            for (CraftingBlockEntity m : members) {
                announce(m.getGridNode());
            }
            return lease;
        } catch (RuntimeException | Error ex) {
            // Undo removes only this lease object, and only this owner as shared owner, before
            // rethrowing.
            Map<String, ExternalLease> map = delegates.get(hub);
            if (map != null) {
                map.remove(owner, lease);
                if (map.isEmpty()) delegates.remove(hub);
            }
            sharedOwner.remove(hub, owner);
            for (CraftingBlockEntity m : members) {
                delegatedMembers.remove(m, lease);
            }
            throw ex;
        }
    }

    /** Drops the owner's lease; unless unloading, the released members rebuild their native clusters. */
    public static void releaseExternal(ServerLevel level, HubStructure h, String owner, boolean unloading) {
        Map<String, ExternalLease> byOwner = delegates.get(h);
        if (byOwner == null) return;
        // Releasing an owner with no lease does nothing.
        ExternalLease lease = byOwner.remove(owner);
        if (lease == null) return;
        if (byOwner.isEmpty()) delegates.remove(h);
        // The two-argument remove keeps another owner's shared ownership when the lease being
        // released is an empty fallback.
        sharedOwner.remove(h, owner);
        for (CraftingBlockEntity m : lease.members()) {
            delegatedMembers.remove(m, lease);
        }

        // While unloading, members are left untouched; otherwise each member that is loaded and
        // still the block entity at its position recomputes its native multiblock and announces
        // the change.
        if (!unloading) {
            for (CraftingBlockEntity m : lease.members()) {
                if (level.hasChunkAt(m.getBlockPos()) && level.getBlockEntity(m.getBlockPos()) == m) {
                    m.updateMultiBlock(m.getBlockPos());
                    announce(m.getGridNode());
                }
            }
        }
    }

    public static boolean clusterConnected(CraftingCPUCluster cluster) {
        return connected.getOrDefault(cluster, true);
    }

    /**
     * Null unless the member has a node, that node belongs to a pool, and the pool's demand node
     * is on the same grid as the member's node.
     */
    private static HubNetwork.Pool connectedPool(CraftingBlockEntity member) {
        IGridNode node = member.getGridNode();
        if (node == null) return null;
        HubNetwork.Pool pool = HubNetwork.memberPool(node);
        return pool == null || pool.demand() == null || pool.demand().getGrid() != node.getGrid()
                ? null : pool;
    }

    public static void register() {
        HubStructures.listen(new HubCpu());
    }

    /**
     * True for members of a native hub cluster or of a non-empty lease.
     */
    public static boolean owns(CraftingBlockEntity block) {
        return managed.containsKey(block) || delegatedMembers.containsKey(block);
    }

    /**
     * Cached per class: walks from the class up to but excluding CraftingBlockEntity, and any
     * class that declares isFormed(), updateMultiBlock(BlockPos) or openMenu taking a Player type
     * yields false; a subclass declaring none of these yields true.
     */
    private static final ClassValue<Boolean> VANILLA_PATH_CPU = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            for (Class<?> cur = type; cur != null && cur != CraftingBlockEntity.class; cur = cur.getSuperclass()) {
                try {
                    for (Method method : cur.getDeclaredMethods()) {
                        String name = method.getName();
                        Class<?>[] params = method.getParameterTypes();
                        if ((name.equals("isFormed") && params.length == 0)
                                || (name.equals("updateMultiBlock")
                                        && params.length == 1 && params[0] == BlockPos.class)
                                || (name.equals("openMenu")
                                        && params.length == 1 && Player.class.isAssignableFrom(params[0]))) {
                            return false;
                        }
                    }
                } catch (LinkageError e) {
                    // Declared member types could not be resolved; inspect the class bytecode instead.
                    if (hasCustomCpuMethodViaAsm(cur)) {
                        // When reflection cannot resolve a class's members, its bytecode is
                        // scanned for the same three methods.
                        return false;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Reads the class file through the class's own loader; a null loader or a missing resource
     * gives false.
     */
    private static boolean hasCustomCpuMethodViaAsm(Class<?> cur) {
        ClassLoader loader = cur.getClassLoader();
        if (loader == null) {
            return false;
        }
        // For example a.b.C becomes a/b/C.class, and a nested a.b.C$D becomes a/b/C$D.class.
        String resource = cur.getName().replace('.', '/') + ".class";
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) {
                return false;
            }
            // A one-element array lets the anonymous visitor set the result.
            boolean[] found = new boolean[1];
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String desc,
                        String signature, String[] exceptions) {
                    // After a match, later methods are skipped, and returning null means no method
                    // is visited further.
                    if (found[0]) return null;
                    // Matched on descriptors: isFormed with no parameters and any return type, and
                    // updateMultiBlock with exactly one BlockPos parameter.
                    if ("isFormed".equals(name) && desc.startsWith("()")) {
                        found[0] = true;
                    } else if ("updateMultiBlock".equals(name)
                            && desc.startsWith("(Lnet/minecraft/core/BlockPos;)")) {
                        found[0] = true;
                    } else if ("openMenu".equals(name)) {
                        Type[] args = Type.getArgumentTypes(desc);
                        if (args.length == 1 && args[0].getSort() == Type.OBJECT) {
                            try {
                                // The parameter type is loaded without initialization, so no
                                // static initializer runs just for this check.
                                Class<?> pCls = Class.forName(
                                        args[0].getClassName(), false, loader);
                                if (Player.class.isAssignableFrom(pCls)) {
                                    found[0] = true;
                                }
                            } catch (ClassNotFoundException | LinkageError ignored) {
                                // An unresolvable parameter type is not treated as a Player overload.
                            }
                        }
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_FRAMES | ClassReader.SKIP_DEBUG);
            return found[0];
        } catch (IOException | LinkageError ignored) {
            // Unreadable class bytes: no custom method can be shown.
            return false;
        }
    }

    /**
     * Non-CPU classes give false; the base class and LoopIntegratedCpuBlockEntity subclasses give
     * true without scanning; all others use the cached scan.
     */
    public static boolean isVanillaPathCpuClass(Class<?> cls) {
        if (cls == null || !CraftingBlockEntity.class.isAssignableFrom(cls)) {
            return false;
        }
        if (cls == CraftingBlockEntity.class || LoopIntegratedCpuBlockEntity.class.isAssignableFrom(cls)) {
            return true;
        }
        return VANILLA_PATH_CPU.get(cls);
    }

    public static boolean isVanillaPathCpuMember(BlockEntity be) {
        return be != null && !be.isRemoved()
                && be instanceof CraftingBlockEntity
                && isVanillaPathCpuClass(be.getClass());
    }

    /**
     * Adds the core of each live native cluster on the given grid; a copy is made only when
     * something is added, so the caller gets back the same set when nothing changes.
     */
    public static Set<CraftingBlockEntity> discover(IGrid grid, Set<CraftingBlockEntity> original) {
        Set<CraftingBlockEntity> result = original;
        for (Active value : active.values()) {
            IGridNode node = value.core().getGridNode();
            if (value.cluster().isDestroyed() || node == null || node.getGrid() != grid
                    || original.contains(value.core())) {
                continue;
            }
            if (result == original) {
                result = new LinkedHashSet<>(original);
            }
            result.add(value.core());
        }
        return result;
    }

    /**
     * Candidate positions are copied as immutable positions, and a hub with no loaded vanilla-path
     * CPU member gets no entry, so tick ignores it.
     */
    @Override
    public void formed(ServerLevel level, HubStructure hub) {
        ArrayList<BlockPos> positions = new ArrayList<>();
        // Only loaded vanilla-path CPU members become candidates.
        for (BlockPos pos : hub.members()) {
            if (level.hasChunkAt(pos) && HubCpu.isVanillaPathCpuMember(level.getBlockEntity(pos))) {
                positions.add(pos.immutable());
            }
        }
        if (!positions.isEmpty()) {
            candidates.put(hub, List.copyOf(positions));
        }
    }

    @Override
    public void tick(ServerLevel level, HubStructure hub) {
        // Native building is suspended while any owner holds the hub's members.
        if (sharedOwner.containsKey(hub)) {
            // An external CPU engine currently holds the lease.
            return;
        }
        List<BlockPos> positions = candidates.get(hub);
        if (positions == null) {
            return;
        }
        Active existing = active.get(hub);
        if (existing != null) {
            // A destroyed cluster is forgotten and the code falls through to rebuild in the same
            // tick; a live one only has its connectivity refreshed.
            if (existing.cluster().isDestroyed()) {
                forget(hub, existing);
            } else {
                // The cluster counts as connected only while every member shares the core's pool.
                HubNetwork.Pool pool = connectedPool(existing.core());
                connected.put(existing.cluster(), pool != null && existing.members().stream()
                        .allMatch(member -> connectedPool(member) == pool));
                return;
            }
        }
        if (MBCalculator.isModificationInProgress()) {
            return;
        }

        ArrayList<CraftingBlockEntity> members = new ArrayList<>();
        Set<CraftingCPUCluster> oldClusters = Collections.newSetFromMap(new IdentityHashMap<>());
        HubNetwork.Pool pool = null;
        // An unloaded position, a leased member, a member without a connected pool, or members in
        // different pools ends this tick without changes; the attempt repeats next tick.
        for (BlockPos pos : positions) {
            if (!level.hasChunkAt(pos)) {
                return;
            }
            BlockEntity rawBe = level.getBlockEntity(pos);
            // Positions that no longer hold a vanilla-path CPU member are skipped.
            if (!HubCpu.isVanillaPathCpuMember(rawBe)) {
                continue;
            }

            CraftingBlockEntity member = (CraftingBlockEntity) rawBe;
            if (delegatedMembers.containsKey(member)) {
                return;
            }
            HubNetwork.Pool attached = connectedPool(member);
            if (attached == null) {
                return;
            }
            if (pool == null) {
                pool = attached;
            } else if (pool != attached) {
                return;
            }
            members.add(member);
            if (member.getCluster() != null) {
                oldClusters.add(member.getCluster());
            }
        }
        if (members.isEmpty()) {
            return;
        }

        // Old clusters face the same rules as leasing: idle, unguarded, empty, and made only of
        // collected members.
        for (CraftingCPUCluster old : oldClusters) {
            if (old.isBusy() || HubSplitGuard.active(old) || !old.craftingLogic.getInventory().list.isEmpty()) {
                return;
            }
            for (Iterator<CraftingBlockEntity> iter = old.getBlockEntities(); iter.hasNext(); ) {
                if (!members.contains(iter.next())) {
                    return;
                }
            }
        }

        // At most one member may carry saved previous state, and it becomes the core; for example
        // two such members stop the build, while none makes the first loaded position's member the
        // core.
        List<CraftingBlockEntity> savedOwners = members.stream()
                .filter(member -> member.getPreviousState() != null)
                .toList();
        if (savedOwners.size() > 1) {
            return;
        }
        CraftingBlockEntity core = savedOwners.isEmpty() ? members.getFirst() : savedOwners.getFirst();

        for (CraftingCPUCluster old : oldClusters) {
            old.destroy();
        }

        // For hub.size() 5 this gives size 3, so the cluster spans anchor offsets (1,1,1) to
        // (3,3,3).
        int size = hub.size() - 2;
        CraftingCPUCluster cluster = new CraftingCPUCluster(
                hub.anchor().offset(1, 1, 1), hub.anchor().offset(size, size, size));
        // State is registered before members are attached, so owns already reports them as managed
        // during updateStatus.
        Active state = new Active(cluster, core, List.copyOf(members));
        active.put(hub, state);
        connected.put(cluster, true);
        for (CraftingBlockEntity member : members) {
            managed.put(member, state);
        }

        // Marks a modification in progress so tick and lease acquisition hold off until the
        // finally block clears it.
        MBCalculator.setModificationInProgress(cluster);
        try {
            for (CraftingBlockEntity member : members) {
                // Exactly one member, the chosen core, gets the core flag.
                member.setCoreBlock(member == core);
                member.updateStatus(cluster);
                ((HubCpuClusterInvoker) cluster).ae2lpt$addHubMember(member);
            }
            ((HubCpuClusterInvoker) cluster).ae2lpt$finishHubCpu();
            // The cluster is rebuilt, so the core's stored hub checkpoint is dropped.
            ((HubCpuMemberAccess) core).ae2lpt$clearHubCheckpoint();
        } catch (RuntimeException ex) {
            // Undo drops the bookkeeping for this entry before rethrowing.
            forget(hub, state);
            // The members still point at the new cluster; destroy it rather than leave it orphaned.
            cluster.destroy();
            throw ex;
        } finally {
            MBCalculator.setModificationInProgress(null);
        }
        // Only the core's node posts the CPU-change event for the new cluster.
        announce(core.getGridNode());
    }

    @Override
    public void removed(ServerLevel level, HubStructure hub, boolean unloading) {
        // Candidates are dropped even when no cluster was built, so a later formed starts fresh.
        candidates.remove(hub);
        Active current = active.get(hub);
        if (current == null) {
            return;
        }

        // The node is read first so the event can still be posted after the cluster is destroyed
        // and forgotten.
        IGridNode node = current.core().getGridNode();
        if (!current.cluster().isDestroyed()) {
            // On unload the cluster is checkpointed onto the core and every member detached before
            // destroy, so its jobs survive; otherwise the core breaks the cluster.
            if (unloading) {
                // Checkpoint the cluster on the core so unloading does not lose its jobs.
                ((HubCpuMemberAccess) current.core()).ae2lpt$checkpointHubCpu(current.cluster(), level);
                for (CraftingBlockEntity member : current.members()) {
                    ((HubCpuMemberAccess) member).ae2lpt$detachHubCpu(current.cluster());
                }
            } else {
                current.core().breakCluster();
            }
            current.cluster().destroy();
        }
        forget(hub, current);
        announce(node);

        // When not unloading, each member that is loaded and still the block entity at its
        // position recomputes its native multiblock.
        if (!unloading) {
            for (CraftingBlockEntity member : current.members()) {
                if (level.hasChunkAt(member.getBlockPos()) && level.getBlockEntity(member.getBlockPos()) == member) {
                    member.updateMultiBlock(member.getBlockPos());
                }
            }
        }
    }

    @Override
    public void afterRemoved(ServerLevel level, HubStructure hub, boolean unloading) {
        Map<String, ExternalLease> left = delegates.get(hub);
        if (left != null) {
            // Keys are copied because releaseExternal removes entries from this map and may drop
            // the map itself.
            for (String owner : List.copyOf(left.keySet())) {
                releaseExternal(level, hub, owner, unloading);
            }
        }
    }

    /**
     * Two-argument removes leave alone any newer entry that has since replaced this one for the
     * hub or a member.
     */
    private static void forget(HubStructure h, Active entry) {
        active.remove(h, entry);
        connected.remove(entry.cluster());
        for (CraftingBlockEntity member : entry.members()) {
            managed.remove(member, entry);
        }
    }

    private static void announce(IGridNode node) {
        // A null node posts no event.
        if (node != null) {
            node.getGrid().postEvent(new GridCraftingCpuChange(node));
        }
    }
}
