// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Unlike Minecraft's ServerPlayer, this one does not extend Player.
 */
public record ServerPlayer(Level level, BlockPos blockPosition) {}
