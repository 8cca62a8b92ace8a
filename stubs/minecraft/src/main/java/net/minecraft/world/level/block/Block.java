// Stand-in for Minecraft's Block: a kind of block, registered in its registry, and its own holder.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements Holder.Reference<Block> {
    private final BlockState defaultState = new BlockState(this);
    /** The block tags the block is in. */
    final Set<TagKey<Block>> tags = new HashSet<>();

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    public boolean is(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    @Override
    public Block value() {
        return this;
    }

    @Override
    public ResourceKey<Block> key() {
        return ResourceKey.create(Registries.BLOCK, BuiltInRegistries.BLOCK.getKey(this));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
