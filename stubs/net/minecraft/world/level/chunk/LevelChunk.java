// Stand-in for Minecraft's LevelChunk with NeoForge's data attachments: a full chunk of a level.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.attachment.AttachmentType;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Map<AttachmentType<?>, Object> data = new HashMap<>();
    private boolean unsaved;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) data.computeIfAbsent(type, t -> type.createDefault());
    }

    /**
     * In NeoForge, setting a chunk's data also marks the chunk unsaved. This stub leaves that to
     * markUnsaved.
     */
    public <T> T setData(AttachmentType<T> type, T value) {
        @SuppressWarnings("unchecked") T old = (T) data.put(type, value);
        return old;
    }

    public boolean hasData(AttachmentType<?> type) {
        return data.containsKey(type);
    }

    public void markUnsaved() {
        unsaved = true;
    }

    public boolean isUnsaved() {
        return unsaved;
    }

    /** The block entity at a position of this chunk. */
    public BlockEntity getBlockEntity(BlockPos pos) {
        return pos.getX() >> 4 == getPos().x() && pos.getZ() >> 4 == getPos().z() ? level.getBlockEntity(pos) : null;
    }
}
