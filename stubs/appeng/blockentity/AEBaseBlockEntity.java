// Stand-in for AE2's AEBaseBlockEntity: saving through loadTag/saveAdditional, and extra drops when removed.
package appeng.blockentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appeng.api.orientation.RelativeSide;
import appeng.block.AEBaseEntityBlock;
import appeng.util.SettingsFrom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class AEBaseBlockEntity extends BlockEntity {
    private static final Map<BlockEntityType<?>, Item> REPRESENTATIVE_ITEMS = new HashMap<>();

    public AEBaseBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public static void registerBlockEntityItem(BlockEntityType<?> type, Item item) {
        REPRESENTATIVE_ITEMS.put(type, item);
    }

    public Item getItemFromBlockEntity() {
        return REPRESENTATIVE_ITEMS.get(getType());
    }

    public appeng.api.orientation.BlockOrientation getOrientation() {
        return appeng.api.orientation.BlockOrientation.get(getBlockState());
    }

    public void saveChanges() {
        setChanged();
    }

    public Direction getFront() {
        return getOrientation().getSide(RelativeSide.FRONT);
    }

    /**
     * On the server, lets the block derive its state from this block entity and sets it if it changed, then sends the
     * update stream to the joined client's block entity at this position (no network: read at once).
     */
    public void markForUpdate() {
        if (level == null || level.isClientSide() || !(getBlockState().getBlock() instanceof AEBaseEntityBlock<?> block)) return;
        BlockState updated = block.getBlockEntityBlockState(getBlockState(), this);
        if (!updated.equals(getBlockState())) level.setBlockAndUpdate(getBlockPos(), updated);
        var client = net.minecraft.client.Minecraft.getInstance().level;
        if (client != null && client.getBlockEntity(getBlockPos()) instanceof AEBaseBlockEntity mirror && mirror.getClass() == getClass()) {
            var data = new net.minecraft.network.RegistryFriendlyByteBuf();
            writeToStream(data);
            mirror.readFromStream(data);
        }
    }

    protected void writeToStream(net.minecraft.network.RegistryFriendlyByteBuf data) {
    }

    /** Returns whether the client must re-render the block. */
    protected boolean readFromStream(net.minecraft.network.RegistryFriendlyByteBuf data) {
        return false;
    }

    /** Readies the block entity on the server's next tick (AE2 waits for the chunk to tick), unless it was removed. */
    protected void scheduleInit() {
        if (level == null || level.isClientSide() || level.getServer() == null) return;
        level.getServer().execute(() -> {
            if (!isRemoved()) onReady();
        });
    }

    public void onReady() {
    }

    /**
     * Empty in this stub; AE2's base version writes shared settings, such as the configuration of
     * a configurable block entity, into the builder.
     */
    public void exportSettings(SettingsFrom mode, DataComponentMap.Builder builder, Player player) {
    }

    /**
     * Empty in this stub; AE2's base version reads those exported settings back into the block
     * entity.
     */
    public void importSettings(SettingsFrom mode, DataComponentMap input, Player player) {
    }

    @Override
    protected final void loadAdditional(ValueInput input) {
        loadTag(input);
    }

    public void loadTag(ValueInput input) {
    }

    @Override
    public void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
    }

    public void addAdditionalDrops(Level level, BlockPos pos, List<ItemStack> drops) {
    }

    public void clearContent() {
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        List<ItemStack> drops = new ArrayList<>();
        addAdditionalDrops(level, pos, drops);
        for (ItemStack stack : drops) {
            Block.popResource(level, pos, stack);
        }
    }
}
