/*
 * Treats a formed hub as one crafting device for AE2 pattern providers. It decides which block
 * entities count as hub-managed providers, using a bytecode scan of provider logic classes, and
 * limits their advertised patterns to crafting patterns while they sit in a hub. It routes a push
 * from such a provider to the fastest accepting machine in the hub, or to a pluggable matrix
 * adapter, and records the sending provider in a thread-local during the push. Results come back
 * through the originating provider's return inventory. Rippers can borrow a pattern, and its lock
 * bookkeeping, from an idle donor provider.
 */
package com.example.ae2lightoptimizer.hub.crafting;

import appeng.api.config.Actionable;
import appeng.api.config.LockCraftingMode;
import appeng.api.config.Settings;
import appeng.api.crafting.IPatternDetails;
import appeng.api.implementations.IPowerChannelState;
import appeng.api.implementations.blockentities.ICraftingMachine;
import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.AECraftingPattern;
import appeng.helpers.patternprovider.PatternContainer;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;
import appeng.me.cluster.IAEMultiBlock;
import appeng.me.helpers.IGridConnectedBlockEntity;

import com.example.ae2lightoptimizer.block.CraftingRipperBlockEntity;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.mixin.HubProviderHostAccessor;
import com.example.ae2lightoptimizer.mixin.PatternProviderLogicInvoker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class HubCrafting {

    private HubCrafting() {
    }

    /**
     * When a hub forms, or is removed other than by unloading, member providers republish their
     * pattern lists, because catalog() advertises only crafting patterns while a provider is in a
     * hub.
     */
    public static void register() {
        HubStructures.listen(new HubStructures.Listener() {
            public void formed(ServerLevel l, HubStructure h) {
                refresh(l, h);
            }

            public void removed(ServerLevel l, HubStructure h, boolean unloading) {
                // The cached machine positions belong to the old structure, so they are dropped
                // even on unload; only the refresh is skipped then.
                remoteMachines.remove(h);
                if (!unloading) refresh(l, h);
            }

            private void refresh(ServerLevel l, HubStructure h) {
                for (BlockPos pos : h.members()) {
                    // Unloaded chunks are skipped so the scan does not reach into them, and only
                    // providers with a live grid node are asked to update.
                    if (l.hasChunkAt(pos) && l.getBlockEntity(pos)
                            instanceof IGridConnectedBlockEntity grid
                            && isHubManagedProvider(l.getBlockEntity(pos))
                            && grid.getMainNode().getNode() != null) {
                        ICraftingProvider.requestUpdate(grid.getMainNode());
                    }
                }
            }
        });
    }

    // Position of the hub provider whose dispatch is currently pushing to a machine.
    private static final ThreadLocal<BlockPos> SENDER = new ThreadLocal<>();
    public static final String RETURN_TO = "ae2lpt_hub_return";

    /**
     * Returns the position set by dispatch() for the duration of a machine push, or null outside
     * one.
     */
    public static BlockPos sender() {
        return SENDER.get();
    }

    // Whether a provider logic class pushes in the standard way: either it does not override
    // pushPattern, or some class in its hierarchy forwards to an external target.
    private static final ClassValue<Boolean> STANDARD_PROVIDER_LOGIC = new ClassValue<>() {
        // ClassValue computes this once per class. Non-provider classes are rejected. A class
        // whose chain up to PatternProviderLogic declares no pushPattern(IPatternDetails,
        // KeyCounter[]) is standard. Otherwise every class in that chain, not only the overriding
        // one, is scanned, and one forwarding class is enough.
        @Override
        protected Boolean computeValue(Class<?> type) {
            if (!PatternProviderLogic.class.isAssignableFrom(type)) return false;
            if (type == PatternProviderLogic.class) return true;
            boolean overridesPush = false;
            for (Class<?> cur = type; cur != null && cur != PatternProviderLogic.class; cur = cur.getSuperclass()) {
                try {
                    cur.getDeclaredMethod("pushPattern", IPatternDetails.class, KeyCounter[].class);
                    overridesPush = true;
                    break;
                } catch (NoSuchMethodException ignored) {
                }
            }
            if (!overridesPush) return true;
            for (Class<?> cur = type; cur != null && cur != PatternProviderLogic.class;
                 cur = cur.getSuperclass()) {
                if (forwardsToExternalTargets(cur)) return true;
            }
            return false;
        }
    };

    /**
     * Reads the class file through the class's own loader and visits every method's instructions;
     * bootstrap-loaded classes, missing resources, and read or parse errors all count as not
     * forwarding.
     */
    private static boolean forwardsToExternalTargets(Class<?> logicClass) {
        String resource = logicClass.getName().replace('.', '/') + ".class";
        ClassLoader loader = logicClass.getClassLoader();
        if (loader == null) return false;
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) return false;
            boolean[] forwards = new boolean[1];
            // Debug info and stack frames are skipped since only instructions are inspected.
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                public MethodVisitor visitMethod(int access, String name, String descriptor,
                        String signature, String[] exceptions) {
                    // Once a forwarding instruction has been found, the remaining methods are skipped.
                    return forwards[0] ? null : new MethodVisitor(Opcodes.ASM9) {
                        public void visitMethodInsn(int opcode, String owner, String mName,
                                String mDesc, boolean isInterface) {
                            if (forwards[0]) return;
                            // Because && binds tighter than ||, this matches an invokespecial of
                            // PatternProviderLogic.pushPattern, or a call of any kind whose owner
                            // is PatternProviderTarget or ICraftingMachine.
                            if (opcode == Opcodes.INVOKESPECIAL
                                    && "appeng/helpers/patternprovider/PatternProviderLogic".equals(owner)
                                    && "pushPattern".equals(mName)
                                    || "appeng/helpers/patternprovider/PatternProviderTarget".equals(owner)
                                    || "appeng/api/implementations/blockentities/ICraftingMachine".equals(owner)) {
                                forwards[0] = true;
                            }
                        }

                        // Referencing an external target type also counts as forwarding.
                        public void visitTypeInsn(int opcode, String typeName) {
                            if ("appeng/helpers/patternprovider/PatternProviderTarget".equals(typeName)
                                    || "appeng/api/implementations/blockentities/ICraftingMachine"
                                            .equals(typeName)) {
                                forwards[0] = true;
                            }
                        }
                    };
                }
            }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return forwards[0];
        } catch (IOException | RuntimeException ex) {
            return false;
        }
    }

    public static boolean isStandardProviderLogicClass(Class<?> logicClass) {
        return logicClass != null && STANDARD_PROVIDER_LOGIC.get(logicClass);
    }

    /**
     * Returns false for null or removed entities and for each exclusion below; the final
     * logic-class check is cached per class.
     */
    public static boolean isHubManagedProvider(BlockEntity be) {
        if (be == null || be.isRemoved()) return false;
        if (!(be instanceof PatternProviderLogicHost host) || !(be instanceof PatternContainer container)) {
            return false;
        }
        if (be instanceof CraftingRipperBlockEntity
                || be instanceof ICraftingMachine || be instanceof IAEMultiBlock) {
            return false;
        }
        PatternProviderLogic logic = host.getLogic();
        if (logic == null || logic instanceof HubSelfAssembler) return false;
        InternalInventory inv = logic.getPatternInv();
        // Identity comparison: a provider whose terminal shows a different inventory object than
        // its logic uses is not managed, so the hub port only edits the inventory the logic reads.
        if (inv == null || inv.size() <= 0 || container.getTerminalPatternInventory() != inv) {
            return false;
        }
        return STANDARD_PROVIDER_LOGIC.get(logic.getClass());
    }

    /**
     * Null for anything not hub-managed; HubPatternPort uses this to choose which members
     * contribute slots.
     */
    public static InternalInventory patternInventory(BlockEntity be) {
        return isHubManagedProvider(be) ? ((PatternContainer) be).getTerminalPatternInventory() : null;
    }

    public static InternalInventory patternPort(BlockEntity shell) {
        return patternPort(shell, null);
    }

    /**
     * Each call builds a new port; a null side means the shell exposes it when any neighbour lies
     * outside the hub.
     */
    public static InternalInventory patternPort(BlockEntity shell, Direction side) {
        return new HubPatternPort(shell, side);
    }

    /**
     * Only crafting-table patterns (AECraftingPattern) count; processing patterns and a null
     * argument return false.
     */
    public static boolean crafting(IPatternDetails details) {
        return details instanceof AECraftingPattern;
    }

    public static HubStructure structure(BlockEntity be) {
        // Null for null, removed, or client-side entities; otherwise the hub
        // HubStructures.findForIO reports for the entity's position.
        return be == null
                || be.isRemoved()
                || !(be.getLevel() instanceof ServerLevel l)
                ? null : HubStructures.findForIO(l, be.getBlockPos());
    }

    public static BlockEntity owner(ICraftingProvider provider) {
        // Resolves the provider's host block entity through the mixin accessor; providers without
        // the accessor yield null, which the callers here treat as not hub-managed.
        return provider instanceof HubProviderHostAccessor accessor
                ? accessor.ae2lpt$host().getBlockEntity() : null;
    }

    public static List<IPatternDetails> catalog(
            ICraftingProvider p, List<IPatternDetails> original) {
        BlockEntity be = owner(p);
        // Inside a hub a managed provider advertises only crafting patterns, since dispatch()
        // refuses any other kind; otherwise the original list is returned unchanged.
        return isHubManagedProvider(be) && structure(be) != null
                ? original.stream().filter(HubCrafting::crafting).toList() : original;
    }

    public static boolean sharedRipperPattern(
            CraftingRipperBlockEntity ripper, IPatternDetails pattern) {
        return sharedDonor(ripper, pattern) != null;
    }

    // Picks the idle, same-grid hub provider with the highest priority that holds this crafting
    // pattern; null for non-crafting patterns or when none qualifies.
    private static PatternProviderLogic sharedDonor(
            CraftingRipperBlockEntity ripper, IPatternDetails pattern) {
        HubStructure h = structure(ripper);
        if (h == null || !crafting(pattern) || !ripper.getMainNode().isActive()) return null;
        PatternProviderLogic best = null;
        for (BlockPos pos : h.members()) {
            BlockEntity be = ripper.getLevel().getBlockEntity(pos);
            if (!isHubManagedProvider(be)
                    || !(be instanceof PatternProviderLogicHost host)
                    || host.getLogic().getGrid() != ripper.getMainNode().getGrid()
                    || host.getLogic().isBusy()
                    || host.getLogic().getCraftingLockedReason() != LockCraftingMode.NONE
                    || !host.getLogic().getAvailablePatterns().contains(pattern)) continue;
            // Only a strictly higher priority replaces the current best, so ties go to the
            // earliest member in members() order.
            if (best == null || host.getLogic().getPatternPriority() > best.getPatternPriority()) {
                best = host.getLogic();
            }
        }
        return best;
    }

    public static void borrowedRipperCommit(
            CraftingRipperBlockEntity ripper, IPatternDetails pattern) {
        // Does nothing outside a hub or when the ripper holds the pattern itself, so only a
        // borrowed pattern charges the donor's locks.
        if (structure(ripper) == null || ripper.getLogic().getAvailablePatterns().contains(pattern)) return;
        PatternProviderLogic donor = sharedDonor(ripper, pattern);
        if (donor == null) return;
        // Apply the donor's post-push lock bookkeeping on the ripper's behalf.
        PatternProviderLogicInvoker locks = (PatternProviderLogicInvoker) donor;
        locks.ae2lightoptimizer$onPushPatternSuccess(pattern);
        locks.ae2lightoptimizer$onStackReturnedToNetwork(pattern.getPrimaryOutput());
        // Marks the donor so its changed lock state is saved.
        donor.saveChanges();
    }

    /**
     * Matches one extended assembler by exact class name, so its subclasses do not match.
     */
    private static boolean extended(BlockEntity be) {
        return be.getClass().getName().equals(
                "com.glodblock.github.extendedae.common.tileentities.TileExMolecularAssembler");
    }

    static int speed(BlockEntity be) {
        // Maps installed speed cards to a rate, with five or more cards all in the top tier; for
        // example two cards give 17, and the extended assembler doubles that to 34.
        int rate = switch (be instanceof IUpgradeableObject u
                ? u.getInstalledUpgrades(AEItems.SPEED_CARD) : 0) {
            case 0 -> 10;
            case 1 -> 13;
            case 2 -> 17;
            case 3 -> 20;
            case 4 -> 25;
            default -> 50;
        };
        return extended(be) ? rate * 2 : rate;
    }

    // matrixPush(level, hub, pattern, patternInputs) -> accepted. patternInputs are a mutable working copy.
    @FunctionalInterface
    public interface MatrixSpeed {
        /**
         * Returns the matrix's rate for a hub; zero or less keeps the matrix out of the candidate
         * list.
         */
        int get(ServerLevel l, HubStructure h);
    }

    @FunctionalInterface
    public interface MatrixPush {
        /**
         * Receives a working copy of the inputs and reports acceptance; on true, dispatch() copies
         * what remains in that copy back into the caller's inputs.
         */
        boolean run(ServerLevel l, HubStructure h, IPatternDetails p, KeyCounter[] inputs);
    }

    /**
     * The defaults disable the matrix: speed 0 adds no target and the push refuses, until
     * matrixAdapter installs real handlers.
     */
    private static MatrixSpeed matrixSpeed = (l, h) -> 0;
    private static MatrixPush matrixPush = (l, h, p, inputs) -> false;

    /**
     * Both handlers must be non-null; a later call replaces the earlier pair.
     */
    public static void matrixAdapter(MatrixSpeed speed, MatrixPush push) {
        matrixSpeed = Objects.requireNonNull(speed);
        matrixPush = Objects.requireNonNull(push);
    }

    /**
     * A null machine stands for the matrix adapter; speed is the sort key, higher first.
     */
    private record Target(ICraftingMachine machine, Direction side, int speed) {
    }

    /**
     * Per-hub cache of member positions holding assemblers or self-assembling providers, keyed by
     * structure identity and cleared by the removal listener.
     */
    private static final Map<HubStructure, List<BlockPos>> remoteMachines = new IdentityHashMap<>();

    private static List<BlockPos> machines(ServerLevel l, HubStructure h) {
        // Computed once per hub from the entities present at that time; dispatch() rechecks each
        // entity, so a position whose entity later changes is not assumed valid.
        return remoteMachines.computeIfAbsent(h, k -> k.members().stream()
                .filter(pos -> {
                    BlockEntity be = l.getBlockEntity(pos);
                    return be instanceof MolecularAssemblerBlockEntity || be != null
                            && extended(be)
                            || be instanceof PatternProviderLogicHost pp
                            && pp.getLogic() instanceof HubSelfAssembler;
                }).toList());
    }

    /**
     * Builds a fresh KeyCounter per slot with the same contents, giving a copy of the same length
     * that a push can drain without touching src.
     */
    private static KeyCounter[] copyInputs(KeyCounter[] src) {
        KeyCounter[] copy = new KeyCounter[src.length];
        for (int i = 0; i < src.length; i++) {
            copy[i] = new KeyCounter();
            copy[i].addAll(src[i]);
        }
        return copy;
    }

    // The whole hub is one crafting device, so a routed plan is offered to each member's ICraftingMachine
    // target (not just the provider that began the job), fastest speed first, until one accepts the whole
    // plan. Null means the hub does not handle this provider; false means no target accepted the plan.
    public static Boolean dispatch(ICraftingProvider provider, IPatternDetails pattern, KeyCounter[] inputs) {
        BlockEntity from = owner(provider);
        HubStructure hub = structure(from);
        if (hub == null || !isHubManagedProvider(from)) return null;
        // Non-crafting patterns, and a provider that is busy, crafting-locked or lacks the
        // pattern, yield false, a refusal, rather than null.
        if (!crafting(pattern) || !(provider instanceof PatternProviderLogic logic)
                || logic.isBusy()
                || logic.getCraftingLockedReason() != LockCraftingMode.NONE
                || !logic.getAvailablePatterns().contains(pattern)) return false;

        // A ripper is never dispatched through the hub.
        if (from instanceof CraftingRipperBlockEntity) return null;

        ServerLevel level = (ServerLevel) from.getLevel();
        ArrayList<Target> candidates = new ArrayList<>();
        // Insertion order is kept: cached machine positions first, then neighbours of the sending
        // provider.
        LinkedHashSet<BlockPos> positions = new LinkedHashSet<>(machines(level, hub));
        for (Direction side : Direction.values()) {
            BlockPos adjacent = from.getBlockPos().relative(side);
            if (hub.contains(adjacent)) {
                // Adjacent hub members are candidates too; the set keeps each position once.
                positions.add(adjacent);
            }
        }
        for (BlockPos pos : positions) {
            BlockEntity be = level.getBlockEntity(pos);
            // Missing, removed or powered-down entities offer nothing; entities without
            // IPowerChannelState are not power-checked.
            if (be == null || be.isRemoved() || be instanceof IPowerChannelState power
                    && !power.isActive()) {
                continue;
            }
            // An idle, unlocked self-assembling provider is used only when the sending provider is
            // not in lock-until-result mode.
            if (be instanceof PatternProviderLogicHost self
                    && self.getLogic() instanceof HubSelfAssembler batch
                    && !self.getLogic().isBusy()
                    && self.getLogic().getCraftingLockedReason() == LockCraftingMode.NONE
                    && logic.getConfigManager().getSetting(Settings.LOCK_CRAFTING_MODE)
                            != LockCraftingMode.LOCK_UNTIL_RESULT) {
                PatternProviderLogic engine = self.getLogic();
                // Exposes the self-assembling provider as a crafting machine ranked above all others.
                ICraftingMachine machine = new ICraftingMachine() {
                    public PatternContainerGroup getCraftingMachineInfo() {
                        return self.getTerminalGroup();
                    }

                    public boolean acceptsPlans() {
                        return true;
                    }

                    public boolean pushPattern(IPatternDetails p, KeyCounter[] in, Direction unused) {
                        return engine.pushPattern(p, in);
                    }
                };
                // The offset of 1_000_000 ranks these above every assembler speed (speed() is at
                // most 100), and the clamp keeps the sum within int range; capacity 64 gives
                // 1_000_064, so larger capacities sort first.
                candidates.add(new Target(machine, Direction.UP,
                        1_000_000 + Math.clamp(batch.ae2lpt$batchCapacity(), 0, 1_000_000)));
                continue;
            }
            // Assemblers are tried on each side until one yields a plan-accepting machine; any
            // other member is tried only on the side that faces the sending provider.
            boolean routed = be instanceof MolecularAssemblerBlockEntity || extended(be);
            for (Direction machineSide : Direction.values()) {
                if (!routed && !pos.relative(machineSide).equals(from.getBlockPos())) continue;
                ICraftingMachine machine = ICraftingMachine.of(level, pos, machineSide);
                if (machine != null && machine.acceptsPlans()) {
                    candidates.add(new Target(machine, machineSide, speed(be)));
                    break;
                }
            }
        }
        // The matrix is likewise left out under lock-until-result, and only added when the adapter
        // reports a positive rate.
        if (logic.getConfigManager().getSetting(Settings.LOCK_CRAFTING_MODE)
                != LockCraftingMode.LOCK_UNTIL_RESULT) {
            int rate = matrixSpeed.get(level, hub);
            if (rate > 0) candidates.add(new Target(null, null, rate));
        }
        // Fastest first; List.sort is stable, so equal speeds keep their insertion order.
        candidates.sort(Comparator.comparingInt(Target::speed).reversed());
        // The previous sender is restored in finally, so a nested dispatch during a push leaves
        // the outer value intact, and the entry is removed when there was none.
        BlockPos previous = SENDER.get();
        SENDER.set(from.getBlockPos());
        try {
            for (Target target : candidates) {
                // Each target works on a copy, so a rejected push leaves the inputs untouched.
                KeyCounter[] attempt = copyInputs(inputs);
                boolean accepted = target.machine == null
                        ? matrixPush.run(level, hub, pattern, attempt)
                        : target.machine.pushPattern(pattern, attempt, target.side);
                if (!accepted) continue;
                // On acceptance the caller's inputs are overwritten with what the target left in
                // its copy, then the sending provider's own post-push bookkeeping runs even when
                // another member's machine took the plan.
                for (int i = 0; i < inputs.length; i++) {
                    inputs[i].clear();
                    inputs[i].addAll(attempt[i]);
                }
                ((PatternProviderLogicInvoker) logic).ae2lightoptimizer$onPushPatternSuccess(pattern);
                return true;
            }
        } finally {
            if (previous == null) SENDER.remove();
            else SENDER.set(previous);
        }
        // Reached when there are no candidates or every target refused.
        return false;
    }

    /**
     * Sends a result stack from a machine back to the provider whose position is packed into
     * origin. The stack comes back unchanged unless that provider is loaded, lies in the machine's
     * hub and accepts some of it.
     */
    public static ItemStack returnTo(BlockEntity machine, long origin, ItemStack stack) {
        if (stack.isEmpty() || !(machine.getLevel() instanceof ServerLevel l)) return stack;
        BlockPos at = BlockPos.of(origin);
        // An unloaded origin keeps the stack instead of treating the provider as gone.
        if (!l.hasChunkAt(at)) return stack;
        HubStructure hub = structure(machine);
        if (hub == null || !hub.contains(at)) return stack;
        if (!(l.getBlockEntity(at) instanceof PatternProviderLogicHost provider)) return stack;
        // Inserts for real with an empty action source; 64 items with 40 received returns a copy
        // of 24, and full receipt returns EMPTY.
        long received = provider.getLogic().getReturnInv().insert(
                AEItemKey.of(stack), stack.getCount(), Actionable.MODULATE, IActionSource.empty());
        if (received <= 0) return stack;
        machine.setChanged();
        return received >= stack.getCount()
                ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - (int) received);
    }
}
