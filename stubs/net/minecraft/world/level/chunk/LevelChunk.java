// Stand-in for Minecraft's LevelChunk.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public record LevelChunk(Map<BlockPos, BlockEntity> getBlockEntities) {
    /**
     * Minecraft's LevelChunk constructor needs a level and a chunk position.
     */
    public LevelChunk() { this(new HashMap<>()); }
}
