/*
 * An item that, used on a block face, spawns a friendly Netsha in the neighbouring space. `phase`
 * selects `makeFriendly` with that phase, or the twisted form when it is 3. Use is limited by a
 * 1,200-tick timestamp in the player's persistent data, plus item cooldowns on all three seed
 * items. The tooltip describes each phase.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class CompanionSeedItem extends Item {
    private final int phase;

    public CompanionSeedItem(int phase) {
        super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
        this.phase = phase;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Without both a `ServerPlayer` and a `ServerLevel`, it returns SUCCESS and spawns
        // nothing.
        if (!(context.m_43723_() instanceof ServerPlayer player)
                || !(context.m_43725_() instanceof ServerLevel level))
            return InteractionResult.SUCCESS;
        long now = player.f_8924_.m_129783_().m_46467_();
        long remaining = player.getPersistentData().m_128454_("NetshaSeedReady") - now;
        if (remaining > 0L) {
            player.m_5661_(
                    ModText.component("誓约还需 " + ((remaining + 19L) / 20L) + " 秒恢复。"), true);
            return InteractionResult.FAIL;
        }
        // The target is the block next to the clicked face.
        BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
        NetshaEntity companion = GeneratedMod.NETSHA.get().m_20615_(level);
        if (companion == null)
            return InteractionResult.FAIL;
        if (phase == 3)
            companion.makeFriendlyTwisted(player.m_20148_());
        else
            companion.makeFriendly(player.m_20148_(), phase);
        // The entity is placed, centred in x and z, before the space checks, because those checks
        // test its bounding box at this position.
        companion.m_7678_(pos.m_123341_() + 0.5d, pos.m_123342_(), pos.m_123343_() + 0.5d, player.m_146908_(), 0f);
        // If any space check fails, only a message is shown, and control reaches the final FAIL.
        // No cooldown is set, and the spawned entity is never added.
        if (!level.m_6857_().m_61935_(companion.m_20191_())
                || !level.m_45756_(companion, companion.m_20191_())
                || level.m_46855_(companion.m_20191_()))
            player.m_5661_(ModText.component("这里空间不足，请在空旷的地面召唤。"), true);
        else if (!level.m_7967_(companion))
            return InteractionResult.FAIL;
        else {
            // The cooldown is recorded only after a successful add. The 1,200-tick timestamp
            // matches the 60 seconds in the tooltip, and all three seed items are cooled together,
            // so using any one blocks the rest.
            player.getPersistentData().m_128356_("NetshaSeedReady", now + 1_200L);
            player.m_36335_().m_41524_(GeneratedMod.OATH_SEED.get(), 1_200);
            player.m_36335_().m_41524_(GeneratedMod.NOCTURNE_SEED.get(), 1_200);
            player.m_36335_().m_41524_(GeneratedMod.TWISTED_SEED.get(), 1_200);
            level.m_8767_(ParticleTypes.f_123810_, companion.m_20185_(), companion.m_20186_() + 1d,
                    companion.m_20189_(), 32, .7d, .8d, .7d, .02d);
            companion.m_5496_(SoundEvents.f_144243_, 1f, .75f);
            // Phase 1 gets its own line; phases 2 and 3 share the other.
            player.m_5661_(
                    ModText.component(phase == 1 ? "Netsha 回应了誓约。" : "灾厄之花为你绽放。"), true);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines,
            TooltipFlag flag) {
        // Phase 3 has its own wording. Any other phase is named by its number, and the second line
        // treats every phase other than 1 and 3 as the 500-health form.
        lines.add(ModText.component(phase == 3 ? "对地面右键：召唤完整扭曲形态的友好 Netsha"
                : "对地面右键：召唤仅第 " + phase + " 阶段的友好 Netsha"));
        lines.add(ModText.component(
                phase == 3 ? "1000 / 1000 生命 · 完整扭曲模型、战斗技能与护甲"
                        : phase == 1 ? "1000 生命 · 原版骑士技能与护甲"
                                : "500 生命 · 原版灾厄之花技能与护甲"));
        lines.add(ModText.component("可被玩家攻击，永不敌对玩家；召唤幼体同样友好"));
        lines.add(ModText.component("无限使用 · 三件誓种共用 60 秒冷却 · 友好体无掉落"));
    }
}
