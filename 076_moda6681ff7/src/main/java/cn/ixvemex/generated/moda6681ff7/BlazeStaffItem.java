/*
 * A sword that sets the target on fire and weakens it on hit, and on use fires a fan of three
 * small fireballs along the player's view, then starts a 14-tick cooldown on this item. The
 * tooltip line is the item's key plus ".tooltip".
 */
package cn.ixvemex.generated.moda6681ff7;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 炽怒权杖：命中点燃目标并施加虚弱；右键呈扇形发射三枚小火球，冷却 14 刻。
 */
public class BlazeStaffItem extends SwordItem {

    public BlazeStaffItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) {
        super(tier, attackDamage, attackSpeed, properties);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The extra effects apply only when the target's level reports m_5776_ false; the super
        // call always runs so the base sword hit handling still happens.
        if (!target.m_9236_().m_5776_()) {
            target.m_20254_(10); // 点燃 10 秒
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 0));
        }
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) {
            // On the m_5776_ side it returns m_19092_ with true and spawns nothing.
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (player.m_36335_().m_41519_(this)) {
            // While the cooldown is active the use returns m_19100_ with no fireball or sound.
            return InteractionResultHolder.m_19100_(stack);
        }

        // 三枚小火球沿视线左右偏转，呈扇形发出。
        Vec3 look = player.m_20154_();
        Vec3 origin = player.m_146892_();
        for (int i = -1; i <= 1; i++) {
            // The loop gives i = -1, 0 and 1, so the offsets passed to m_82524_ are -0.12, 0 and
            // 0.12, with the middle fireball straight along the view.
            Vec3 dir = look.m_82524_(i * 0.12F);
            SmallFireball fireball = new SmallFireball(level, player,
                    dir.f_82479_, dir.f_82480_, dir.f_82481_);
            // Each fireball starts offset from the eye origin by its own direction vector, so the
            // three spawn points differ as well as their headings.
            fireball.m_6034_(origin.f_82479_ + dir.f_82479_, origin.f_82480_ + dir.f_82480_, origin.f_82481_ + dir.f_82481_);
            level.m_7967_(fireball);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11705_, SoundSource.PLAYERS, 1.0F, 1.0F);
        // The cooldown is started only after all three fireballs and the sound, so one use always
        // spawns the full fan.
        player.m_36335_().m_41524_(this, 14);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(m_5524_() + ".tooltip").m_130940_(ChatFormatting.GRAY));
    }
}
