/*
 * A block that keeps three tokens in its block entity and summons the convergence boss once each
 * token sits in its own slot. A use on the altar either empties it into the player's inventory or
 * places one held item into the slot that item belongs to, then sends the player a message about
 * the result. When the block is replaced by a different block, it drops whatever the altar still
 * holds.
 */
package com.brisarel;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class ConvergenceAltarBlock extends BaseEntityBlock {

    public ConvergenceAltarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ConvergenceAltarBlockEntity(pos, state);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof ConvergenceAltarBlockEntity altar)) return InteractionResult.PASS;
        // When level.f_46443_ is set, this returns SUCCESS before reading the held item, so slots
        // are only changed when it is not set.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        ItemStack held = player.m_21120_(hand);

        // A held stack that passes m_41619_ selects take-out: an altar with nothing in it gets the
        // altar_empty message, otherwise every slot is emptied.
        if (held.m_41619_()) {
            if (altar.isEmpty()) {
                player.m_5661_(Component.m_237115_("message.eternity.altar_empty"), true);
                return InteractionResult.CONSUME;
            }
            // Slots are visited from the last down to the first. A stack that m_36054_ does not
            // accept is passed to m_36176_ instead.
            for (int i = ConvergenceAltarBlockEntity.SLOTS - 1; i >= 0; i--) {
                ItemStack out = altar.take(i);
                if (out.m_41619_()) continue;
                if (!player.m_150109_().m_36054_(out)) {
                    player.m_36176_(out, false);
                }
            }
            player.m_5661_(Component.m_237115_("message.eternity.altar_taken"), true);
            return InteractionResult.CONSUME;
        }

        // put returns the slot index, -1 for an item that is no token, or -2 when that token's
        // slot is already filled. Only a non-negative result runs m_41774_(1) on the held stack,
        // because put stored a one-item copy.
        int slot = altar.put(held);
        if (slot >= 0) {
            held.m_41774_(1);
            player.m_5661_(Component.m_237110_("message.eternity.altar_placed",
                    ConvergenceAltarBlockEntity.TENSE_KEY[slot],
                    altar.progressText()), true);
            // The check follows every successful placement, so the placement that fills the last
            // correct slot summons at once. put only fills the slot a token belongs to, so each
            // filled slot already holds its own token.
            if (altar.isComplete()) {
                altar.summon(level, pos);
            }
        } else if (slot == -1) {
            player.m_5661_(Component.m_237115_("message.eternity.altar_not_token"), true);
        } else {
            player.m_5661_(Component.m_237115_("message.eternity.altar_slot_taken"), true);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos,
                        BlockState newState, boolean moved) {
        // Contents drop only when the new state is a different block, so a state change that keeps
        // this block leaves the tokens inside. take empties each slot as it goes.
        if (!state.m_60713_(newState.m_60734_())) {
            BlockEntity be = level.m_7702_(pos);
            if (be instanceof ConvergenceAltarBlockEntity altar) {
                for (int i = 0; i < ConvergenceAltarBlockEntity.SLOTS; i++) {
                    ItemStack s = altar.take(i);
                    if (!s.m_41619_()) {
                        Containers.m_18992_(level, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), s);
                    }
                }
            }
        }
        // super runs after the drops, while the block entity can still be read at this position.
        super.m_6810_(state, level, pos, newState, moved);
    }
}
