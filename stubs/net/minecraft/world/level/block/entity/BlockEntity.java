// Stand-in for Minecraft's BlockEntity and BaseContainerBlockEntity.
package net.minecraft.world.level.block.entity;

import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockEntity {
    BlockState getBlockState();

    record BaseContainerBlockEntity(BlockState getBlockState, List<ItemStack> items) implements BlockEntity, Container {
        @Override
        public int getContainerSize() { return 27; }

        @Override
        public ItemStack getItem(int slot) { return slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }
    }
}
