// Stand-in for Minecraft's BuiltInRegistries and Registry: a few dozen vanilla items.
package net.minecraft.core.registries;

import java.util.*;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(new LinkedHashMap<>());

    static {
        for (String path : ("stone granite cobblestone stone_bricks dirt sand gravel oak_log oak_planks stick coal iron_ingot"
                + " gold_ingot diamond redstone stone_sword stone_pickaxe torch chest barrel glass wheat bread apple bone").split(" "))
            ITEM.entries.put(Identifier.fromNamespaceAndPath("minecraft", path), new Item());
    }

    public record Registry<T>(Map<Identifier, T> entries) implements Iterable<T> {

        public Identifier getKey(T value) { return entries.keySet().stream().filter(id -> entries.get(id) == value).findFirst().orElse(null); }

        public boolean containsKey(Identifier id) { return entries.containsKey(id); }

        /**
         * Unknown ids give null here; Minecraft's item registry is defaulted and gives air.
         */
        public T getValue(Identifier id) { return entries.get(id); }

        @Override
        public Iterator<T> iterator() { return entries.values().iterator(); }
    }
}
