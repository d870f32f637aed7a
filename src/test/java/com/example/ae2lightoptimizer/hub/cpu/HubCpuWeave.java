package com.example.ae2lightoptimizer.hub.cpu;

import appeng.blockentity.crafting.CraftingBlockEntity;
import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;
import appeng.blockentity.qnb.QuantumBridgeBlockEntity;
import appeng.me.cluster.implementations.CraftingCPUCalculator;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.me.cluster.implementations.QuantumCluster;

import com.example.ae2lightoptimizer.hub.quantum.HubNativeQuantumAttachment;
import com.example.ae2lightoptimizer.mixin.HubCpuClusterInvoker;
import com.example.ae2lightoptimizer.hub.Weave;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/**
 * What HubCpuClusterInvoker, HubCpuMemberMixin and HubNativeQuantumClusterMixin add to their hosts,
 * run through Weave (HubCpu and HubNativeQuantum build the clusters themselves and cast them).
 */
public final class HubCpuWeave {
    private static final Set<Object> held = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<Object> lone = Collections.newSetFromMap(new WeakHashMap<>());

    private HubCpuWeave() {
    }

    /** Call before any of the three host classes is loaded. */
    public static void apply() {
        Weave.into("appeng.me.cluster.implementations.CraftingCPUCluster", CraftingCPUCalculator.class, HubCpuWeave.class, HubCpuClusterInvoker.class);
        Weave.into("appeng.me.cluster.implementations.QuantumCluster", CraftingCPUCalculator.class, HubCpuWeave.class, HubNativeQuantumAttachment.class);
        Weave.into("appeng.blockentity.crafting.CraftingBlockEntity", MolecularAssemblerBlockEntity.class, HubCpuWeave.class, HubCpuMemberAccess.class);
    }

    private static Object call(Object self, Class<?> owner, String name, Class<?> type, Object arg) {
        try {
            Method m = type == null ? owner.getDeclaredMethod(name) : owner.getDeclaredMethod(name, type);
            m.setAccessible(true);
            return type == null ? m.invoke(self) : m.invoke(self, arg);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // HubCpuClusterInvoker
    public static void ae2lpt$addHubMember(CraftingCPUCluster self, CraftingBlockEntity member) {
        call(self, CraftingCPUCluster.class, "addBlockEntity", CraftingBlockEntity.class, member);
    }

    public static void ae2lpt$finishHubCpu(CraftingCPUCluster self) {
        call(self, CraftingCPUCluster.class, "done", null, null);
    }

    // HubCpuMemberMixin's duck methods
    public static void ae2lpt$checkpointHubCpu(CraftingBlockEntity self, CraftingCPUCluster cluster, ServerLevel level) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        cluster.writeToNBT(output);
        self.setPreviousState(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), output.buildResult()));
        held.add(self);
        self.saveChanges();
    }

    public static void ae2lpt$detachHubCpu(CraftingBlockEntity self, CraftingCPUCluster expected) {
        try {
            Field f = CraftingBlockEntity.class.getDeclaredField("cluster");
            f.setAccessible(true);
            if (f.get(self) == expected) f.set(self, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void ae2lpt$clearHubCheckpoint(CraftingBlockEntity self) {
        held.remove(self);
    }

    public static boolean ae2lpt$holdsHubCheckpoint(CraftingBlockEntity self) {
        return held.contains(self);
    }

    // HubNativeQuantumClusterMixin's duck methods
    public static boolean ae2lpt$isLoneHubQuantumCluster(QuantumCluster self) {
        return lone.contains(self);
    }

    public static void ae2lpt$bindLoneQuantumCenter(QuantumCluster self, QuantumBridgeBlockEntity center) {
        lone.add(self);
        call(self, QuantumCluster.class, "setCenter", QuantumBridgeBlockEntity.class, center);
    }
}
