/*
 * Holds the bodies of HubCraftingTest's four crafting checks, and each one runs against its own
 * freshly started host world. buildHub places a formed 5-cube hub holding two pattern providers, a
 * slow and a fast molecular assembler and a ripper, then loads one crafting and one processing
 * pattern into the first provider. Each job then calls HubCrafting's static methods and checks the
 * state of the providers, the assemblers and the inventories afterwards. The three $-named static
 * methods reach PatternProviderLogic's private host field and private methods through Weave.
 * HubCraftingTest calls stop after every job so the host does not outlive it.
 */
package com.example.ae2lightoptimizer.hub.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.config.Actionable;
import appeng.api.config.LockCraftingMode;
import appeng.api.config.Settings;
import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.EncodedCraftingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;
import appeng.helpers.patternprovider.PatternProviderLogic;

import com.example.ae2lightoptimizer.block.CraftingRipperBlockEntity;
import com.example.ae2lightoptimizer.block.ModBlocks;
import com.example.ae2lightoptimizer.block.RipperPatternInventory;
import com.example.ae2lightoptimizer.hub.HubCubes;
import com.example.ae2lightoptimizer.hub.Weave;
import com.example.host.ExampleHost;
import appeng.helpers.patternprovider.PatternProviderLogicHost;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/** The jobs HubCraftingTest runs; kept apart so that JUnit's look at the test class loads no woven host class. */
public class HubCraftingJobs {
    // What HubProviderHostAccessor and PatternProviderLogicInvoker add, woven by HubCraftingTest.
    public static PatternProviderLogicHost ae2lpt$host(PatternProviderLogic self) throws IllegalAccessException {
        // Reads the logic's private "host" field through Weave.field and casts the value, so the
        // caller gets back whatever host object AE2 stored there.
        return (PatternProviderLogicHost) Weave.field(PatternProviderLogic.class, "host").get(self);
    }

    public static void ae2lightoptimizer$onPushPatternSuccess(PatternProviderLogic self, IPatternDetails pattern) {
        // Forwards to the private onPushPatternSuccess with the pattern as its single
        // IPatternDetails argument.
        Weave.call(self, PatternProviderLogic.class, "onPushPatternSuccess", IPatternDetails.class, pattern);
    }

    public static void ae2lightoptimizer$onStackReturnedToNetwork(PatternProviderLogic self, GenericStack stack) {
        // Forwards to the private onStackReturnedToNetwork with the stack as its single
        // GenericStack argument.
        Weave.call(self, PatternProviderLogic.class, "onStackReturnedToNetwork", GenericStack.class, stack);
    }

    /**
     * A new host starts with every instance, so each test gets its own world, and stop has to end
     * it.
     */
    private final ExampleHost host = ExampleHost.start();
    private final ServerLevel level = host.level();
    private final BlockPos anchor = new BlockPos(0, 64, 0);
    /**
     * Every member sits on an interior cell of the 5-cube, where each coordinate is 1..3 relative
     * to the anchor; the cells at 0 and 4 form the shell.
     */
    private final BlockPos providerPos = anchor.offset(1, 1, 1), slowPos = anchor.offset(3, 1, 1), fastPos = anchor.offset(3, 3, 3);
    private final BlockPos secondPos = anchor.offset(1, 3, 3), ripperPos = anchor.offset(2, 2, 2);

    void stop() {
        host.stop();
    }

    /**
     * The pattern has no inputs, and its output is a new Item instance built on every call, so two
     * calls give patterns with different results.
     */
    private static ItemStack crafting() {
        ItemStack pattern = AEItems.CRAFTING_PATTERN.stack();
        pattern.set(AEComponents.ENCODED_CRAFTING_PATTERN, new EncodedCraftingPattern(List.of(), new ItemStack(new Item(new Item.Properties()))));
        return pattern;
    }

    /**
     * The pattern has no inputs and one output, a count of 1 of a new Item instance.
     */
    private static ItemStack processing() {
        ItemStack pattern = AEItems.PROCESSING_PATTERN.stack();
        pattern.set(AEComponents.ENCODED_PROCESSING_PATTERN, new EncodedProcessingPattern(List.of(),
                List.of(new GenericStack(AEItemKey.of(new Item(new Item.Properties())), 1))));
        return pattern;
    }

    /** Two providers (the first holding a crafting and a processing pattern), a slow and a fast assembler and a ripper in a formed hub. */
    private PatternProviderLogic buildHub() {
        BlockState provider = AEBlocks.PATTERN_PROVIDER.block().defaultBlockState();
        BlockState assembler = AEBlocks.MOLECULAR_ASSEMBLER.block().defaultBlockState();
        // Only the five member cells get real blocks; every other cell of the 5-cube, shell
        // included, becomes a hub placeholder.
        HubCubes.build(level, anchor, 5, rel -> {
            BlockPos at = anchor.offset(rel.getX(), rel.getY(), rel.getZ());
            if (at.equals(providerPos) || at.equals(secondPos)) return provider;
            if (at.equals(slowPos) || at.equals(fastPos)) return assembler;
            if (at.equals(ripperPos)) return ModBlocks.CRAFTING_RIPPER.get().defaultBlockState();
            return ModBlocks.HUB_PLACEHOLDER.get().defaultBlockState();
        });
        // The checks that follow expect a formed hub with live block entities after these ticks.
        host.tick(25);
        // The fast assembler gets speed cards in upgrade slots 0 and 1 and the slow one gets none,
        // which is the only difference between them.
        assembler(fastPos).getUpgrades().setItemDirect(0, AEItems.SPEED_CARD.stack());
        assembler(fastPos).getUpgrades().setItemDirect(1, AEItems.SPEED_CARD.stack());
        PatternProviderLogic logic = logic(providerPos);
        // Slot order sets the order of getAvailablePatterns, so the other jobs treat index 0 as
        // the crafting pattern and index 1 as the processing one.
        logic.getPatternInv().setItemDirect(0, crafting());
        logic.getPatternInv().setItemDirect(1, processing());
        return logic;
    }

    /**
     * Throws ClassCastException unless a pattern provider block entity stands at pos.
     */
    private PatternProviderLogic logic(BlockPos pos) {
        return ((PatternProviderBlockEntity) level.getBlockEntity(pos)).getLogic();
    }

    private MolecularAssemblerBlockEntity assembler(BlockPos pos) {
        return (MolecularAssemblerBlockEntity) level.getBlockEntity(pos);
    }

    /** Inside the hub the provider lists its crafting pattern only, pushes to the faster assembler, locks, and unlocks when the result comes back. */
    void hubProviderPushesToTheFastestAssemblerAndGetsTheResultBack() {
        PatternProviderLogic logic = buildHub();
        // The provider itself lists both patterns; catalog narrows the list to the crafting
        // pattern alone.
        assertEquals(2, logic.getAvailablePatterns().size());
        List<IPatternDetails> listed = HubCrafting.catalog(logic, logic.getAvailablePatterns());
        assertEquals(1, listed.size());
        IPatternDetails pattern = listed.get(0);
        assertTrue(HubCrafting.crafting(pattern));

        // With LOCK_UNTIL_RESULT set, a successful push leaves the provider locked until its
        // result comes back.
        logic.getConfigManager().putSetting(Settings.LOCK_CRAFTING_MODE, LockCraftingMode.LOCK_UNTIL_RESULT);
        // TRUE means the hub took the push. The single empty KeyCounter stands for the pattern's
        // inputs, and the pattern has none.
        assertEquals(Boolean.TRUE, HubCrafting.dispatch(logic, pattern, new KeyCounter[] {new KeyCounter()}));
        // This is the speed reported for the assembler holding the two speed cards from buildHub.
        assertEquals(17, HubCrafting.speed(assembler(fastPos)));
        // Slot 10 is where the test looks for the pushed pattern: it is empty in the slow
        // assembler and holds the pattern item in the fast one.
        assertTrue(assembler(slowPos).getInternalInventory().getStackInSlot(10).isEmpty());
        assertSame(pattern.getDefinition().getItem(), assembler(fastPos).getInternalInventory().getStackInSlot(10).getItem());
        assertEquals(LockCraftingMode.LOCK_UNTIL_RESULT, logic.getCraftingLockedReason());

        // The assembler's output, handed back as HubAssemblerReturnMixin does with the sender it recorded.
        ItemStack result = pattern.getPrimaryOutput().what() instanceof AEItemKey key ? key.toStack() : ItemStack.EMPTY;
        // The sender is passed as a packed BlockPos long. An empty remainder means the provider
        // took the whole stack.
        assertTrue(HubCrafting.returnTo(assembler(fastPos), providerPos.asLong(), result).isEmpty());
        KeyCounter returned = new KeyCounter();
        logic.getReturnInv().getAvailableStacks(returned);
        assertEquals(1, returned.get(pattern.getPrimaryOutput().what()));
        // Once its result is back, the provider leaves the lock.
        assertEquals(LockCraftingMode.NONE, logic.getCraftingLockedReason());
        // Outside the hub, nothing comes back through it.
        assertEquals(result, HubCrafting.returnTo(assembler(fastPos), anchor.offset(9, 1, 1).asLong(), result));
    }

    /** The port on an outer face takes valid crafting patterns into the providers' slots, in member order. */
    void patternPortFillsTheProvidersWithCraftingPatternsOnly() {
        buildHub();
        // (2, 2, 0) is on the z = 0 face of the shell, so NORTH (toward negative z) points out of
        // the hub and SOUTH points into it.
        BlockPos shell = anchor.offset(2, 2, 0);
        var port = level.getCapability(Capabilities.Item.BLOCK, shell, Direction.NORTH);
        // 18 slots means 9 for each of the two providers; the port covers the providers only.
        assertEquals(18, port.size());
        // The inward side of the same block exposes an empty handler.
        assertEquals(0, level.getCapability(Capabilities.Item.BLOCK, shell, Direction.SOUTH).size());
        ItemStack first = crafting(), second = crafting();
        try (var tx = Transaction.openRoot()) {
            // The processing pattern is refused with nothing inserted. The crafting pattern then
            // goes into the same slot 2.
            assertEquals(0, port.insert(2, ItemResource.of(processing()), 1, tx));
            assertEquals(1, port.insert(2, ItemResource.of(first), 1, tx));
            // Port slot 9 is the first slot of the second provider.
            assertEquals(1, port.insert(9, ItemResource.of(second), 1, tx));
            // Without this commit the inserts would be rolled back when the try block closes.
            tx.commit();
        }
        // Members in order: the provider at (1, 1, 1) has slots 0-8, the one at (1, 3, 3) slots 9-17.
        assertTrue(ItemStack.matches(first, logic(providerPos).getPatternInv().getStackInSlot(2)));
        assertTrue(ItemStack.matches(second, logic(secondPos).getPatternInv().getStackInSlot(0)));
        var direct = HubCrafting.patternPort(level.getBlockEntity(shell), Direction.NORTH);
        // Writing directly is stricter than insert: where insert reports 0, a processing pattern
        // here throws.
        assertThrows(IllegalArgumentException.class, () -> direct.setItemDirect(3, processing()));

        // A ripper's inventory takes one item per empty slot, and an aborted insert is undone.
        var ripperSlots = new RipperSlotResource(new RipperPatternInventory(stack -> true, () -> {
        }));
        // The filter accepts every stack and the change callback does nothing, so only the slot
        // rules decide what fits.
        try (var tx = Transaction.openRoot()) {
            // Asking for 5 still inserts 1, because a slot holds a single item.
            assertEquals(1, ripperSlots.insert(0, ItemResource.of(first), 5, tx));
            // The slot is already taken, so even a different pattern is refused.
            assertEquals(0, ripperSlots.insert(0, ItemResource.of(second), 1, tx));
            // Inside the open transaction the inserted item is visible.
            assertEquals(1, ripperSlots.getAmountAsLong(0));
        }
        // The transaction closed without a commit, so the insert is undone and the slot is empty
        // again.
        assertEquals(0, ripperSlots.getAmountAsLong(0));
    }

    /** A ripper in the hub may use an idle provider's crafting pattern; the donor's lock is settled after the craft. */
    void ripperBorrowsAnIdleProvidersCraftingPattern() {
        PatternProviderLogic donor = buildHub();
        CraftingRipperBlockEntity ripper = (CraftingRipperBlockEntity) level.getBlockEntity(ripperPos);
        // Powers the ripper's grid before it asks to borrow.
        ripper.getMainNode().getGrid().getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
        IPatternDetails shared = donor.getAvailablePatterns().get(0), kept = donor.getAvailablePatterns().get(1);
        // Only the donor's crafting pattern can be shared; its processing pattern at index 1 stays
        // with the donor.
        assertTrue(HubCrafting.sharedRipperPattern(ripper, shared));
        assertFalse(HubCrafting.sharedRipperPattern(ripper, kept));

        donor.getConfigManager().putSetting(Settings.LOCK_CRAFTING_MODE, LockCraftingMode.LOCK_UNTIL_RESULT);
        // Runs while the donor is in LOCK_UNTIL_RESULT, and the assertion after it shows the donor
        // is not left locked.
        HubCrafting.borrowedRipperCommit(ripper, shared);
        assertEquals(LockCraftingMode.NONE, donor.getCraftingLockedReason());
        // While the donor waits for a result of its own, it lends nothing.
        assertEquals(Boolean.TRUE, HubCrafting.dispatch(donor, shared, new KeyCounter[0]));
        // The dispatch just above locked the donor on a push of its own, so the same pattern is no
        // longer lent out.
        assertFalse(HubCrafting.sharedRipperPattern(ripper, shared));
    }

    /**
     * Covers the three answers dispatch gives: FALSE when it refuses, TRUE when it takes the push,
     * and null when the provider is outside any hub.
     */
    void pushesOutsideTheRulesAreLeftOrRefused() {
        PatternProviderLogic logic = buildHub();
        // Index 0 is the crafting pattern and index 1 the processing one, following the slot order
        // from buildHub.
        IPatternDetails craft = logic.getAvailablePatterns().get(0), process = logic.getAvailablePatterns().get(1);
        // In the hub: a processing pattern is refused.
        assertEquals(Boolean.FALSE, HubCrafting.dispatch(logic, process, new KeyCounter[0]));
        // Both assemblers busy: nothing takes it.
        assertEquals(Boolean.TRUE, HubCrafting.dispatch(logic, craft, new KeyCounter[0]));
        // The first push took one assembler and this one takes the other; nothing is returned
        // between pushes, so both assemblers stay busy.
        assertEquals(Boolean.TRUE, HubCrafting.dispatch(logic, craft, new KeyCounter[0]));
        // With both assemblers busy, the third push is refused instead of waiting.
        assertEquals(Boolean.FALSE, HubCrafting.dispatch(logic, craft, new KeyCounter[0]));

        // Once the hub breaks, the provider is AE2's again and lists everything.
        level.destroyBlock(anchor.offset(2, 2, 0), false);
        // Null tells the caller the hub does not handle this push at all.
        assertNull(HubCrafting.dispatch(logic, craft, new KeyCounter[0]));
        // Outside the hub, catalog passes both patterns through again.
        assertEquals(2, HubCrafting.catalog(logic, logic.getAvailablePatterns()).size());
    }

}
