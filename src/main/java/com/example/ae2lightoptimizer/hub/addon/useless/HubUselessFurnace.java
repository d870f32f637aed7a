/*
 * Reflective bridge between the hub and the Useless alloy furnace. register looks up the furnace
 * core class, its link and linked-parts methods and the constructor of validate's result type,
 * then adds the mod's block entities as hub members and subscribes to hub events. Hub formation
 * relinks every core member, and syncLeaseLinks, called after a core links, records the linked hub
 * parts as leases to that core. overrideValidate reads those leases to hand each core only the
 * parts that are free or already its own, and hub or core removal clears them.
 */
package com.example.ae2lightoptimizer.hub.addon.useless;

import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The hub's adapter for the Useless mod's Omniversal Alloy Furnace. It stays off unless that mod is loaded and its
 * furnace classes are present; while off, the furnace's own structure rules and links apply unchanged. While on, the
 * mod's blocks count as hub members, a core inside a hub takes the hub's other furnace parts as its structure, and
 * each part the core links is lent to that core alone until the core relinks, is removed or the hub dissolves.
 */
public final class HubUselessFurnace implements HubStructures.Listener {
    private static final Logger LOG = LoggerFactory.getLogger("AE2LpT/HubFurnace");
    private static final String PREFIX = "com.sorrowmist.useless.";
    private static final String CORE = PREFIX + "content.blockentities.multiblock.MultiblockAlloyFurnaceCoreBlockEntity";
    private static final String STRUCTURE = PREFIX + "content.blocks.multiblock.OmniversalAlloyFurnaceStructure";
    /**
     * Null until register succeeds; every static hook returns early while it is null, which is how
     * the adapter stays off.
     */
    private static HubUselessFurnace instance;

    private final Class<?> core;
    /** Builds validate's result from the positions of the parts the core may link. */
    private final Constructor<?> result;
    private final Method link;
    private final Method linked;
    /** Each lent part, by the core it is lent to. */
    private final Map<BlockEntity, BlockEntity> leases = new IdentityHashMap<>();

    private HubUselessFurnace() throws ReflectiveOperationException {
        ClassLoader loader = HubUselessFurnace.class.getClassLoader();
        // Loaded without initialising, so no furnace static code runs just to probe the classes.
        core = Class.forName(CORE, false, loader);
        Method validate = Class.forName(STRUCTURE, false, loader)
                .getMethod("validate", LevelReader.class, BlockPos.class, Direction.class);
        result = validate.getReturnType().getConstructor(List.class);
        link = core.getMethod("linkFunctionalParts");
        linked = core.getMethod("getLinkedParts");
    }

    public static void register() {
        // A second call, or a call without the mod loaded, does nothing.
        if (instance != null || !ModList.get().isLoaded("useless")) return;
        try {
            HubUselessFurnace adapter = new HubUselessFurnace();
            instance = adapter;
            // The furnace's blocks are no grid hosts; without this a hub around them would not form.
            HubStructures.acceptAdditional((level, pos, be) -> be != null && be.getClass().getName().startsWith(PREFIX));
            HubStructures.listen(adapter);
        } catch (ReflectiveOperationException | LinkageError e) {
            LOG.warn("Useless alloy furnace ABI unavailable; hub furnace adapter disabled.", e);
        }
    }

    /** A formed hub relinks its furnace cores, so they take the hub's parts. */
    @Override
    public void formed(ServerLevel level, HubStructure structure) {
        relink(level, structure);
    }

    /** The hub's parts go back to nobody; unless unloading, its cores relink by their own rules. */
    @Override
    public void removed(ServerLevel level, HubStructure structure, boolean unloading) {
        // Only leases on parts of this structure in this level end; leases elsewhere stay, and
        // relinking is skipped while unloading.
        leases.keySet().removeIf(part -> part.getLevel() == level && structure.contains(part.getBlockPos()));
        if (!unloading) relink(level, structure);
    }

    private void relink(ServerLevel level, HubStructure structure) {
        for (BlockPos pos : structure.members()) {
            BlockEntity be = level.getBlockEntity(pos);
            // Cores outside the structure are untouched; non-core members are skipped.
            if (core.isInstance(be)) call(link, be);
        }
    }

    /** After the core linked its functional parts: the parts it linked inside its hub are lent to it, no others. */
    public static void syncLeaseLinks(BlockEntity core) {
        HubUselessFurnace s = instance;
        if (s == null || !(core.getLevel() instanceof ServerLevel level)) return;
        // Old leases of this core are dropped first, so a part it no longer links is free again.
        s.leases.values().removeIf(lessee -> lessee == core);
        HubStructure hub = HubStructures.find(level, core.getBlockPos());
        // A core in no hub keeps no leases.
        if (hub == null) return;
        for (Object part : (List<?>) call(s.linked, core)) {
            if (part instanceof BlockEntity be && hub.contains(be.getBlockPos())) s.leases.put(be, core);
        }
    }

    /** After the core cancelled its tasks for removal: the parts lent to it are free again. */
    public static void onCoreRemoval(BlockEntity core) {
        HubUselessFurnace s = instance;
        if (s != null) s.leases.values().removeIf(lessee -> lessee == core);
    }

    /**
     * Null lets the furnace validate its own structure, as for a core no hub owns. For a hub member core the hub
     * answers: the structure is the hub's other furnace parts not lent to another core.
     */
    public static Object overrideValidate(LevelReader level, BlockPos corePos, Direction facing) {
        HubUselessFurnace s = instance;
        if (s == null || !(level instanceof ServerLevel l)) return null;
        HubStructure hub = HubStructures.find(l, corePos);
        // A core that find locates but that is not a member still validates by its own rules.
        if (hub == null || !hub.members().contains(corePos)) return null;
        BlockEntity owner = l.getBlockEntity(corePos);
        List<BlockPos> parts = new ArrayList<>();
        for (BlockPos pos : hub.members()) {
            BlockEntity be = l.getBlockEntity(pos);
            // Skips empty positions, other cores and block entities not from the mod.
            if (be == null || s.core.isInstance(be) || !be.getClass().getName().startsWith(PREFIX)) continue;
            BlockEntity lessee = s.leases.get(be);
            // E.g. part A lent to core X and part B unlent: X gets A and B, any other core only B.
            if (lessee == null || lessee == owner) parts.add(pos);
        }
        try {
            return s.result.newInstance(parts);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Incompatible Useless alloy furnace runtime", e);
        }
    }

    private static Object call(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (InvocationTargetException e) {
            // Runtime exceptions from the invoked method are rethrown as they are; checked ones
            // are wrapped with the method's name.
            if (e.getCause() instanceof RuntimeException r) throw r;
            throw new IllegalStateException(method.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(method.getName(), e);
        }
    }
}
