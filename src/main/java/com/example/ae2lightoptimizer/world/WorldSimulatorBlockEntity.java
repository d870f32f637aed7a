/*
 * Runs a machine that turns items in nine input slots and fluid in an input tank into a product in
 * a tenth slot and fluid in an output tank, using plans taken from WorldRecipeCatalog entries. On
 * each server tick it checks the redstone mode, pushes items and fluid to enabled neighbors every
 * fifth game tick when active output is on, and re-plans when inventory, tanks, upgrades or the
 * catalog change. It then counts work toward a cycle whose length comes from speed cards. Each
 * capacity card doubles the slot and tank limits. Item counts above the normal stack size go into
 * "bulkCounts" next to the clamped base save.
 */
package com.example.ae2lightoptimizer.world;

import appeng.api.inventories.InternalInventory;
import appeng.api.orientation.RelativeSide;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.GenericStack;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.UpgradeInventories;
import appeng.blockentity.AEBaseInvBlockEntity;
import appeng.core.definitions.AEItems;
import appeng.util.inv.AppEngInternalInventory;
import appeng.util.inv.FilteredInternalInventory;
import appeng.util.inv.filter.IAEItemFilter;

import com.example.ae2lightoptimizer.block.ModBlockEntities;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.transfer.DelegatingResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandlerUtil;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidUtil;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class WorldSimulatorBlockEntity extends AEBaseInvBlockEntity {
    /**
     * INPUT_SLOTS is also the index of the single output slot (slot 9). TANK_CAPACITY is the base
     * millibucket size of each tank before the capacity multiplier.
     */
    public static final int INPUT_SLOTS = 9, TANK_CAPACITY = 8000, CYCLE_TICKS = 20;
    /**
     * One bit per Direction: six directions give 63, so every face starts enabled for export.
     */
    private static final int ALL_FACES = (1 << Direction.values().length) - 1;
    private final BulkInventory items = new BulkInventory();
    /**
     * Automation may insert only into slots 0 to 8 and extract only from slot 9, so neighbors
     * cannot pull inputs or stuff the output.
     */
    private final InternalInventory automationItems = new FilteredInternalInventory(items, new IAEItemFilter() {
        @Override
        public boolean allowInsert(InternalInventory inv, int slot, ItemStack stack) {
            return slot < INPUT_SLOTS;
        }

        @Override
        public boolean allowExtract(InternalInventory inv, int slot, int amount) {
            return slot == INPUT_SLOTS;
        }
    });
    private final FluidPort tanks = new FluidPort();
    public static final int UPGRADE_SLOTS = 4;
    /**
     * Indexed by the number of installed speed cards: none gives 20 ticks, four give 1 tick.
     */
    private static final int[] CYCLE_LENGTH = { CYCLE_TICKS, 10, 5, 3, 1 };
    private final IUpgradeInventory upgrades = UpgradeInventories.forMachine(ModBlocks.WORLD_SIMULATOR.get(),
            UPGRADE_SLOTS, this::upgradesChanged);
    private final ResourceHandler<ItemResource> itemTransfer = automationItems.toResourceHandler();
    private int redstoneMode;
    private boolean activeOutput;
    private boolean transferring;
    private int work;
    private int exportFaces = ALL_FACES;
    /**
     * Starts true so the first server tick builds a plan.
     */
    private boolean dirty = true;
    /**
     * Compared by identity with the catalog's current list, so a new list object means recipes
     * were reloaded.
     */
    private List<WorldRecipeCatalog.Entry> catalog;
    private WorldRecipeCatalog.Plan plan;

    public WorldSimulatorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WORLD_SIMULATOR.get(), pos, state);
    }

    public InternalInventory getInternalInventory() {
        return items;
    }

    public ResourceHandler<ItemResource> getExposedItemHandler(Direction side) {
        // A null side gets no handler; every call wraps the filtered handler in a new SidePort.
        return side == null ? null : new SidePort<>(itemTransfer);
    }

    @Override
    public void onChangeInventory(AppEngInternalInventory inventory, int slot) {
        changed();
    }

    private void changed() {
        dirty = true;
        setChanged();
    }

    public int progress() {
        // Capped because removing speed cards is not needed for work to pass a shorter cycle;
        // adding one shortens the cycle before the next tick resets work.
        return Math.min(work, cycleTicks());
    }

    public int cycleTicks() {
        return CYCLE_LENGTH[upgrades.getInstalledUpgrades(AEItems.SPEED_CARD)];
    }

    public int capacityMultiplier() {
        // For example, two capacity cards give 4, so tanks hold 32000 mB and slots hold 256 of a
        // 64-stack item.
        return 1 << upgrades.getInstalledUpgrades(AEItems.CAPACITY_CARD);
    }

    public int tankCapacity() {
        return TANK_CAPACITY * capacityMultiplier();
    }

    public ItemStack insertInput(int slot, ItemStack stack, boolean simulate) {
        return items.insertItem(slot, stack, simulate);
    }

    private void upgradesChanged() {
        changed();
    }

    public int redstoneMode() {
        return redstoneMode;
    }

    public boolean activeOutput() {
        return activeOutput;
    }

    public void cycleRedstone() {
        // Cycles 0, 1, 2, then back to 0; mode 0 ignores redstone.
        redstoneMode = (redstoneMode + 1) % 3;
        setChanged();
    }

    public void toggleActiveOutput() {
        activeOutput = !activeOutput;
        setChanged();
    }

    public void toggleOutputFace(Direction relativeUnrotated) {
        // Bits are keyed by the unrotated side, so toggling the same side twice restores the
        // setting.
        exportFaces ^= 1 << relativeUnrotated.ordinal();
        setChanged();
    }

    public int exportFaces() {
        return exportFaces;
    }

    public boolean autoExport() {
        return activeOutput();
    }

    public IUpgradeInventory upgrades() {
        return upgrades;
    }

    public void toggleAutoExport() {
        toggleActiveOutput();
    }

    public void toggleExport(Direction side) {
        toggleOutputFace(side);
    }

    public GenericStack tankContents(int tank) {
        var stack = getFluid(tank);
        // Returns null for an empty tank, otherwise the fluid key with its amount in millibuckets.
        return stack.isEmpty() ? null : new GenericStack(AEFluidKey.of(stack), stack.getAmount());
    }

    public static void tick(Level level, BlockPos pos, BlockState state, WorldSimulatorBlockEntity machine) {
        // Client-side ticks do nothing; all work and state changes happen on the server.
        if (level instanceof ServerLevel server)
            machine.tick(server);
    }

    private void tick(ServerLevel level) {
        // Mode 1 runs only with a signal, mode 2 only without one
        if (redstoneMode != 0 && redstoneMode == 1 != level.hasNeighborSignal(worldPosition)) {
            // Clears ACTIVE only when it is set, so a paused machine does not send a block update
            // every tick.
            if (getBlockState().getValue(WorldSimulatorBlock.ACTIVE)) {
                level.setBlock(worldPosition, getBlockState().setValue(WorldSimulatorBlock.ACTIVE, false), 3);
            }
            return;
        }
        if (activeOutput && level.getGameTime() % 5 == 0) {
            // The try/finally keeps an exception during transfer from leaving the side ports
            // closed.
            transferring = true;
            try {
                transferNeighbors(level);
            } finally {
                transferring = false;
            }
        }
        var entries = WorldRecipeCatalog.entries(level.getServer());
        // A recipe reload or any change to inventory, tanks or upgrades triggers a new plan.
        if (catalog != entries || dirty) {
            var previous = plan == null ? null : plan.recipe();
            boolean reloaded = catalog != entries;
            catalog = entries;
            plan = findPlan(entries);
            dirty = false;
            // Progress survives re-planning only when the same recipe object is still chosen and
            // no reload happened.
            if (reloaded || plan == null || plan.recipe() != previous)
                work = 0;
        }
        // Pre-increment: with a 20-tick cycle, the batch finishes on the 20th tick that has a
        // plan. dirty is set afterwards because consumed inputs change what can be planned.
        if (plan != null && ++work >= cycleTicks()) {
            finish(plan);
            dirty = true;
            work = 0;
        }
        // ACTIVE mirrors whether a plan exists.
        if (getBlockState().getValue(WorldSimulatorBlock.ACTIVE) != (plan != null)) {
            level.setBlock(worldPosition, getBlockState().setValue(WorldSimulatorBlock.ACTIVE, plan != null), 3);
        }
    }

    /**
     * The first entry in catalog order that returns a plan wins. When all input slots are empty,
     * it returns null without asking the catalog.
     */
    private WorldRecipeCatalog.Plan findPlan(List<WorldRecipeCatalog.Entry> entries) {
        var inputs = new ItemStack[INPUT_SLOTS];
        boolean any = false;
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            inputs[slot] = items.getStackInSlot(slot);
            any |= !inputs[slot].isEmpty();
        }
        if (!any)
            return null;
        var output = items.getStackInSlot(INPUT_SLOTS);
        var fluidIn = getFluid(0);
        var fluidOut = getFluid(1);
        for (var entry : entries) {
            var candidate = entry.plan(inputs, output, fluidIn, fluidOut, capacityMultiplier());
            if (candidate != null)
                return candidate;
        }
        return null;
    }

    /**
     * Applies a plan: it multiplies the result by the batch count, consumes the recorded amounts
     * per input slot, and moves one bucket per batch from tank 0 to tank 1. If prepareResult
     * throws, nothing is consumed, but tick still resets work.
     */
    private void finish(WorldRecipeCatalog.Plan batch) {
        var recipe = batch.recipe();
        int count = batch.items().batches();
        var product = recipe.result().copy();
        if (!product.isEmpty()) {
            var prepare = recipe.prepareResult();
            if (prepare != null)
                try {
                    prepare.accept(product);
                } catch (RuntimeException ex) {
                    LogUtils.getLogger().error("Cannot produce world simulator result for {}", recipe.id(), ex);
                    return;
                }
            // Adds the existing output to the new count: a result of 2 with 3 batches and 5
            // already in slot 9 gives 11.
            product.setCount(product.getCount() * count + items.getStackInSlot(INPUT_SLOTS).getCount());
        }
        for (int slot = 0; slot < INPUT_SLOTS; slot++) {
            int consumed = batch.items().consumed()[slot];
            if (consumed > 0) {
                var stack = items.getStackInSlot(slot);
                // setItemDirect skips the insert checks, so counts above the normal stack size are
                // kept.
                items.setItemDirect(slot, stack.copyWithCount(stack.getCount() - consumed));
            }
        }
        if (!product.isEmpty())
            items.setItemDirect(INPUT_SLOTS, product);
        if (!batch.fluid().isEmpty()) {
            // One bucket per batch: 3 batches take 3000 mB from tank 0 and add 3000 mB of the
            // plan's fluid to tank 1.
            int amount = FluidType.BUCKET_VOLUME * count;
            var input = getFluid(0);
            setFluid(0, input.copyWithAmount(input.getAmount() - amount));
            setFluid(1, batch.fluid().copyWithAmount(getFluid(1).getAmount() + amount));
        }
        setChanged();
    }

    /**
     * Per call it moves at most 64 items and 1000 mB in total, shared across faces. The starting
     * face rotates each call so no face always goes first; game time 35 gives 35 / 5 % 6 = 1, so
     * it starts at faces[1].
     */
    private void transferNeighbors(ServerLevel level) {
        int itemsOut = 64, fluidOut = 1000;
        var faces = RelativeSide.values();
        int start = (int) (level.getGameTime() / 5 % faces.length);
        for (int i = 0; i < faces.length; i++) {
            var relative = faces[(start + i) % faces.length];
            // Enabled faces are stored by unrotated side while the world direction comes from the
            // orientation, so settings turn with the block.
            int bit = 1 << relative.getUnrotatedSide().ordinal();
            if ((exportFaces & bit) == 0)
                continue;
            var side = getOrientation().getSide(relative);
            var target = worldPosition.relative(side);
            // Faces whose neighbor is in an unloaded chunk are skipped, so export never loads
            // chunks.
            if (!level.hasChunkAt(target))
                continue;
            if (itemsOut > 0) {
                // The neighbor is queried on its face that points back at this machine.
                var neighbor = level.getCapability(Capabilities.Item.BLOCK, target, side.getOpposite());
                if (neighbor != null)
                    itemsOut -= move(itemTransfer, neighbor, itemsOut);
            }
            if (fluidOut > 0) {
                var neighbor = level.getCapability(Capabilities.Fluid.BLOCK, target, side.getOpposite());
                if (neighbor != null)
                    fluidOut -= move(tanks, neighbor, fluidOut);
            }
        }
    }

    /**
     * Uses a root transaction that commits only when something moved; otherwise it closes without
     * committing. A nonpositive limit or moving a handler into itself returns 0.
     */
    private static <T extends Resource> int move(ResourceHandler<T> from, ResourceHandler<T> to, int max) {
        if (max <= 0 || from == to)
            return 0;
        try (var tx = Transaction.openRoot()) {
            int moved = ResourceHandlerUtil.move(from, to, resource -> true, max, tx);
            if (moved > 0)
                tx.commit();
            return moved;
        }
    }

    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        for (var stack : items) {
            // Oversized stacks are split into stacks of normal size: 200 cobblestone drop as 64,
            // 64, 64 and 8.
            for (int remaining = stack.getCount(); remaining > 0; remaining -= stack.getMaxStackSize())
                drops.add(stack.copyWithCount(Math.min(stack.getMaxStackSize(), remaining)));
        }
        upgrades.forEach(drops::add);
        for (int tank = 0; tank < 2; tank++) {
            var contents = tankContents(tank);
            if (contents != null)
                contents.what().addDrops(contents.amount(), drops, level, pos);
        }
    }

    @Override
    public void clearContent() {
        // Also empties upgrades and both tanks, which the base class does not hold.
        super.clearContent();
        upgrades.clear();
        setFluid(0, FluidStack.EMPTY);
        setFluid(1, FluidStack.EMPTY);
    }

    public ResourceHandler<FluidResource> fluidPort() {
        return tanks;
    }

    public ResourceHandler<FluidResource> fluidPort(Direction side) {
        return side == null ? null : new SidePort<>(tanks);
    }

    // Blocks access from outside while the machine is pushing to its neighbors
    private final class SidePort<T extends Resource> extends DelegatingResourceHandler<T> {
        SidePort(ResourceHandler<T> delegate) {
            super(delegate);
        }

        @Override
        public int insert(int index, T resource, int amount, TransactionContext tx) {
            return transferring ? 0 : super.insert(index, resource, amount, tx);
        }

        @Override
        public int insert(T resource, int amount, TransactionContext tx) {
            return transferring ? 0 : super.insert(resource, amount, tx);
        }

        @Override
        public int extract(int index, T resource, int amount, TransactionContext tx) {
            return transferring ? 0 : super.extract(index, resource, amount, tx);
        }

        @Override
        public int extract(T resource, int amount, TransactionContext tx) {
            return transferring ? 0 : super.extract(resource, amount, tx);
        }
    }

    public boolean clearTank(int tank) {
        // Returns false for an out-of-range index or an already empty tank.
        if (tank < 0 || tank >= tanks.size() || getFluid(tank).isEmpty())
            return false;
        setFluid(tank, FluidStack.EMPTY);
        return true;
    }

    private FluidStack getFluid(int tank) {
        return FluidUtil.getStack(tanks, tank);
    }

    private void setFluid(int tank, FluidStack stack) {
        // changed() forces a re-plan and marks the block entity for saving.
        tanks.set(tank, FluidResource.of(stack), stack.getAmount());
        changed();
    }

    @Override
    public void loadTag(ValueInput data) {
        super.loadTag(data);
        tanks.deserialize(data.childOrEmpty("tanks"));
        // Active output is read from "activeOutput" first. Otherwise it comes from "activeMode",
        // where 2 or 3 turns it on, or else from the boolean "autoExport".
        int mode = data.getIntOr("activeMode", data.getBooleanOr("autoExport", false) ? 2 : 0);
        activeOutput = data.getBooleanOr("activeOutput", mode == 2 || mode == 3);
        redstoneMode = data.getIntOr("redstoneMode", 0);
        // Out-of-range modes fall back to 0, which ignores redstone.
        if (redstoneMode < 0 || redstoneMode > 2)
            redstoneMode = 0;
        upgrades.readFromNBT(data, "upgrades");
        // Masked to the six face bits, so stray high bits cannot enable faces.
        exportFaces = data.getIntOr("exportFaces", ALL_FACES) & ALL_FACES;
        var counts = data.read("bulkCounts", Codec.INT.listOf()).orElse(List.of());
        for (int slot = 0; slot < Math.min(items.size(), counts.size()); slot++) {
            var stack = items.getStackInSlot(slot);
            int count = counts.get(slot);
            // A saved count is restored only for a non-empty slot, only if it is not below the
            // clamped base count, and only up to 16 times the stack size (four capacity cards: 1
            // << 4). A 64-stack item therefore allows up to 1024.
            if (!stack.isEmpty() && count >= stack.getCount()
                    && count <= stack.getMaxStackSize() * 16)
                items.setItemDirect(slot, stack.copyWithCount(count));
        }
        // Marks the plan dirty and the entity changed, so the loaded upgrades and contents are
        // planned again.
        upgradesChanged();
        dirty = true;
    }

    @Override
    public void saveAdditional(ValueOutput data) {
        // Oversized stacks are clamped for the base save; the real counts go into "bulkCounts"
        items.saving = true;
        try {
            super.saveAdditional(data);
        } finally {
            items.saving = false;
        }
        // Runs after saving is reset, so getStackInSlot returns the real, unclamped counts here.
        data.store("bulkCounts", Codec.INT.listOf(),
                IntStream.range(0, items.size()).mapToObj(slot -> items.getStackInSlot(slot).getCount()).toList());
        data.putChild("tanks", tanks);
        data.putBoolean("activeOutput", activeOutput);
        data.putInt("redstoneMode", redstoneMode);
        upgrades.writeToNBT(data, "upgrades");
        data.putInt("exportFaces", exportFaces);
    }

    /**
     * Slot 9 doubles as the output. Inserts are bounded by the item's own stack size times the
     * multiplier, so a 16-stack item holds 32 with one capacity card.
     */
    private final class BulkInventory extends AppEngInternalInventory {
        private boolean saving;

        BulkInventory() {
            super(WorldSimulatorBlockEntity.this, INPUT_SLOTS + 1);
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64 * capacityMultiplier();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            var stack = super.getStackInSlot(slot);
            // Clamps only while saving; normal reads see the full count.
            return saving && stack.getCount() > stack.getMaxStackSize() ? stack.copyWithCount(stack.getMaxStackSize())
                    : stack;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack incoming, boolean simulate) {
            if (incoming.isEmpty() || !isItemValid(slot, incoming))
                return incoming;
            var current = getStackInSlot(slot);
            if (!current.isEmpty() && !ItemStack.isSameItemSameComponents(current, incoming))
                return incoming;
            // For example, with multiplier 2, a 64-stack item and 100 already present, space is
            // 28; inserting 40 stores 28 and returns 12.
            int space = incoming.getMaxStackSize() * capacityMultiplier() - current.getCount();
            int amount = Math.min(incoming.getCount(), space);
            if (amount <= 0)
                return incoming;
            if (!simulate)
                setItemDirect(slot, incoming.copyWithCount(current.getCount() + amount));
            return incoming.copyWithCount(incoming.getCount() - amount);
        }
    }

    /**
     * Tank 0 accepts inserts only and tank 1 allows extraction only. The capacity passed to super
     * is replaced by the upgrade-dependent tankCapacity.
     */
    private final class FluidPort extends FluidStacksResourceHandler {
        FluidPort() {
            super(2, TANK_CAPACITY);
        }

        @Override
        protected int getCapacity(int index, FluidResource resource) {
            return tankCapacity();
        }

        @Override
        protected void onContentsChanged(int index, FluidStack previous) {
            // Any tank change, including automation inserts, marks the plan dirty.
            changed();
        }

        @Override
        public boolean isValid(int index, FluidResource resource) {
            return index == 0 && super.isValid(index, resource);
        }

        @Override
        public int extract(int index, FluidResource resource, int amount,
                TransactionContext transaction) {
            return index == 1 ? super.extract(index, resource, amount, transaction) : 0;
        }
    }
}
