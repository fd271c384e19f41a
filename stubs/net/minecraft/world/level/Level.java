// Stand-in for Minecraft's Level and ChunkSource: one side's view of the chunks both sides share.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public class Level {
    private final ChunkSource chunks;
    private final boolean clientSide;

    public Level(ChunkSource chunks, boolean clientSide) {
        this.chunks = chunks;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }

    public ChunkSource getChunkSource() { return chunks; }

    public boolean hasChunkAt(BlockPos pos) { return chunks.getChunk(pos.getX() >> 4, pos.getZ() >> 4, null, false) != null; }

    /**
     * Reads a state only from a block entity; any other position gets a new empty state, where
     * Minecraft reads the chunk's blocks.
     */
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunks.getChunk(pos.getX() >> 4, pos.getZ() >> 4, null, false);
        BlockEntity entity = chunk == null ? null : chunk.getBlockEntities().get(pos);
        return entity == null ? new BlockState() : entity.getBlockState();
    }

    /** A chunk that is not loaded is null. */
    public interface ChunkSource {
        LevelChunk getChunk(int x, int z, ChunkStatus status, boolean load);
    }
}
