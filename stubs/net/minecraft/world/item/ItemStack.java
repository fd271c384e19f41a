// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;

public record ItemStack(Item item, int getCount) {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    public ItemStack(Item item) { this(item, 1); }

    public boolean isEmpty() { return item == null || getCount <= 0; }

    public boolean is(Item item) { return !isEmpty() && this.item == item; }

    /**
     * Title-cases the registry path (oak_planks gives Oak Planks), where Minecraft gives a
     * translated name.
     */
    public Component getHoverName() {
        return Component.literal(Arrays.stream(BuiltInRegistries.ITEM.getKey(item).getPath().split("_"))
                .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1)).collect(Collectors.joining(" ")));
    }
}
