/*
 * Groups ExtendedAE assembler matrix parts found inside a formed hub structure into one matrix
 * cluster, reaching the foreign classes only through reflected handles resolved once at
 * registration. HubStructures drives the single listener: formed builds a cluster and records it
 * by level and anchor, removed destroys it and releases its parts, and tick rebuilds a cluster
 * found destroyed. HubCrafting reaches the cluster through matrixSpeed and pushMatrix, which
 * report zero speed or refuse work unless every worker still sits in the same cluster, pool and
 * grid.
 */
package com.example.ae2lightoptimizer.hub.addon;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.stacks.KeyCounter;
import appeng.me.helpers.IGridConnectedBlockEntity;

import com.example.ae2lightoptimizer.hub.HubStructure;
import com.example.ae2lightoptimizer.hub.HubStructures;
import com.example.ae2lightoptimizer.hub.crafting.HubCrafting;
import com.example.ae2lightoptimizer.hub.network.HubNetwork;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mounts ExtendedAE assembler matrix parts found inside a hub structure into a
 * matrix cluster, accessed through reflection.
 */
public final class HubAddons implements HubStructures.Listener {
	private static final Logger LOG = LoggerFactory.getLogger("AE2LpT/HubMatrix");
	/**
	 * Stays null when ExtendedAE is not loaded or the reflective lookup fails, so owns answers
	 * false and matrixSpeed answers 0.
	 */
	private static HubAddons instance;

	/**
	 * Keyed by level identity, then by structure anchor; an inner map is dropped as soon as it
	 * becomes empty.
	 */
	private final Map<ServerLevel, Map<BlockPos, Mounted>> worlds = new IdentityHashMap<>();
	/**
	 * Identity set of every part currently held by a hub cluster, so owns compares by reference
	 * rather than equals.
	 */
	private final Set<BlockEntity> owned = Collections
			.newSetFromMap(new IdentityHashMap<>());
	private final Abi api;

	/**
	 * Members are all mounted parts and workers the subset that does crafting work; formed stores
	 * immutable copies of both.
	 */
	private record Mounted(Object cluster, List<BlockEntity> members, List<BlockEntity> workers) {
	}

	private HubAddons(Abi api) {
		this.api = api;
	}

	public static void register() {
		// Returns early on a repeat call or when ExtendedAE is absent.
		if (instance != null || !ModList.get().isLoaded("extendedae"))
			return;
		try {
			// Abi resolves every class and member up front, so an incompatible ExtendedAE fails
			// here before any listener is registered.
			HubAddons candidate = new HubAddons(new Abi());
			instance = candidate;
			HubStructures.listen(candidate);
			HubCrafting.matrixAdapter(HubAddons::matrixSpeed, HubAddons::pushMatrix);
		} catch (ReflectiveOperationException | LinkageError ex) {
			LOG.error("ExtendedAE matrix ABI unavailable: hub adapter disabled, "
					+ "ordinary matrices unchanged.", ex);
		}
	}

	public static boolean owns(BlockEntity tile) {
		// Only server-side tiles can be owned; a client tile at the same position returns false.
		return tile.getLevel() instanceof ServerLevel && instance != null && instance.owned.contains(tile);
	}

	private Mounted at(ServerLevel level, HubStructure structure) {
		Map<BlockPos, Mounted> m = worlds.get(level);
		return m == null ? null : m.get(structure.anchor());
	}

	@Override
	public void formed(ServerLevel level, HubStructure structure) {
		List<BlockEntity> tiles = new ArrayList<>();
		List<BlockEntity> workers = new ArrayList<>();
		for (BlockPos pos : structure.members()) {
			BlockEntity tile = level.getBlockEntity(pos);
			// Skips blocks that are not matrix parts, parts already bound to some cluster, and
			// parts without a grid node, since later steps cast to IGridConnectedBlockEntity.
			if (!api.base.isInstance(tile) || call(api.current, tile) != null
					|| !(tile instanceof IGridConnectedBlockEntity))
				continue;
			tiles.add(tile);
			if (isWorkerTile(tile))
				workers.add(tile);
		}
		if (workers.isEmpty() || tiles.stream().noneMatch(api.pattern::isInstance))
			return; // at least one worker and one pattern part are required

		Object cluster;
		try {
			// The cluster spans the cube from the anchor to its far corner; for example, size 3
			// gives edge 2, so the corners are the anchor and anchor offset by (2,2,2).
			int edge = structure.size() - 1;
			cluster = api.create.newInstance(structure.anchor(), structure.anchor().offset(edge, edge, edge));
		} catch (ReflectiveOperationException e) {
			throw abiFailure(e);
		}
		Mounted mounted = new Mounted(cluster, List.copyOf(tiles), List.copyOf(workers));
		// Ownership is claimed before any attach step; the rollback below releases it again if a
		// later step throws.
		owned.addAll(tiles);
		try {
			for (BlockEntity tile : tiles) {
				// Each part is bound to the cluster and added to it; done runs once, after every
				// part is in.
				call(api.attach, tile, cluster);
				call(api.add, cluster, tile);
			}
			call(api.finish, cluster);
			// The anchor entry exists before providers are asked to update, and the rollback
			// removes it if a later step fails.
			worlds.computeIfAbsent(level, unused -> new HashMap<>()).put(structure.anchor(), mounted);
			for (BlockEntity tile : tiles) {
				IManagedGridNode main = ((IGridConnectedBlockEntity) tile).getMainNode();
				// Parts whose grid node is not yet created are skipped.
				if (main.getNode() == null)
					continue;
				if (tile instanceof ICraftingProvider)
					ICraftingProvider.requestUpdate(main);
				// Wake workers so they pick up the new cluster.
				if (isWorkerTile(tile) && main.getGrid() != null)
					main.getGrid().getTickManager().wakeDevice(main.getNode());
			}
		} catch (RuntimeException | Error e) {
			// Rollback destroys the partial cluster first; the finally still clears ownership and
			// the anchor entry; a failure of destroy itself is added to the original, which is rethrown.
			try {
				call(api.destroy, cluster);
			} catch (RuntimeException | Error suppressed) {
				e.addSuppressed(suppressed);
			} finally {
				owned.removeAll(tiles);
				Map<BlockPos, Mounted> map = worlds.get(level);
				if (map != null) {
					map.remove(structure.anchor());
					if (map.isEmpty())
						worlds.remove(level);
				}
			}
			throw e;
		}
	}

	private boolean isWorkerTile(BlockEntity tile) {
		// Because && binds tighter than ||, every crafter part counts, while a function part
		// counts only if it is neither a pattern nor a speed part and is grid tickable.
		return api.crafter.isInstance(tile) || api.function.isInstance(tile)
				&& !api.pattern.isInstance(tile) && !api.speedTile.isInstance(tile)
				&& tile instanceof IGridTickable;
	}

	@Override
	public void tick(ServerLevel level, HubStructure structure) {
		// Runs once every 20 server ticks; floorMod keeps the remainder non-negative.
		if (Math.floorMod(level.getServer().getTickCount(), 20) != 0)
			return;
		Mounted mounted = at(level, structure);
		// Removing with unloading false lets the remaining providers re-announce their patterns
		// before formed builds a fresh cluster.
		if (mounted != null && (Boolean) call(api.destroyed, mounted.cluster)) {
			// Replace a destroyed cluster as one structure.
			removed(level, structure, false);
			formed(level, structure);
		}
	}

	/** Whether a mounted matrix part may accept the given pattern. */
	public static boolean acceptsNativePattern(BlockEntity tile, IPatternDetails details) {
		// Parts not held by a hub keep their normal pattern handling.
		if (!owns(tile))
			return true;
		ServerLevel level = (ServerLevel) tile.getLevel();
		HubStructure structure = HubStructures.find(level, tile.getBlockPos());
		// An owned part accepts only crafting patterns, and only while its structure's matrix
		// reports a nonzero speed.
		return structure != null && HubCrafting.crafting(details)
				&& matrixSpeed(level, structure) > 0;
	}

	@Override
	public void removed(ServerLevel level, HubStructure structure, boolean unloading) {
		Map<BlockPos, Mounted> byAnchor = worlds.get(level);
		if (byAnchor == null)
			return;
		// The entry is taken out before destroy runs, and the finally releases ownership, so a
		// throwing destroy leaves no stale state behind.
		Mounted mounted = byAnchor.remove(structure.anchor());
		if (byAnchor.isEmpty())
			worlds.remove(level);
		if (mounted == null)
			return;
		try {
			call(api.destroy, mounted.cluster);
		} finally {
			owned.removeAll(mounted.members);
		}
		// While a structure unloads, the re-announce is skipped.
		if (!unloading) {
			// Let the remaining providers re-announce their patterns.
			for (BlockEntity tile : mounted.members)
				if (tile instanceof ICraftingProvider && !tile.isRemoved()
						&& ((IGridConnectedBlockEntity) tile).getMainNode().getNode() != null)
					ICraftingProvider.requestUpdate(((IGridConnectedBlockEntity) tile).getMainNode());
		}
	}

	public static boolean pushMatrix(ServerLevel level, HubStructure structure,
			IPatternDetails details, KeyCounter[] inputs) {
		// A nonzero speed implies instance and a mounted entry both exist, which the dereferences
		// below rely on.
		if (!HubCrafting.crafting(details) || matrixSpeed(level, structure) == 0)
			return false;
		HubAddons adapter = instance;
		return (Boolean) call(adapter.api.push, adapter.at(level, structure).cluster, details, inputs);
	}

	/**
	 * Maps the cluster's speed core count to a crafting speed; 0 when the
	 * mounted matrix is missing, busy or not fully connected.
	 */
	public static int matrixSpeed(ServerLevel level, HubStructure structure) {
		HubAddons adapter = instance;
		if (adapter == null)
			return 0;
		Mounted mounted = adapter.at(level, structure);
		if (mounted == null || mounted.workers.isEmpty()
				|| (Boolean) call(adapter.api.destroyed, mounted.cluster)
				|| (Boolean) call(adapter.api.busy, mounted.cluster))
			return 0;
		// The cluster's node must be a grid node and active.
		Object core = call(adapter.api.node, mounted.cluster);
		if (!(core instanceof IGridNode node) || !node.isActive())
			return 0;
		HubNetwork.Pool pool = HubNetwork.memberPool(node);
		// The node's pool needs an active demand node on the same grid as the cluster.
		if (pool == null || pool.demand() == null || !pool.demand().isActive()
				|| pool.demand().getGrid() != node.getGrid())
			return 0;
		for (BlockEntity worker : mounted.workers) {
			IManagedGridNode main = ((IGridConnectedBlockEntity) worker).getMainNode();
			// Every worker must still sit in this cluster, pool and grid.
			if (HubNetwork.memberPool(main.getNode()) != pool || worker.isRemoved() || !main.isActive()
					|| main.getGrid() != node.getGrid()
					|| call(adapter.api.current, worker) != mounted.cluster)
				return 0;
		}
		// Maps the speed core count to a speed; for example 2 cores gives 34, and any count
		// outside 0 to 5 gives 0, which also blocks pushMatrix.
		return switch ((Integer) call(adapter.api.speed, mounted.cluster)) {
			case 0 -> 20;
			case 1 -> 26;
			case 2 -> 34;
			case 3 -> 40;
			case 4 -> 50;
			case 5 -> 100;
			default -> 0;
		};
	}

	/**
	 * Reflected handles to ExtendedAE's matrix types; a missing class or member makes the
	 * constructor throw, and register treats that as an unavailable ABI.
	 */
	private static final class Abi {
		final Class<?> base;
		final Class<?> crafter;
		final Class<?> pattern;
		final Class<?> function;
		final Class<?> speedTile;
		final Constructor<?> create;
		final Method current;
		final Method attach;
		final Method add;
		final Method finish;
		final Method destroy;
		final Method destroyed;
		final Method push;
		final Method busy;
		final Method speed;
		final Method node;

		Abi() throws ReflectiveOperationException {
			ClassLoader loader = HubAddons.class.getClassLoader();
			String prefix = "com.glodblock.github.extendedae.common.";
			// Passing false loads each class without running its static initializer.
			base = Class.forName(prefix + "tileentities.matrix.TileAssemblerMatrixBase", false, loader);
			crafter = Class.forName(prefix + "tileentities.matrix.TileAssemblerMatrixCrafter", false, loader);
			pattern = Class.forName(prefix + "tileentities.matrix.TileAssemblerMatrixPattern", false, loader);
			function = Class.forName(prefix + "tileentities.matrix.TileAssemblerMatrixFunction", false, loader);
			speedTile = Class.forName(prefix + "tileentities.matrix.TileAssemblerMatrixSpeed", false, loader);
			Class<?> cluster = Class.forName(prefix + "me.matrix.ClusterAssemblerMatrix", false, loader);
			create = cluster.getConstructor(BlockPos.class, BlockPos.class);
			current = base.getMethod("getCluster");
			attach = base.getMethod("updateStatus", cluster);
			add = cluster.getMethod("addTileEntity", base);
			finish = cluster.getMethod("done");
			destroy = cluster.getMethod("destroy");
			destroyed = cluster.getMethod("isDestroyed");
			push = cluster.getMethod("pushCraftingJob", IPatternDetails.class, KeyCounter[].class);
			busy = cluster.getMethod("isBusy");
			speed = cluster.getMethod("getSpeedCore");
			node = cluster.getMethod("getNode");
		}
	}

	/**
	 * Returns whatever the target returns; a reflective failure is converted by abiFailure.
	 */
	private static Object call(Method method, Object target, Object... args) {
		try {
			return method.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw abiFailure(e);
		}
	}

	private static RuntimeException abiFailure(ReflectiveOperationException e) {
		// Runtime exceptions from the target are rethrown unwrapped and Errors are thrown
		// directly; any other reflective failure becomes an IllegalStateException carrying the
		// original as its cause.
		if (e instanceof InvocationTargetException ite && ite.getCause() instanceof RuntimeException re)
			return re;
		if (e instanceof InvocationTargetException ite && ite.getCause() instanceof Error error)
			throw error;
		return new IllegalStateException("Incompatible ExtendedAE matrix runtime", e);
	}
}
