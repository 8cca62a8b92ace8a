// Stand-in for Minecraft's StructureTemplatePool: a jigsaw pool; Projection says whether its elements keep their
// shape or follow the terrain.
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.serialization.Codec;

public class StructureTemplatePool {
    public enum Projection {
        TERRAIN_MATCHING("terrain_matching"),
        RIGID("rigid");

        public static final Codec<Projection> CODEC = Codec.STRING.xmap(Projection::byName, Projection::getName);
        private final String name;

        Projection(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public static Projection byName(String name) {
            for (Projection projection : values()) {
                if (projection.name.equals(name)) {
                    return projection;
                }
            }
            // Throws through CODEC; Minecraft's codec reports an error instead.
            throw new IllegalArgumentException("Unknown projection " + name);
        }
    }
}
