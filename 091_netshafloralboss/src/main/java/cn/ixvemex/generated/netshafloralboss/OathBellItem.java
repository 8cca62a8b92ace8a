/*
 * Summons a friendly knight with 500 health beside the clicked block, at most once per 60 seconds
 * per player. The cooldown is stored in the player's persistent data as an overworld game-time
 * deadline, and the item cooldown is set to the same 1200 ticks. Every failure path returns before
 * the deadline is written, so a failed placement costs no cooldown.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class OathBellItem extends Item {
    public OathBellItem() { super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC)); }
    @Override public InteractionResult m_6225_(UseOnContext ctx) {
        // On the client this reports success without doing anything; all checks and the spawn
        // happen on the server.
        if (!(ctx.m_43723_() instanceof ServerPlayer player) || !(ctx.m_43725_() instanceof ServerLevel level))
            return InteractionResult.SUCCESS;
        // Overworld time is used so the stored deadline is compared on the same clock in every
        // dimension.
        long now = level.m_7654_().m_129783_().m_46467_();
        // A missing key reads as 0, which makes ready negative and the bell usable. The message
        // rounds up: 21 ticks left shows (21+19)/20 = 2 seconds.
        long ready = player.getPersistentData().m_128454_("NetshaBellReady") - now;
        if (ready > 0) { player.m_5661_(Component.m_237113_("誓约花铃还需 " + ((ready + 19) / 20)
                + " 秒恢复。"), true); return InteractionResult.FAIL; }
        // The knight goes in the cell adjacent to the clicked face; clicking the top of the ground
        // puts it one block above.
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        NetshaEntity knight = GeneratedMod.NETSHA.get().m_20615_(level);
        if (knight == null) return InteractionResult.FAIL;
        knight.makeFriendly(player.m_20148_());
        // The maximum health is raised first. Otherwise the following health assignment would be
        // clamped to the old maximum.
        knight.m_21051_(Attributes.f_22276_).m_22100_(500.0);
        knight.m_21153_(500.0F);
        knight.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                player.m_146908_(), 0);
        // Rejects a spot outside the world border or one where the knight's bounding box would
        // collide with something.
        if (!level.m_6857_().m_61937_(pos) || !level.m_45756_(knight, knight.m_20191_()))
            { player.m_5661_(Component.m_237113_("这里空间不足，请对着空旷地面的上方使用。"), true);
                return InteractionResult.FAIL; }
        if (!level.m_7967_(knight)) return InteractionResult.FAIL;
        // 1200 ticks is 60 seconds. It is written only after the knight was actually added to the
        // level.
        player.getPersistentData().m_128356_("NetshaBellReady", now + 1200);
        player.m_36335_().m_41524_(this, 1200);
        level.m_8767_(ParticleTypes.f_123810_, knight.m_20185_(), knight.m_20186_() + 1.0,
                knight.m_20189_(), 32, 0.5, 0.8, 0.5, 0.03);
        knight.m_5496_(SoundEvents.f_144243_, 1.4F, 0.8F);
        player.m_5661_(Component.m_237113_("誓约骑士已回应：500 生命、仅一阶段，不会攻击玩家。"), true);
        return InteractionResult.CONSUME;
    }
    /**
     * The 60-second cooldown stated in the tooltip matches the 1200 ticks set when the bell is
     * used.
     */
    @Override public void m_7373_(ItemStack s, Level l, List<Component> c, TooltipFlag f) {
        c.add(Component.m_237113_("对地面右键：召唤 500 生命的友好誓约骑士"));
        c.add(Component.m_237113_("仅一阶段；可被玩家攻击，不会还击；会攻击敌对怪物"));
        c.add(Component.m_237113_("无限使用 · 冷却 60 秒 · 友好骑士不掉落战利品"));
    }
}
