/*
 * Mounts clusters on multiblock parts that lie inside hub structures, using reflected NE types and
 * methods, and listens to HubStructures for hub events. register() resolves those handles into an
 * Abi, lets eligible parts join hubs and subscribes this adapter. formed() marks a hub dirty.
 * tick() then either checks the mounted clusters every 20 ticks or retries mounting every 5 ticks,
 * and removed() tears the hub down. mountHub() groups parts by the cluster class that their
 * calculator's createCluster returns, needs exactly one controller per group and passes each group
 * to buildCluster(). All of these paths share the identity-keyed ledgers mounted, ownedMembers,
 * ownedClusters and dirtyHubs, and the static owns… queries read them.
 */
package com.example.ae2lightoptimizer.hub.addon.eco;

import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.events.GridCraftingCpuChange;
import appeng.api.networking.security.IActionHost;
import appeng.api.storage.IStorageProvider;
import appeng.me.cluster.IAECluster;
import appeng.me.cluster.IAEMultiBlock;
import appeng.me.cluster.MBCalculator;
import appeng.me.helpers.IGridConnectedBlockEntity;

import com.example.ae2lightoptimizer.hub.HubMethodOverloads;
import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generic adapter that lets the AE2LpT hub govern NeoECOAE's controller-owned
 * {@link IAEMultiBlock} machines:
 *
 * <ul>
 *   <li>A block entity implementing {@link IAEMultiBlock} is an "eco part" if it is an
 *       NEBlockEntity or has a public {@code updateCluster(NECluster)} hook, and is not
 *       its own compact host.</li>
 *   <li>Parts are grouped by the cluster type their calculator's {@code createCluster}
 *       returns; within each family exactly ONE part must be the controller, otherwise
 *       the family is skipped. Never decided heuristically.</li>
 *   <li>Clusters are built reflectively: {@code createCluster(level, lo, hi)},
 *       {@code Cluster.addBlockEntity(NEBlockEntity)} (raw {@code BlockEntity} fallback),
 *       the calculator's optional {@code onClusterAttached}, the inherited
 *       {@code updateFormed} / {@code updateStatus}, and any public {@code set…(type)}
 *       reference setters when the cluster reports no controller.</li>
 *   <li>Teardown destroys its own clusters only; parts already held by a foreign
 *       cluster are left alone.</li>
 * </ul>
 *
 * All NeoECOAE identifiers are resolved reflectively and only when
 * {@code ModList.isLoaded("neoecoae")}.
 */
public final class HubNeoEcoMultiblock implements HubStructures.Listener {

    private static final Logger LOG = LoggerFactory.getLogger("AE2LpT/HubNeoEco");

    /**
     * Set only by a successful register(). While it is null, owns, ownsCluster and ownsTarget all
     * return false, and register() may be tried again.
     */
    private static HubNeoEcoMultiblock instance;

    /**
     * Reflected handles used by every mount and teardown. They are built once in register() and
     * never replaced.
     */
    private final Abi abi;

    // Ledgers
    private final Map<HubStructure, List<Mounted>> mounted = new IdentityHashMap<>();
    /**
     * Holds the block entities seeded into a cluster built here. buildCluster fills it before
     * seeding, so owns() already answers true for calls made during the build. It is emptied on a
     * failed build or on teardown. Identity semantics mean equals overrides on block entities play
     * no part.
     */
    private final Set<BlockEntity> ownedMembers =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Holds the cluster objects built here. Each is added before its members are seeded and
     * removed in a finally block, so it leaves this set even when its destroy call throws.
     */
    private final Set<Object> ownedClusters =
            Collections.newSetFromMap(new IdentityHashMap<>());
    /** Hubs waiting to be (re)mounted. */
    private final Set<HubStructure> dirtyHubs =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /** Resolved ABI of one NECluster subclass + its machine. */
    static final class MachineSpec {
        /**
         * The most specific createCluster return type found by specCache. It is also the grouping
         * key in mountHub, so different calculator classes that return the same cluster class
         * share one family.
         */
        final Class<?> clusterClass;
        /** Derived controller type (from {@code getController()} or {@code setController(..)}). */
        @Nullable
        final Class<?> controllerClass;
        /**
         * Invoked on the controller's calculator with the level and the interior corners lo and hi
         * of the hub.
         */
        final Method createCluster;   // calc#createCluster(Level, BlockPos, BlockPos)
        @Nullable
        final Method addNeMember;     // (NEBlockEntity)
        @Nullable
        final Method addRawMember;    // (BlockEntity) fallback
        /**
         * Computed once from the two adders by HubMethodOverloads. When true, addMember takes the
         * raw BlockEntity overload even for NE parts, as long as that overload exists.
         */
        final boolean preferRawAdd;
        @Nullable
        final Method onClusterAttached;
        @Nullable
        final Method getController;
        @Nullable
        final Method refreshServices;
        /**
         * Public void setters with one parameter of a BlockEntity subtype. Only
         * bindFallbackSetters uses them.
         */
        final List<Method> setters; // (BlockEntity) setX
        MachineSpec(Class<?> clusterClass, @Nullable Class<?> controllerClass,
                    Method createCluster,
                    @Nullable Method addNeMember,
                    @Nullable Method addRawMember,
                    @Nullable Method onClusterAttached,
                    @Nullable Method getController,
                    @Nullable Method refreshServices,
                    List<Method> setters) {
            this.clusterClass = clusterClass;
            this.controllerClass = controllerClass;
            this.createCluster = createCluster;
            this.addNeMember = addNeMember;
            this.addRawMember = addRawMember;
            this.preferRawAdd = shouldPreferRawAdd(addNeMember, addRawMember);
            this.onClusterAttached = onClusterAttached;
            this.getController = getController;
            this.refreshServices = refreshServices;
            this.setters = setters;
        }

        /**
         * A part is a controller when it is an instance of the derived controller type. specCache
         * never builds a spec without that type, so the null check only guards the field's
         * declared nullability.
         */
        boolean isController(BlockEntity be) {
            return controllerClass != null && controllerClass.isInstance(be);
        }

        /**
         * Picks an adder in this order: the NE overload when raw is not preferred and the part is
         * an NE block entity, then the raw overload, then the NE overload as a last resort.
         * Example: a non-NE part on a cluster that has only the NE adder matches no branch and is
         * not added, with no error.
         */
        void addMember(Object cluster, BlockEntity be, Abi abi)
                throws InvocationTargetException, IllegalAccessException {
            if (!preferRawAdd && addNeMember != null && abi.neBlockEntity.isInstance(be)) {
                addNeMember.invoke(cluster, be);
            } else if (addRawMember != null) {
                addRawMember.invoke(cluster, be);
            } else if (addNeMember != null && abi.neBlockEntity.isInstance(be)) {
                addNeMember.invoke(cluster, be);
            }
            // Non-NE block entities require a (BlockEntity) addBlockEntity overload.
        }

        /**
         * Runs the setters only when getController exists and returns null after seeding. Each
         * setter receives the first member, in member order, that is an instance of its parameter
         * type, and setters with no fitting member are skipped. refreshServices, if present, runs
         * in every case.
         */
        void bindFallbackSetters(Object cluster, List<BlockEntity> members)
                throws InvocationTargetException, IllegalAccessException {
            if (getController != null && getController.invoke(cluster) == null) {
                for (Method setter : setters) {
                    Class<?> slotType = setter.getParameterTypes()[0];
                    for (BlockEntity m : members) {
                        if (slotType.isInstance(m)) {
                            setter.invoke(cluster, m);
                            break;
                        }
                    }
                }
            }
            if (refreshServices != null) refreshServices.invoke(cluster);
        }
    }

    /**
     * Reflected types and methods plus per-class caches. Construction throws when a required
     * class, method or the MBCalculator target field is missing, and register() then disables the
     * adapter.
     */
    private static final class Abi {

        // Reflected ABI, resolved once at register() time
        final Class<?> neBlockEntity;
        final Class<?> neCluster;
        final Class<?> neCalculator;
        final Method getCalculator;        // NEBlockEntity#getCalculator
        final Method neUpdateCluster;      // NEBlockEntity#updateCluster(NECluster)
        final Method neUpdateMultiBlock;   // NEBlockEntity#updateMultiBlock(BlockPos)
        final Method getTier;              // NEBlockEntity#getTier ()IECOTier
        final Method supportsComponentTier;// IECOTier#supportsComponentTier(IECOTier): Boolean
        final Method updateFormed;         // NECluster#updateFormed(boolean)
        final Method updateStatus;         // NECluster#updateStatus(boolean)
        final Method destroy;              // NECluster#destroy()
        final Field mbTargetField;                           // MBCalculator#target

        /**
         * Walks the superclass chain and checks only the interfaces each class declares directly,
         * matching on the simple name CompactHost. An interface reached only through another
         * interface is not seen. ClassValue keeps one answer per class.
         */
        private final ClassValue<Boolean> compactHostCache = new ClassValue<Boolean>() {
            @Override
            protected Boolean computeValue(Class<?> type) {
                for (Class<?> cur = type; cur != null && cur != Object.class; cur = cur.getSuperclass()) {
                    try {
                        for (Class<?> iface : cur.getInterfaces()) {
                            if (iface.getSimpleName().equals("CompactHost")) return true;
                        }
                    } catch (LinkageError ignored) {
                        // A class whose interfaces fail to link is skipped.
                    }
                }
                return false;
            }
        };

        /**
         * True when a public one-argument updateCluster accepts a subtype of NECluster. This is
         * the same test as updateClusterMethodCache, which returns the matching method itself.
         */
        private final ClassValue<Boolean> ecoClusterHookCache = new ClassValue<Boolean>() {
            @Override
            protected Boolean computeValue(Class<?> type) {
                for (Method m : findPublicMethodsSafe(type, name -> name.equals("updateCluster"))) {
                    if (m.getParameterCount() == 1 && neCluster.isAssignableFrom(m.getParameterTypes()[0])) {
                        return true;
                    }
                }
                return false;
            }
        };

        /**
         * An empty Optional is cached as well, so a class with no calculator field is scanned only
         * once.
         */
        private final ClassValue<Optional<Field>> calculatorFieldCache = new ClassValue<Optional<Field>>() {
            @Override
            protected Optional<Field> computeValue(Class<?> type) {
                return findCalculatorFieldSafe(type);
            }
        };

        /**
         * Tries the public lookup first. When that fails, it uses a declared method with exactly a
         * BlockPos parameter anywhere up the superclass chain, made accessible by findMethod.
         */
        private final ClassValue<Optional<Method>> updateMultiBlockMethodCache = new ClassValue<Optional<Method>>() {
            @Override
            protected Optional<Method> computeValue(Class<?> type) {
                try {
                    return Optional.of(type.getMethod("updateMultiBlock", BlockPos.class));
                } catch (NoSuchMethodException | LinkageError ignored) {
                    return Optional.ofNullable(findMethod(type, "updateMultiBlock", BlockPos.class));
                }
            }
        };

        private final ClassValue<Optional<Method>> updateClusterMethodCache = new ClassValue<Optional<Method>>() {
            @Override
            protected Optional<Method> computeValue(Class<?> type) {
                for (Method m : findPublicMethodsSafe(type, name -> name.equals("updateCluster"))) {
                    if (m.getParameterCount() == 1 && neCluster.isAssignableFrom(m.getParameterTypes()[0])) {
                        return Optional.of(m);
                    }
                }
                return Optional.empty();
            }
        };

        /**
         * Finds the zero-argument refreshAdvertisedPatterns for tryRefreshPatterns. The public
         * lookup comes first, and the first non-public declaration found walking up from the class
         * itself is made accessible.
         */
        private final ClassValue<Optional<Method>> refreshPatternsCache = new ClassValue<Optional<Method>>() {
            @Override
            protected Optional<Method> computeValue(Class<?> type) {
                try {
                    Method m = type.getMethod("refreshAdvertisedPatterns");
                    return Optional.of(m);
                } catch (NoSuchMethodException | LinkageError ignored) {
                    // Fall back to a non-public declaration in the superclass chain.
                    Class<?> cur = type;
                    while (cur != null && cur != Object.class) {
                        try {
                            Method m = cur.getDeclaredMethod("refreshAdvertisedPatterns");
                            m.setAccessible(true);
                            return Optional.of(m);
                        } catch (NoSuchMethodException | LinkageError ignored2) {
                        }
                        cur = cur.getSuperclass();
                    }
                    return Optional.empty();
                }
            }
        };

        /**
         * Builds the MachineSpec for one calculator class, or an empty Optional when no usable
         * createCluster or controller type exists. Empty or not, the result is cached per
         * calculator class.
         */
        private final ClassValue<Optional<MachineSpec>> specCache = new ClassValue<Optional<MachineSpec>>() {
            @Override
            protected Optional<MachineSpec> computeValue(Class<?> calcClass) {
                // Cluster family: the most specific NECluster subclass createCluster returns.
                Method bestCreate = null;
                Class<?> clusterClass = null;
                // Keeps only three-argument overloads that return a strict subtype of NECluster;
                // parameter types are not checked beyond the count. A later match replaces the
                // current one only when it is the same type or a subtype. Example: with B extends
                // A, B wins in either listing order. Between unrelated types the first one listed
                // wins.
                for (Method m : findPublicMethodsSafe(calcClass, name -> name.equals("createCluster"))) {
                    if (m.getParameterCount() != 3) continue;
                    Class<?> ret = m.getReturnType();
                    if (!neCluster.isAssignableFrom(ret) || ret == neCluster || ret == IAECluster.class) continue;
                    if (clusterClass == null || clusterClass.isAssignableFrom(ret)) {
                        clusterClass = ret;
                        bestCreate = m;
                    }
                }
                if (bestCreate == null || clusterClass == null) return Optional.empty();

                // Controller type: getController() on the cluster.
                Method getController = null;
                Class<?> controllerClass = null;
                try {
                    // When the public getController returns something other than a BlockEntity,
                    // the method is still kept for bindFallbackSetters but controllerClass stays
                    // null, and the setController fallback below decides.
                    getController = clusterClass.getMethod("getController");
                    if (BlockEntity.class.isAssignableFrom(getController.getReturnType())) {
                        controllerClass = getController.getReturnType();
                    }
                } catch (NoSuchMethodException | LinkageError ignored) {
                    // Reached when the public lookup throws. It takes the first zero-argument
                    // overload from the safe listing whose return type is a BlockEntity.
                    for (Method c : findPublicMethodsSafe(clusterClass, name -> name.equals("getController"))) {
                        if (c.getParameterCount() == 0 && BlockEntity.class.isAssignableFrom(c.getReturnType())) {
                            getController = c;
                            controllerClass = c.getReturnType();
                            break;
                        }
                    }
                }
                if (controllerClass == null) {
                    // Fall back to a typed setController pivot.
                    for (Method m : findPublicMethodsSafe(clusterClass, name -> name.equals("setController"))) {
                        if (m.getParameterCount() == 1
                                && BlockEntity.class.isAssignableFrom(m.getParameterTypes()[0])) {
                            controllerClass = m.getParameterTypes()[0];
                            break;
                        }
                    }
                }
                // Without a controller type no part could qualify as a controller, so the
                // calculator class is treated as unsupported.
                if (controllerClass == null) return Optional.empty();

                // Member adders: (NEBlockEntity) and (BlockEntity) overloads.
                Method addNe = null, addRaw = null;
                // Either adder may be missing. With neither one, addMember adds nothing, yet
                // members are still bound through updateCluster.
                try { addNe = clusterClass.getMethod("addBlockEntity", neBlockEntity); } catch (NoSuchMethodException | LinkageError ignored) {}
                try { addRaw = clusterClass.getMethod("addBlockEntity", BlockEntity.class); } catch (NoSuchMethodException | LinkageError ignored) {}

                // Prefers an onClusterAttached whose parameter is exactly the cluster class, then
                // one whose parameter is exactly NECluster. findMethod also finds non-public
                // declarations up the calculator's superclass chain.
                Method onAttached = findMethod(calcClass, "onClusterAttached", clusterClass);
                if (onAttached == null)
                    onAttached = findMethod(calcClass, "onClusterAttached", neCluster);

                Method refreshServices = null;
                try {
                    refreshServices = clusterClass.getMethod("refreshServices");
                } catch (NoSuchMethodException | LinkageError ignored) {
                    for (Method c : findPublicMethodsSafe(clusterClass, name -> name.equals("refreshServices"))) {
                        if (c.getParameterCount() == 0) { refreshServices = c; break; }
                    }
                }

                // Collects every public void set… method that takes one BlockEntity-typed
                // parameter, so a typed setController is among them.
                ArrayList<Method> setters = new ArrayList<>();
                for (Method m : findPublicMethodsSafe(clusterClass, name -> name.startsWith("set"))) {
                    if (m.getParameterCount() == 1 && m.getReturnType() == void.class
                            && BlockEntity.class.isAssignableFrom(m.getParameterTypes()[0])) {
                        setters.add(m);
                    }
                }
                // The setters are copied into an unmodifiable list, so the cached spec cannot
                // change.
                return Optional.of(new MachineSpec(clusterClass, controllerClass, bestCreate,
                        addNe, addRaw, onAttached, getController, refreshServices,
                        List.copyOf(setters)));
            }
        };
        /**
         * Class.forName with initialize set to false loads the reflected types without running
         * their static initializers. Every lookup here is mandatory: a missing one throws
         * ReflectiveOperationException or LinkageError, and register() catches both.
         */
        Abi() throws ReflectiveOperationException {
            ClassLoader loader = HubNeoEcoMultiblock.class.getClassLoader();
            neBlockEntity = Class.forName("cn.dancingsnow.neoecoae.blocks.entity.NEBlockEntity", false, loader);
            neCluster = Class.forName("cn.dancingsnow.neoecoae.multiblock.cluster.NECluster", false, loader);
            neCalculator = Class.forName("cn.dancingsnow.neoecoae.multiblock.calculator.NEClusterCalculator", false, loader);
            Class<?> tierIface = Class.forName("cn.dancingsnow.neoecoae.api.IECOTier", false, loader);
            getCalculator = neBlockEntity.getMethod("getCalculator");
            neUpdateCluster = neBlockEntity.getMethod("updateCluster", neCluster);
            neUpdateMultiBlock = neBlockEntity.getMethod("updateMultiBlock", BlockPos.class);
            getTier = neBlockEntity.getMethod("getTier");
            supportsComponentTier = tierIface.getMethod("supportsComponentTier", tierIface);
            updateFormed = neCluster.getMethod("updateFormed", boolean.class);
            updateStatus = neCluster.getMethod("updateStatus", boolean.class);
            destroy = neCluster.getMethod("destroy");
            // MBCalculator's declared target field is opened so targetOf can read the block entity
            // that a calculator serves.
            mbTargetField = MBCalculator.class.getDeclaredField("target");
            mbTargetField.setAccessible(true);
        }

        boolean isSelfCompactHost(Class<?> cls) {
            return compactHostCache.get(cls);
        }

        boolean hasEcoClusterHook(Class<?> cls) {
            return ecoClusterHookCache.get(cls);
        }

        @Nullable
        BlockEntity targetOf(Object calculator) {
            // Yields null when the target is null or not a BlockEntity, and also when the read is
            // refused.
            try { return mbTargetField.get(calculator) instanceof BlockEntity be ? be : null; }
            catch (IllegalAccessException e) { return null; }
        }

        @Nullable
        MBCalculator<?, ?> calculatorOf(BlockEntity be) {
            // NE parts expose their calculator through getCalculator. Other parts use the first
            // MBCalculator-typed field found. Any reflective failure, or a value that is not an
            // MBCalculator, yields null, and mountHub then skips the part.
            try {
                if (neBlockEntity.isInstance(be)) {
                    return getCalculator.invoke(be) instanceof MBCalculator<?, ?> c ? c : null;
                }
                // Non-NE parts: find their calculator field reflectively.
                Field f = calculatorFieldCache.get(be.getClass()).orElse(null);
                if (f != null && f.get(be) instanceof MBCalculator<?, ?> c) return c;
                return null;
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }

        @Nullable
        MachineSpec specOf(Class<?> calcClass) {
            return specCache.get(calcClass).orElse(null);
        }

        /**
         * Points a member at its cluster. A non-NE part without a matching public updateCluster is
         * left unbound, with no error.
         */
        void updateCluster(BlockEntity be, Object cluster)
                throws InvocationTargetException, IllegalAccessException {
            if (neBlockEntity.isInstance(be)) {
                neUpdateCluster.invoke(be, cluster);
            } else {
                Method m = updateClusterMethodCache.get(be.getClass()).orElse(null);
                if (m != null) m.invoke(be, cluster);
            }
        }

        /**
         * The tier check applies only when both sides are NE block entities. A null tier or a
         * reflective failure counts as supported. Only a result from supportsComponentTier other
         * than Boolean.TRUE, null included, rejects the member.
         */
        boolean supportsTier(BlockEntity controller, BlockEntity member) {
            if (!(neBlockEntity.isInstance(controller) && neBlockEntity.isInstance(member))) return true;
            try {
                Object ctrlTier = getTier.invoke(controller);
                Object memTier = getTier.invoke(member);
                if (ctrlTier == null || memTier == null) return true;
                return Boolean.TRUE.equals(supportsComponentTier.invoke(ctrlTier, memTier));
            } catch (ReflectiveOperationException e) {
                return true;
            }
        }

        /**
         * Calls updateMultiBlock with the part's own position. Teardown uses this to let released
         * parts re-form on their own, and any reflective failure is ignored.
         */
        void tryUpdateMultiBlock(BlockEntity be) {
            try {
                if (neBlockEntity.isInstance(be)) {
                    neUpdateMultiBlock.invoke(be, be.getBlockPos());
                } else {
                    Method m = updateMultiBlockMethodCache.get(be.getClass()).orElse(null);
                    if (m != null) m.invoke(be, be.getBlockPos());
                }
            } catch (ReflectiveOperationException ignored) {
                // optional reformat nudge
            }
        }

        void tryRefreshPatterns(BlockEntity be) {
            Method m = refreshPatternsCache.get(be.getClass()).orElse(null);
            if (m != null) {
                try {
                    m.invoke(be);
                } catch (ReflectiveOperationException ignored) {
                    // optional nudge
                }
            }
        }

        /**
         * Walks from start towards Object and returns the first declaration whose single parameter
         * is exactly the given type, made accessible. A subclass declaration therefore shadows one
         * in its superclass. Returns null when none is found.
         */
        @Nullable
        private static Method findMethod(Class<?> start, String name, Class<?> param) {
            for (Class<?> cur = start; cur != null && cur != Object.class; cur = cur.getSuperclass()) {
                try {
                    Method m = cur.getDeclaredMethod(name, param);
                    m.setAccessible(true);
                    return m;
                } catch (NoSuchMethodException | LinkageError ignored) {
                    // Not here or not linkable: try the superclass.
                }
            }
            return null;
        }

        /**
         * Enumerates public methods whose name matches the filter. If {@code getMethods()}
         * fails to link, the public method declarations of each class in the superclass
         * chain are read from its class file and resolved one by one instead.
         */
        private static List<Method> findPublicMethodsSafe(
                Class<?> type, Predicate<String> nameFilter) {
            // Fast path: getMethods includes inherited public methods, those from interfaces too.
            // A LinkageError here sends the search to the class-file fallback.
            try {
                Method[] all = type.getMethods();
                ArrayList<Method> matched = new ArrayList<>();
                for (Method m : all) {
                    if (nameFilter.test(m.getName())) matched.add(m);
                }
                return matched;
            } catch (LinkageError ignored) {
                // Fall through to a bytecode inventory.
            }

            // The fallback walks only the superclass chain, so public methods inherited only from
            // interfaces are missed. A method overridden along the chain can appear once per
            // declaring class. Classes with a null loader are skipped because there are no bytes
            // to read.
            ArrayList<Method> result = new ArrayList<>();
            ClassLoader loader = type.getClassLoader();
            for (Class<?> cur = type; cur != null && cur != Object.class; cur = cur.getSuperclass()) {
                ClassLoader curLoader = cur.getClassLoader();
                if (curLoader == null) continue;

                // getName keeps the $ of nested classes, so the resource path matches the class
                // file name.
                String resource = cur.getName().replace('.', '/') + ".class";
                try (InputStream in = curLoader.getResourceAsStream(resource)) {
                    if (in == null) continue;

                    // Collect names and descriptors without linking any types.
                    ArrayList<String[]> candidates = new ArrayList<>();
                    // Returning null from visitMethod together with the skip flags reads only
                    // method headers, so no referenced type is loaded while scanning.
                    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public MethodVisitor visitMethod(int access, String name,
                                String descriptor, String signature, String[] exceptions) {
                            if ((access & Opcodes.ACC_PUBLIC) != 0
                                    && nameFilter.test(name)) {
                                candidates.add(new String[] { name, descriptor });
                            }
                            return null;
                        }
                    }, ClassReader.SKIP_CODE
                            | ClassReader.SKIP_DEBUG
                            | ClassReader.SKIP_FRAMES);

                    for (String[] c : candidates) {
                        try {
                            // Parameter types load through the loader of the starting type, or
                            // through the current class's loader when that is null. A method whose
                            // types fail to load is dropped, and the rest are still resolved.
                            Type[] asmTypes = Type.getArgumentTypes(c[1]);
                            Class<?>[] paramClasses = new Class<?>[asmTypes.length];
                            for (int i = 0; i < asmTypes.length; i++) {
                                paramClasses[i] = loadAsmType(asmTypes[i], loader != null ? loader : curLoader);
                            }
                            // getDeclaredMethod on cur ties each result to the class whose bytes
                            // were just read.
                            result.add(cur.getDeclaredMethod(c[0], paramClasses));
                        } catch (ReflectiveOperationException | LinkageError ignored) {
                            // Skip only a method whose signature fails to resolve.
                        }
                    }
                } catch (IOException | LinkageError ignored) {
                    // Unreadable class file: skip this class.
                }
            }
            return result;
        }

        /**
         * Finds the first {@code MBCalculator}-typed field in the superclass chain. If a
         * class's field list fails to link, its field declarations are read from the class
         * file and resolved one by one.
         */
        private static Optional<Field> findCalculatorFieldSafe(Class<?> type) {
            // Checks the declared fields class by class, subclass first, so the nearest declaring
            // class wins. A successful listing that finds no match continues upward without
            // reading bytes.
            for (Class<?> cur = type; cur != null && cur != Object.class; cur = cur.getSuperclass()) {
                try {
                    for (Field f : cur.getDeclaredFields()) {
                        if (MBCalculator.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            return Optional.of(f);
                        }
                    }
                    continue;
                } catch (LinkageError ignored) {
                    // Resolve members one by one below.
                }

                ClassLoader loader = cur.getClassLoader();
                // A class with a null loader has no class file to read and is skipped.
                if (loader == null) continue;
                String resource = cur.getName().replace('.', '/') + ".class";
                try (InputStream in = loader.getResourceAsStream(resource)) {
                    if (in == null) continue;
                    ArrayList<String> candidateNames = new ArrayList<>();
                    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public FieldVisitor visitField(int access, String name,
                                String descriptor, String signature, Object value) {
                            // Only object-typed fields can hold a calculator.
                            if (descriptor != null && descriptor.startsWith("L")) {
                                candidateNames.add(name);
                            }
                            return null;
                        }
                    }, ClassReader.SKIP_CODE
                            | ClassReader.SKIP_DEBUG
                            | ClassReader.SKIP_FRAMES);
                    // Each name is resolved on its own, so one field with an unloadable type does
                    // not hide a later calculator field.
                    for (String name : candidateNames) {
                        try {
                            Field f = cur.getDeclaredField(name);
                            if (MBCalculator.class.isAssignableFrom(f.getType())) {
                                f.setAccessible(true);
                                return Optional.of(f);
                            }
                        } catch (ReflectiveOperationException | LinkageError ignored) {
                            // Move on to the next candidate.
                        }
                    }
                } catch (IOException | LinkageError ignored) {
                    // Unreadable class file: skip this class.
                }
            }
            return Optional.empty();
        }

        /** Loads an ASM method descriptor type without initializing third-party types. */
        private static Class<?> loadAsmType(Type t, ClassLoader loader)
                throws ClassNotFoundException {
            // Primitive sorts map directly. An array uses its JVM descriptor with slashes turned
            // into dots, the form Class.forName expects, e.g. [Lfoo/Bar; becomes [Lfoo.Bar;. Any
            // other type uses its binary class name. initialize set to false avoids running static
            // initializers.
            return switch (t.getSort()) {
                case Type.BOOLEAN -> boolean.class;
                case Type.CHAR -> char.class;
                case Type.BYTE -> byte.class;
                case Type.SHORT -> short.class;
                case Type.INT -> int.class;
                case Type.FLOAT -> float.class;
                case Type.LONG -> long.class;
                case Type.DOUBLE -> double.class;
                case Type.VOID -> void.class;
                case Type.ARRAY -> Class.forName(
                        t.getDescriptor().replace('/', '.'), false, loader);
                default -> Class.forName(t.getClassName(), false, loader);
            };
        }
    }

    /**
     * One built cluster with its controller, the unmodifiable member list recorded at build time,
     * and the spec used. tick checks these for removal, and teardown destroys and releases them.
     */
    private record Mounted(Object cluster, BlockEntity controller,
                           List<BlockEntity> members, MachineSpec spec) {}

    private HubNeoEcoMultiblock(Abi abi) {
        this.abi = abi;
    }

    /**
     * Does nothing after a successful run or when the mod id neoecoae is not loaded. instance is
     * set before the hub hooks are installed. If the Abi fails to resolve, a warning is logged,
     * instance stays null and nothing is hooked.
     */
    public static void register() {
        if (instance != null || !ModList.get().isLoaded("neoecoae")) return;
        try {
            HubNeoEcoMultiblock adapter = new HubNeoEcoMultiblock(new Abi());
            instance = adapter;
            // Make ECO multiblock parts adoptable as hub members.
            HubStructures.acceptAdditional((level, pos, be) -> adapter.isEcoMultiblockPart(be));
            HubStructures.listen(adapter);
        } catch (ReflectiveOperationException | LinkageError e) {
            LOG.warn("NeoECOAE multiblock ABI unavailable; generic ECO hub adapter disabled.", e);
        }
    }

    /** True iff {@code be} is currently a member of an AE2LpT-owned ECO cluster. */
    public static boolean owns(@Nullable BlockEntity be) {
        // Identity lookup. False before registration and for any part not currently seeded into a
        // cluster built here.
        return be != null && instance != null && instance.ownedMembers.contains(be);
    }

    /** True iff an {@code IAECluster} instance is one of OUR mounted clusters. */
    public static boolean ownsCluster(@Nullable Object cluster) {
        return cluster != null && instance != null && instance.ownedClusters.contains(cluster);
    }

    /** True iff the calculator's {@code MBCalculator.target} is an owned member. */
    public static boolean ownsTarget(@Nullable Object calculator) {
        // Reads the calculator's target field and checks it against the owned members. Any
        // calculator object is accepted, so the lookup does not depend on which calculator class
        // is passed.
        if (calculator == null || instance == null) return false;
        BlockEntity be = instance.abi.targetOf(calculator);
        return be != null && instance.ownedMembers.contains(be);
    }

    /** Whether the raw {@code (BlockEntity)} adder should be used over the NEBlockEntity one. */
    public static boolean shouldPreferRawAdd(@Nullable Method addNeMember,
                                             @Nullable Method addRawMember) {
        return HubMethodOverloads.shouldPreferRawAdd(addNeMember, addRawMember);
    }

    @Override
    public void formed(ServerLevel level, HubStructure hub) {
        // Only marks the hub. Mounting happens in tick, which throttles and retries it.
        dirtyHubs.add(hub);
    }

    @Override
    public void tick(ServerLevel level, HubStructure hub) {
        // Stay out of any multiblock modification in progress.
        if (MBCalculator.isModificationInProgress()) return;

        // null means nothing is mounted for this hub, either not yet or after a teardown.
        List<Mounted> current = mounted.get(hub);
        // Steady state: once a second, verify every mounted cluster and member is still intact.
        if (current != null && !dirtyHubs.contains(hub)) {
            // Staggers hubs by adding the anchor's packed position to the game time; floorMod
            // keeps negative sums in range. Example: anchor long 7 at game time 13 gives 20 mod 20
            // = 0, so this hub checks at times 13, 33, 53 while other hubs check at other times.
            if (Math.floorMod(level.getGameTime() + hub.anchor().asLong(), 20) != 0) return;
            for (Mounted m : current) {
                // Any removed controller or member, or a destroyed cluster, tears down all of the
                // hub's clusters and marks the hub dirty, so a later eligible tick remounts it.
                if (m.controller.isRemoved() || ((IAECluster) m.cluster).isDestroyed()
                        || m.members.stream().anyMatch(BlockEntity::isRemoved)) {
                    teardown(level, hub, false);
                    dirtyHubs.add(hub);
                    break;
                }
            }
            return;
        }
        // Dirty: attempt to (re)mount, throttled to every 5 ticks.
        if (current == null && !dirtyHubs.contains(hub)) return;
        // Mount attempts use the same stagger with a period of 5 ticks.
        if (Math.floorMod(level.getGameTime() + hub.anchor().asLong(), 5) != 0) return;
        // A dirty hub that still has mounts is torn down first, releasing its parts before the
        // rescan. Because unloading is false here, the parts also get their re-form nudge.
        if (current != null) teardown(level, hub, false);
        mountHub(level, hub);
    }

    @Override
    public void removed(ServerLevel level, HubStructure hub, boolean unloading) {
        dirtyHubs.remove(hub); // never resurrect a dissolved hub via dirty-remount
        // Any mounts still present are destroyed and released. With unloading true, the member
        // block entities are neither nudged nor announced.
        teardown(level, hub, unloading);
    }

    /**
     * Scans the hub members and returns without clearing the dirty flag when a chunk is unloaded
     * or the grid pools disagree. It then groups controllers by family and builds one cluster per
     * family that has a unique controller. The mounted entry is written only when at least one
     * build succeeds.
     */
    private void mountHub(ServerLevel level, HubStructure hub) {
        // All parts must share one hub pool. Bail-outs return BEFORE dirtyHubs.remove
        // so the mount is retried on a later tick.
        HubNetwork.Pool hubPool = null;
        ArrayList<BlockEntity> ecoParts = new ArrayList<>();
        Set<BlockEntity> externallyClustered = Collections.newSetFromMap(new IdentityHashMap<>());
        for (BlockPos pos : hub.members()) {
            if (!level.hasChunkAt(pos)) return; // all member chunks must be loaded
            BlockEntity be = level.getBlockEntity(pos);
            if (!isEcoMultiblockPart(be)) continue;
            // A part without a grid node skips the pool checks and can still be mounted.
            IGridNode node = gridNode(be);
            if (node != null) {
                HubNetwork.Pool p = HubNetwork.memberPool(node);
                // No pool, no demand node, or a different grid: not ours to mount.
                if (p == null || p.demand() == null || p.demand().getGrid() != node.getGrid()) return;
                if (hubPool == null) hubPool = p;
                else if (hubPool != p) return; // two pools in one hub: skip entirely
            }
            // The cast holds because isEcoMultiblockPart requires IAEMultiBlock. A destroyed
            // cluster, or one built here, does not block the part.
            IAECluster existingCluster = ((IAEMultiBlock) be).getCluster();
            if (existingCluster != null && !existingCluster.isDestroyed()
                    && !ownedClusters.contains(existingCluster)) {
                // A foreign formed cluster owns this part; leave it alone.
                externallyClustered.add(be);
            }
            // Externally clustered parts stay in the list, so the pool checks above cover them,
            // but they are excluded as controllers and as members below.
            ecoParts.add(be);
        }
        // Committed to this scan: clear the dirty flag so a no-op result is not rescanned.
        dirtyHubs.remove(hub);
        // With no eligible parts the hub is left clean and unmounted until formed() marks it dirty
        // again.
        if (ecoParts.isEmpty()) return;

        // Collect controllers grouped by cluster family.
        Map<Class<?>, List<Candidate>> byFamily = new LinkedHashMap<>();
        // LinkedHashMap keeps the families in first-seen member order, and that order decides
        // which family claims a contested part first.
        for (BlockEntity be : ecoParts) {
            if (externallyClustered.contains(be)) continue;
            MBCalculator<? extends IAEMultiBlock<?>, ?> calc = abi.calculatorOf(be);
            if (calc == null) continue;
            MachineSpec spec = abi.specOf(calc.getClass());
            if (spec == null) continue;
            // Only controllers create family entries, so a family whose controller is not inside
            // the hub is never built.
            if (spec.isController(be)) {
                byFamily.computeIfAbsent(spec.clusterClass, k -> new ArrayList<>())
                        .add(new Candidate(be, calc, spec));
            }
        }

        // A part joins at most one cluster per scan: once a family builds successfully, its
        // members are claimed and later families skip them.
        Set<BlockEntity> claimed = Collections.newSetFromMap(new IdentityHashMap<>());
        ArrayList<Mounted> newMounts = new ArrayList<>();
        for (Map.Entry<Class<?>, List<Candidate>> entry : byFamily.entrySet()) {
            List<Candidate> candidates = entry.getValue();
            // Example: two controllers of one family give a size of 2, so neither is mounted and
            // the family is logged at debug level.
            if (candidates.size() != 1) {
                // Ambiguous controller: skip the family rather than pick one.
                LOG.debug("Skipping ECO machine family {} at {}: found {} controllers (must be unique).",
                        entry.getKey().getSimpleName(), hub.anchor(), candidates.size());
                continue;
            }
            Candidate ctrl = candidates.getFirst();
            // A controller already claimed as a member by an earlier family is not mounted again.
            if (claimed.contains(ctrl.controller)) continue;

            // Members: every unclaimed part the controller's calculator accepts at a supported tier.
            ArrayList<BlockEntity> members = new ArrayList<>();
            // The controller is always the first member, so addMember and updateCluster reach it
            // before the other parts.
            members.add(ctrl.controller);
            for (BlockEntity part : ecoParts) {
                if (part == ctrl.controller || claimed.contains(part)
                        || externallyClustered.contains(part)) continue;
                // Membership is decided by the controller's calculator and the tier check, not by
                // the family the part itself would map to.
                if (ctrl.calc.isValidBlockEntity(part) && abi.supportsTier(ctrl.controller, part)) {
                    members.add(part);
                }
            }

            // A failed build leaves its members unclaimed, so later families may still take them.
            Mounted mount = buildCluster(level, hub, ctrl.controller, ctrl.calc, ctrl.spec, members);
            if (mount != null) {
                claimed.addAll(members);
                newMounts.add(mount);
            }
        }
        // Families whose build failed are left out. A hub with no successful build gets no entry,
        // so the next tick does nothing until formed() marks it dirty again.
        if (!newMounts.isEmpty()) mounted.put(hub, List.copyOf(newMounts));
    }

    /**
     * Create, seed, bind, form, and announce one cluster — or abort: any exception
     * attempts {@code destroy()} and removes the cluster and members from the ledgers.
     */
    private @Nullable Mounted buildCluster(
            ServerLevel level, HubStructure hub, BlockEntity controller,
            MBCalculator<?, ?> ctrlCalc, MachineSpec spec, List<BlockEntity> members) {
        // Interior of the hub cube.
        BlockPos lo = hub.anchor().offset(1, 1, 1);
        // Corners one block in from the hub's faces. Example: size 5 at anchor (0,0,0) gives lo
        // (1,1,1) and hi (3,3,3).
        BlockPos hi = hub.anchor().offset(hub.size() - 2, hub.size() - 2, hub.size() - 2);

        Object cluster;
        try {
            // createCluster is an instance method of the controller calculator's class, and the
            // spec was derived from that same class.
            cluster = spec.createCluster.invoke(ctrlCalc, level, lo, hi);
        } catch (ReflectiveOperationException e) {
            LOG.error("Failed creating ECO cluster {} at {}", spec.clusterClass.getSimpleName(), hub.anchor(), e);
            return null;
        }
        // A null cluster returns before any ledger is touched.
        if (cluster == null) return null;
        // The ledgers are filled before seeding, so owns and ownsCluster already report true for
        // calls made while the cluster is being built.
        ownedClusters.add(cluster);
        ownedMembers.addAll(members);

        // Marks this cluster as under modification for the whole build. tick returns early while
        // the flag is set, and the finally block always clears it.
        MBCalculator.setModificationInProgress((IAECluster) cluster);
        try {
            // Steps run in this order: add all members, point each member at the cluster, bind the
            // fallback setters, mark the cluster formed, call onClusterAttached, then update its
            // status.
            for (BlockEntity m : members) spec.addMember(cluster, m, abi);
            for (BlockEntity m : members) abi.updateCluster(m, cluster);
            spec.bindFallbackSetters(cluster, members);
            abi.updateFormed.invoke(cluster, true);
            if (spec.onClusterAttached != null) spec.onClusterAttached.invoke(ctrlCalc, cluster);
            abi.updateStatus.invoke(cluster, true);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // On failure the members are released first, then destroy is attempted. The cluster
            // leaves ownedClusters even when destroy throws, and that failure is attached to the
            // one that is logged.
            ownedMembers.removeAll(members);
            try { abi.destroy.invoke(cluster); }
            catch (ReflectiveOperationException | RuntimeException suppressed) {
                // Preserve the original formation failure, but do not leave a half-built
                // cluster permanently owned when its cleanup also fails.
                e.addSuppressed(suppressed);
            } finally { ownedClusters.remove(cluster); }
            LOG.error("Failed mounting ECO cluster {} at {}", spec.clusterClass.getSimpleName(), hub.anchor(), e);
            return null;
        } finally {
            MBCalculator.setModificationInProgress(null);
        }
        // Let AE2 re-evaluate the members' services.
        announceServices(members);
        // The member list is copied, so later changes to the caller's list do not reach the mount.
        return new Mounted(cluster, controller, List.copyOf(members), spec);
    }

    private void teardown(ServerLevel level, HubStructure hub, boolean unloading) {
        // The hub's mounts are removed up front, so a second call for the same hub does nothing.
        List<Mounted> list = mounted.remove(hub);
        if (list == null) return;
        for (Mounted m : list) {
            // Members are released before destroy runs, so owns() already returns false for them
            // during destruction.
            ownedMembers.removeAll(m.members);
            try {
                // A cluster already destroyed elsewhere is not destroyed again. A failed destroy
                // is logged, and the cluster is still released.
                if (!((IAECluster) m.cluster).isDestroyed()) abi.destroy.invoke(m.cluster);
            } catch (ReflectiveOperationException | RuntimeException e) {
                LOG.error("Failed destroying ECO cluster {} at {}", m.spec.clusterClass.getSimpleName(), hub.anchor(), e);
            } finally {
                ownedClusters.remove(m.cluster);
            }
            if (!unloading) {
                for (BlockEntity be : m.members) {
                    // Only parts that are still loaded and still the block entity at their
                    // position are nudged. Replaced or removed parts are skipped.
                    if (!be.isRemoved() && level.hasChunkAt(be.getBlockPos())
                            && level.getBlockEntity(be.getBlockPos()) == be) {
                        abi.tryUpdateMultiBlock(be); // let the part re-form on its own
                    }
                }
                // Announces to every member. announceServices itself skips removed ones.
                announceServices(m.members);
            }
            // unloading: member block entities are not touched.
        }
    }

    /**
     * Asks AE2 to refresh the storage/crafting services of the given members, posts a
     * crafting CPU change on their grid, and nudges their advertised patterns.
     */
    private void announceServices(List<BlockEntity> members) {
        // Removed members are skipped. Every other member gets a pattern refresh whether or not it
        // has a grid node.
        for (BlockEntity be : members) {
            if (be.isRemoved()) continue;
            // Parts with a main node attached to a node get targeted storage and crafting
            // refreshes plus the CPU change event. Other parts get only the event, posted through
            // gridNode when that node has a grid.
            IManagedGridNode main = be instanceof IGridConnectedBlockEntity g ? g.getMainNode() : null;
            if (main != null && main.getNode() != null) {
                if (be instanceof IStorageProvider) {
                    IStorageProvider.requestUpdate(main);
                }
                if (be instanceof ICraftingProvider) {
                    ICraftingProvider.requestUpdate(main);
                }
                main.getGrid().postEvent(new GridCraftingCpuChange(main.getNode()));
            } else {
                IGridNode n = gridNode(be);
                if (n != null && n.getGrid() != null) {
                    n.getGrid().postEvent(new GridCraftingCpuChange(n));
                }
            }
            abi.tryRefreshPatterns(be);
        }
    }

    /**
     * IActionHost takes precedence over the main node. Returns null for a part that is neither.
     */
    private static @Nullable IGridNode gridNode(BlockEntity be) {
        if (be instanceof IActionHost host) return host.getActionableNode();
        if (be instanceof IGridConnectedBlockEntity grid) return grid.getMainNode().getNode();
        return null;
    }

    /** Structural eligibility of a block entity as an ECO multiblock part. */
    private boolean isEcoMultiblockPart(@Nullable BlockEntity be) {
        // A part qualifies when it is loaded and not removed, implements IAEMultiBlock, is not a
        // compact host of its own class, and is either an NE block entity or has the
        // NECluster-typed updateCluster hook.
        if (be == null || be.isRemoved() || !(be instanceof IAEMultiBlock)) return false;
        // A part that is its own compact host manages its cluster itself.
        if (abi.isSelfCompactHost(be.getClass())) return false;
        return abi.neBlockEntity.isInstance(be) || abi.hasEcoClusterHook(be.getClass());
    }

    /** A qualifying controller for one cluster family within a hub. */
    private record Candidate(BlockEntity controller, MBCalculator<?, ?> calc, MachineSpec spec) {}
}
