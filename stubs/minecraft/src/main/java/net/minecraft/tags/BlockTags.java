// Stand-in for Minecraft's BlockTags: the vanilla block tags that the mods name (their members are
// given where Blocks registers them).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> MINEABLE_WITH_AXE = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/axe"));
    public static final TagKey<Block> MINEABLE_WITH_SHOVEL = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/shovel"));

    private BlockTags() {
    }
}
