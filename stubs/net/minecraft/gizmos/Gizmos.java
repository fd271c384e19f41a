// Stand-in for Minecraft's Gizmos: the cuboids drawn in the current frame, and whether each is on top.
package net.minecraft.gizmos;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class Gizmos {
    public static final Map<BlockPos, Boolean> DRAWN = new LinkedHashMap<>();

    public static GizmoProperties cuboid(BlockPos pos, GizmoStyle style) {
        DRAWN.put(pos, false);
        return new GizmoProperties(pos);
    }

    public record GizmoProperties(BlockPos pos) {
        public GizmoProperties setAlwaysOnTop() {
            DRAWN.put(pos, true);
            return this;
        }
    }
}
