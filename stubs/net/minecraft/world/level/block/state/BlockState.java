// Stand-in for Minecraft's BlockState and Property.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class BlockState {
    /**
     * Only boolean properties; Minecraft also has integer and enum ones.
     */
    public final Map<Property, Boolean> values = new HashMap<>();

    public Stream<Property.Value> getValues() { return values.entrySet().stream().map(e -> new Property.Value(e.getKey(), e.getValue())); }

    public record Property(String getName) {
        public record Value(Property property, Object value) {}
    }
}
