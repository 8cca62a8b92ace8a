// Stand-in for NeoForge's BlockDropsEvent: a broken block is about to drop its items; cancelling
// drops none.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class BlockDropsEvent extends Event implements ICancellableEvent {
    private final ServerLevel level;
    private final BlockPos pos;
    private final BlockState state;
    private final List<ItemEntity> drops;
    private final Entity breaker;

    private net.minecraft.world.level.block.entity.BlockEntity blockEntity;
    private net.minecraft.world.item.ItemStack tool = net.minecraft.world.item.ItemStack.EMPTY;

    /** With the block entity the block had and the tool that broke it. */
    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, net.minecraft.world.level.block.entity.BlockEntity blockEntity,
            List<ItemEntity> drops, Entity breaker, net.minecraft.world.item.ItemStack tool) {
        this(level, pos, state, drops, breaker);
        this.blockEntity = blockEntity;
        this.tool = tool;
    }

    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public net.minecraft.world.item.ItemStack getTool() {
        return tool;
    }

    /**
     * NeoForge's event has no such constructor; this one leaves the block entity null and the tool
     * an empty stack. The stub also lacks NeoForge's dropped-experience getter and setter.
     */
    public BlockDropsEvent(ServerLevel level, BlockPos pos, BlockState state, List<ItemEntity> drops, Entity breaker) {
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.drops = drops;
        this.breaker = breaker;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public BlockState getState() {
        return state;
    }

    public List<ItemEntity> getDrops() {
        return drops;
    }

    public Entity getBreaker() {
        return breaker;
    }
}
