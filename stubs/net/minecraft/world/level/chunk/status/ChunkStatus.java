// Stand-in for Minecraft's ChunkStatus.
package net.minecraft.world.level.chunk.status;

public enum ChunkStatus { FULL }
