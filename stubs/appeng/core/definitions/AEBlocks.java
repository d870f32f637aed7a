// Stand-in for AE2's AEBlocks: the AE2 blocks this mod places or names.
package appeng.core.definitions;

import appeng.block.crafting.MolecularAssemblerBlock;
import appeng.block.crafting.PatternProviderBlock;
import appeng.block.networking.CableBusBlock;
import appeng.block.networking.WirelessAccessPointBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class AEBlocks {
    public static final BlockDefinition<CableBusBlock> CABLE_BUS = new BlockDefinition<>(new CableBusBlock(BlockBehaviour.Properties.of()));
    public static final BlockDefinition<PatternProviderBlock> PATTERN_PROVIDER = new BlockDefinition<>(new PatternProviderBlock(BlockBehaviour.Properties.of()));
    public static final BlockDefinition<MolecularAssemblerBlock> MOLECULAR_ASSEMBLER =
            new BlockDefinition<>(new MolecularAssemblerBlock(BlockBehaviour.Properties.of()));
    public static final BlockDefinition<WirelessAccessPointBlock> WIRELESS_ACCESS_POINT =
            new BlockDefinition<>(new WirelessAccessPointBlock(BlockBehaviour.Properties.of()));

    public static final BlockDefinition<appeng.block.networking.ControllerBlock> CONTROLLER =
            new BlockDefinition<>(new appeng.block.networking.ControllerBlock(BlockBehaviour.Properties.of()));

    /**
     * A plain Block with no ring behaviour, where AE2 uses its own quantum ring block class.
     */
    public static final BlockDefinition<net.minecraft.world.level.block.Block> QUANTUM_RING =
            new BlockDefinition<>(new net.minecraft.world.level.block.Block(BlockBehaviour.Properties.of()));
    public static final BlockDefinition<net.minecraft.world.level.block.Block> QUANTUM_LINK =
            new BlockDefinition<>(new appeng.block.qnb.QuantumLinkChamberBlock(BlockBehaviour.Properties.of()));
    public static final BlockDefinition<appeng.block.crafting.CraftingUnitBlock> CRAFTING_STORAGE_1K =
            new BlockDefinition<>(new appeng.block.crafting.CraftingUnitBlock(BlockBehaviour.Properties.of(),
                    appeng.block.crafting.CraftingUnitType.STORAGE_1K));
    public static final BlockDefinition<appeng.block.crafting.CraftingUnitBlock> CRAFTING_ACCELERATOR =
            new BlockDefinition<>(new appeng.block.crafting.CraftingUnitBlock(BlockBehaviour.Properties.of(),
                    appeng.block.crafting.CraftingUnitType.ACCELERATOR));

    private AEBlocks() {
    }
}
