/*
 * Spawns a hostile twisted Netsha boss where the player uses the item on a block, on the server
 * only. The boss is marked twisted and positioned, and its box must pass three level checks before
 * it is added. Any failure leaves the stack untouched.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class TwistedSpawnEggItem extends Item {
    public TwistedSpawnEggItem() { super(new Properties().m_41497_(Rarity.EPIC)); }
    @Override public InteractionResult m_6225_(UseOnContext ctx) {
        if (!(ctx.m_43725_() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos pos = ctx.m_8083_();
        // A block with a non-empty shape moves the spawn to the neighbour on the clicked face; an
        // empty-shape block is spawned into.
        if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) pos = pos.m_121945_(ctx.m_43719_());
        NetshaEntity boss = GeneratedMod.NETSHA.get().m_20615_(level);
        if (boss == null) return InteractionResult.FAIL;
        // Mark the boss as a twisted spawn before it is placed in the level.
        boss.prepareTwistedSpawn();
        boss.m_7678_(pos.m_123341_() + .5, pos.m_123342_(), pos.m_123343_() + .5, ctx.m_7074_(), 0);
        // Any failed box check shows the hint asking for a space 2 wide and 3 high, and nothing is
        // spawned.
        if (!level.m_6857_().m_61935_(boss.m_20191_()) || !level.m_45756_(boss, boss.m_20191_()) || level.m_46855_(boss.m_20191_())) {
            if (ctx.m_43723_() != null) ctx.m_43723_().m_5661_(Component.m_237113_("请在至少 2 格宽、3 格高的空地使用。"), true);
            return InteractionResult.FAIL;
        }
        if (!level.m_7967_(boss)) return InteractionResult.FAIL;
        // A custom item name carries over to the boss.
        if (ctx.m_43722_().m_41788_()) boss.m_6593_(ctx.m_43722_().m_41786_());
        // The stack is reduced by one unless a player is present with the f_35937_ ability flag.
        if (ctx.m_43723_() == null || !ctx.m_43723_().m_150110_().f_35937_) ctx.m_43722_().m_41774_(1);
        return InteractionResult.CONSUME;
    }
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("对空旷地面右键：生成敌对扭曲 Netsha"));
        tooltip.add(Component.m_237113_("1400 生命 · 裂誓灾刃 · 双重剑阵 · 不改变高墙剧情"));
    }
}
