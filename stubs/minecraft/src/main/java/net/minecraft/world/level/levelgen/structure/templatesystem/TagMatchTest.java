// Stand-in for Minecraft's TagMatchTest: a rule that takes the blocks of a tag (what an ore replaces).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class TagMatchTest {
    private final TagKey<Block> tag;

    public TagMatchTest(TagKey<Block> tag) {
        this.tag = tag;
    }

    public boolean test(BlockState state, RandomSource random) {
        return state.is(tag);
    }
}
