// Stand-in for AE2's PatternProviderBlockEntity: a networked block that holds a PatternProviderLogic.
package appeng.blockentity.crafting;

import java.util.List;

import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class PatternProviderBlockEntity extends AENetworkedBlockEntity implements PatternProviderLogicHost {
    protected final PatternProviderLogic logic = createLogic();

    public PatternProviderBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    protected PatternProviderLogic createLogic() {
        return new PatternProviderLogic(getMainNode(), this);
    }

    @Override
    public PatternProviderLogic getLogic() {
        return logic;
    }

    @Override
    public BlockEntity getBlockEntity() {
        return this;
    }

    @Override
    public void onReady() {
        super.onReady();
        getLogic().updatePatterns();
    }

    @Override
    public PatternContainerGroup getTerminalGroup() {
        // The group is always built from the provider block itself; AE2 prefers a custom name, and
        // then the group of a crafting machine next to the provider.
        var block = getBlockState().getBlock();
        var id = BuiltInRegistries.BLOCK.getKey(block);
        var name = id == null ? Component.literal("") : Component.translatable("block." + id.getNamespace() + "." + id.getPath());
        return new PatternContainerGroup(AEItemKey.of(block), name, List.of());
    }

    @Override
    public void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        getLogic().writeToNBT(output);
    }

    @Override
    public void loadTag(ValueInput input) {
        super.loadTag(input);
        getLogic().readFromNBT(input);
    }

    @Override
    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
        super.addAdditionalDrops(level, pos, drops);
        getLogic().addDrops(drops);
    }

    @Override
    public void clearContent() {
        super.clearContent();
        getLogic().clearContent();
    }
}
