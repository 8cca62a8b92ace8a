/*
 * Two-half pedestal block whose interactions and removal all act on the lower half, where the
 * StaffPedestalBlockEntity lives. On the server, a right-click while sneaking takes fuel out.
 * Holding Items.f_151049_, Items.f_150998_ or a charged amethyst shard adds one fuel item, and
 * anything else opens the pedestal menu. Breaking the lower half spills the entity's items and
 * turns stored fuel back into items, and serverTick runs only on the server.
 */
package cn.ixvemex.generated.stasisward;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

public class StaffPedestalBlock extends StasisPedestalBlock {

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // Either half resolves to the lower position, which holds the block entity and is handed
        // to the menu.
        BlockPos base = state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
        if (level.f_46443_) {
            // The client answers SUCCESS at once, and every state change happens on the server.
            return InteractionResult.SUCCESS;
        }
        if (!(level.m_7702_(base) instanceof StaffPedestalBlockEntity be)) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.m_21120_(hand);

        if (player.m_36341_()) {
            ItemStack back = be.extractFuel();
            if (back.m_41619_()) {
                player.m_5661_(Component.m_237115_("message.stasis_ward.pedestal_empty"), true);
            } else {
                // Returned fuel goes to the inventory unless the f_35937_ ability flag is set. If
                // m_36054_ cannot place it, it is dropped with m_36176_.
                if (!player.m_150110_().f_35937_ && !player.m_150109_().m_36054_(back)) {
                    player.m_36176_(back, false);
                }
                level.m_5594_(null, base, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.7F, 1.3F);
                // Fuel is shown in units of 6000 next to 40, so 90000 fuel reads as 15.
                player.m_5661_(Component.m_237110_("message.stasis_ward.matrix_fuel",
                        be.fuel / 6000L, 40L), true);
            }
            return InteractionResult.CONSUME;
        }

        // Any other held item, including an empty hand, opens the menu instead of adding fuel.
        if (!held.m_150930_(Items.f_151049_) && !held.m_150930_(Items.f_150998_)
                && !held.m_150930_(GeneratedMod.CHARGED_AMETHYST_SHARD.get())) {
            if (player instanceof ServerPlayer serverPlayer) {
                NetworkHooks.openScreen(serverPlayer,
                        new SimpleMenuProvider(
                                (id, inv, p) -> new StaffPedestalMenu(id, inv, base),
                                Component.m_237115_("menu.stasis_ward.staff_pedestal")),
                        buf -> buf.m_130064_(base));
            }
            return InteractionResult.CONSUME;
        }

        long add = be.insertFuel(held);
        // A negative result from insertFuel gets the matrix_full message and consumes nothing.
        if (add < 0L) {
            player.m_5661_(Component.m_237115_("message.stasis_ward.matrix_full"), true);
            return InteractionResult.CONSUME;
        }
        // Pitch depends on the inserted item, so check it before the stack is shrunk
        boolean dense = held.m_150930_(Items.f_150998_) || held.m_150930_(GeneratedMod.CHARGED_AMETHYST_SHARD.get());
        if (!player.m_150110_().f_35937_) {
            // One item is taken per click, and with the f_35937_ flag set the stack is left whole.
            held.m_41774_(1);
        }
        level.m_5594_(null, base, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F,
                dense ? 1.05F : 1.3F);
        player.m_5661_(Component.m_237110_("message.stasis_ward.matrix_fuel",
                be.fuel / 6000L, 40L), true);
        return InteractionResult.CONSUME;
    }

    @Override
    protected ItemStack droppedItem() {
        return new ItemStack(GeneratedMod.STAFF_PEDESTAL_ITEM.get());
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState next, boolean moved) {
        // This branch runs only when the block type changes, so state-only updates keep the entity
        // and its fuel.
        if (!state.m_60713_(next.m_60734_())) {
            // Only the lower half owns a block entity, so items spill once per pedestal.
            if (state.m_61143_(HALF) == DoubleBlockHalf.LOWER
                    && level.m_7702_(pos) instanceof StaffPedestalBlockEntity be) {
                be.shutdown();
                Containers.m_19002_(level, pos, be.items);
                long fuel = be.fuel;
                // Fuel comes back as whole items, 24000 per Items.f_150998_ and 6000 per
                // Items.f_151049_, and the rest is lost. For example, 55000 fuel gives 2 blocks
                // (48000), 1 shard from the 7000 left, and drops 1000.
                int blocks = (int) (fuel / 24000L);
                long rem = fuel % 24000L;
                int shards = (int) (rem / 6000L);
                if (blocks > 0) {
                    Containers.m_18992_(level, pos.m_123341_() + 0.5,
                            pos.m_123342_() + 1.2, pos.m_123343_() + 0.5,
                            new ItemStack(Items.f_150998_, blocks));
                }
                if (shards > 0) {
                    Containers.m_18992_(level, pos.m_123341_() + 0.5,
                            pos.m_123342_() + 1.2, pos.m_123343_() + 0.5,
                            new ItemStack(Items.f_151049_, shards));
                }
            }
            // super runs only inside the type-change branch.
            super.m_6810_(state, level, pos, next, moved);
        }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource r) {
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // The upper half gets no block entity.
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? new StaffPedestalBlockEntity(pos, state) : null;
    }

    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                   BlockEntityType<T> type) {
        // There is no ticker on the client or for other entity types, and the cast relies on that
        // type check.
        return (!level.f_46443_ && type == GeneratedMod.STAFF_PEDESTAL_BE.get())
                ? (l, pos, st, be) -> ((StaffPedestalBlockEntity) be).serverTick() : null;
    }
}
