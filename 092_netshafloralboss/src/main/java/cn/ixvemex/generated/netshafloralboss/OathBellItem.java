/*
 * An item that, used on a block on the server, spawns a friendly Netsha at the block next to the
 * clicked face with 500 health. Each player has a 60-second cooldown, stored in persistent data as
 * an absolute game-time deadline. The client side returns SUCCESS without acting.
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
	public OathBellItem() {
		super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
	}

	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		if (!(context.m_43723_() instanceof ServerPlayer player) || !(context.m_43725_() instanceof ServerLevel level))
			return InteractionResult.SUCCESS;
		long now = level.m_7654_().m_129783_().m_46467_();
		long remaining = player.getPersistentData().m_128454_("NetshaBellReady") - now;
		if (remaining > 0L) {
			// Rounds up to whole seconds: 21 ticks gives (21+19)/20 = 2, and 20 ticks gives 1.
			player.m_5661_(ModText.component("誓约花铃还需 " + (remaining + 19L) / 20L + " 秒恢复。"), true);
			return InteractionResult.FAIL;
		}
		BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
		NetshaEntity companion = GeneratedMod.NETSHA.get().m_20615_(level);
		if (companion == null) return InteractionResult.FAIL;
		companion.makeFriendly(player.m_20148_());
		// Both the maximum and the current health are set to 500 before spawning.
		companion.m_21051_(Attributes.f_22276_).m_22100_(500.0D);
		companion.m_21153_(500.0F);
		companion.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
		// A position outside the world border or a blocked spot gives a message and FAIL, and no
		// cooldown is used.
		if (!level.m_6857_().m_61937_(pos) || !level.m_45756_(companion, companion.m_20191_()))
			player.m_5661_(ModText.component("这里空间不足，请对着空旷地面的上方使用。"), true);
		else if (level.m_7967_(companion)) {
			// The deadline is 1200 ticks, or 60 seconds at 20 ticks per second, and is written
			// only after the spawn succeeds.
			player.getPersistentData().m_128356_("NetshaBellReady", now + 1200L);
			player.m_36335_().m_41524_(this, 1200);
			level.m_8767_(ParticleTypes.f_123810_, companion.m_20185_(), companion.m_20186_() + 1.0D, companion.m_20189_(), 32, 0.5D, 0.8D, 0.5D, 0.03D);
			companion.m_5496_(SoundEvents.f_144243_, 1.4F, 0.8F);
			player.m_5661_(ModText.component("誓约骑士已回应：500 生命、仅一阶段，不会攻击玩家。"), true);
			return InteractionResult.CONSUME;
		}
		// Reached when the spawn call returns false.
		return InteractionResult.FAIL;
	}

	@Override
	public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(ModText.component("对地面右键：召唤 500 生命的友好誓约骑士"));
		tooltip.add(ModText.component("仅一阶段；可被玩家攻击，不会还击；会攻击敌对怪物"));
		tooltip.add(ModText.component("无限使用 · 冷却 60 秒 · 友好骑士不掉落战利品"));
	}
}
