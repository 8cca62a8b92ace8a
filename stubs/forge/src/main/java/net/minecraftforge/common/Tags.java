// Stand-in for Forge's Tags: the common "forge:" tags mods test blocks and items against.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class Tags {
    /**
     * Only the ores tag is defined here, whereas Forge's Tags.Blocks defines many more block tags;
     * Items is likewise a small subset.
     */
    public static class Blocks {
        public static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, new ResourceLocation("forge", "ores"));
    }

    public static final class Items {
        public static final TagKey<Item> ARMORS = tag("armors");
        public static final TagKey<Item> GEMS = tag("gems");
        public static final TagKey<Item> INGOTS = tag("ingots");
        public static final TagKey<Item> NUGGETS = tag("nuggets");
        public static final TagKey<Item> ORES = tag("ores");
        public static final TagKey<Item> RAW_MATERIALS = tag("raw_materials");
        public static final TagKey<Item> SEEDS = tag("seeds");
        public static final TagKey<Item> TOOLS = tag("tools");

        private Items() {
        }

        private static TagKey<Item> tag(String name) {
            return TagKey.create(Registries.ITEM, new ResourceLocation("forge", name));
        }
    }
}
