// Stand-in for Minecraft's BlockPos.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

public record BlockPos(int getX, int getY, int getZ) {
    /**
     * Three ints; Minecraft's codec writes one packed long.
     */
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = new StreamCodec<>(
            (buffer, pos) -> buffer.writeInt(pos.getX).writeInt(pos.getY).writeInt(pos.getZ),
            buffer -> new BlockPos(buffer.readInt(), buffer.readInt(), buffer.readInt()));

    public BlockPos immutable() { return this; }

    public double distToCenterSqr(double x, double y, double z) {
        return (getX + .5 - x) * (getX + .5 - x) + (getY + .5 - y) * (getY + .5 - y) + (getZ + .5 - z) * (getZ + .5 - z);
    }
}
