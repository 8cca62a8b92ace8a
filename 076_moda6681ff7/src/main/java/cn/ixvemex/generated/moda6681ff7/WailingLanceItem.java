/*
 * A sword item whose m_7579_ hook adds two MobEffectInstances and a 1.2 m_147240_ push to the
 * target. Its m_7203_ handler sets off a 2.6 explosion at the point m_19907_ returns within 32
 * units, then adds an effect to living entities near that point. m_7203_ returns m_19092_ when
 * m_5776_() is true and m_19100_ when m_41519_ reports this item. Otherwise it ends by registering
 * 40 with m_41524_. m_7373_ adds one gray ".tooltip" line.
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 哀嚎长枪 (wailinglance) — 近战 + 范围冲击波
 *
 * 近战命中:
 *  - 漂浮 3s
 *  - 缓慢 II 6s
 *  - 击退 1.2
 *
 * 右键: 在准星所指处（最远 32 格）爆开一次冲击波
 *  - 周围 4 格内其他生物施加漂浮 2s
 *  - 2.6 威力爆炸 (不破坏方块)
 *  - 40t 冷却
 */
public class WailingLanceItem extends SwordItem {

    public WailingLanceItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties props) {
        super(tier, attackDamage, attackSpeed, props);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        Level level = target.m_9236_();
        if (!level.m_5776_()) {
            // 60 ticks at amplifier 0 is 3 s at level I, and 120 ticks at amplifier 1 is 6 s at
            // level II.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 60, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 1));
            // The direction arguments are attacker minus target on x and z; with the attacker at
            // x=5 and the target at x=2, the x part is 3.
            target.m_147240_(1.2, attacker.m_20185_() - target.m_20185_(), attacker.m_20189_() - target.m_20189_());
        }
        return super.m_7579_(stack, target, attacker);
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.m_5776_()) return InteractionResultHolder.m_19092_(stack, true);
        if (player.m_36335_().m_41519_(this)) return InteractionResultHolder.m_19100_(stack);

        HitResult hit = player.m_19907_(32, 0, false);
        // The hit location is used even when m_19907_ strikes nothing, so the blast lands at the
        // ray's end.
        Vec3 at = hit.m_82450_();

        // ExplosionInteraction.NONE leaves blocks untouched.
        level.m_255391_(player, at.f_82479_, at.f_82480_, at.f_82481_, 2.6f, false, Level.ExplosionInteraction.NONE);

        // The box is a cube spanning 4 units each way from at, so corners reach past 4. For at
        // (10,64,10) it runs from (6,60,6) to (14,68,14). The user is excluded, and so is any
        // entity failing m_6084_().
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class,
                new AABB(at.f_82479_ - 4, at.f_82480_ - 4, at.f_82481_ - 4,
                        at.f_82479_ + 4, at.f_82480_ + 4, at.f_82481_ + 4),
                e -> e != player && e.m_6084_());
        for (LivingEntity e : nearby) {
            // 40 ticks is 2 s at level I.
            e.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 40, 0));
        }

        // The sound plays at the player's position, not at the blast point.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11923_, SoundSource.PLAYERS, 1.0f, 1.0f);
        player.m_36335_().m_41524_(this, 40);
        return InteractionResultHolder.m_19090_(stack);
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flagIn) {
        tooltip.add(Component.m_237115_(this.m_5524_() + ".tooltip")
                .m_130940_(ChatFormatting.GRAY));
    }
}
