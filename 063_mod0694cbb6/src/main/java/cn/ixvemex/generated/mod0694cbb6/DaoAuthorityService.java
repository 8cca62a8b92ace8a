package cn.ixvemex.generated.mod0694cbb6;

import cn.ixvemex.generated.mod0694cbb6.mixin.DaoExperienceAccess;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The authority of the Hongmeng Dao and Hunyuan Wuji domains. A holder of either is immune to this
 * mod's controls (root, silence, stun, pulls, paralysis) and refuses harmful effects. Hongmeng Dao
 * scales the holder's damage by 1 + experience level x damageBonusPerLevel, suppresses what the holder
 * has struck within suppressionRadius (no AI, no melee, no damage to the holder) and collects loaded
 * experience orbs within experienceRadius every experienceIntervalTicks through mending. Hunyuan Wuji
 * curses enemies within curseRadius every curseIntervalTicks with Weakness and Slowness for
 * curseDurationTicks.
 */
@Mod.EventBusSubscriber(modid = "slashblade_brainhole_sa_se")
public final class DaoAuthorityService {
    /** Who last struck each entity while holding Hongmeng Dao. */
    private static final Map<LivingEntity, LivingEntity> SUPPRESSED_BY = new WeakHashMap<>();

    private DaoAuthorityService() {}

    public static boolean has(LivingEntity entity, ResourceLocation domain) {
        return entity != null && DomainService.has(entity, domain);
    }

    public static boolean immune(LivingEntity entity) {
        return has(entity, GeneratedMod.HONGMENG_DAO) || has(entity, GeneratedMod.HUNYUAN_WUJI);
    }

    public static void recordAttack(LivingEntity owner, LivingEntity target) {
        if (target != null && target != owner && has(owner, GeneratedMod.HONGMENG_DAO)) SUPPRESSED_BY.put(target, owner);
    }

    /** A struck entity stays suppressed while its Dao holder lives, holds the domain and is within range. */
    public static boolean blocksActions(LivingEntity entity) {
        LivingEntity holder = entity == null ? null : SUPPRESSED_BY.get(entity);
        if (holder == null || immune(entity)) return false;
        double radius = AbilityTuning.DAO_RADIUS.get();
        boolean held = holder.m_6084_() && holder.m_9236_() == entity.m_9236_() && has(holder, GeneratedMod.HONGMENG_DAO)
                && holder.m_20280_(entity) <= radius * radius;
        if (!held) SUPPRESSED_BY.remove(entity);
        return held;
    }

    public static boolean blocksEffect(LivingEntity target, MobEffect effect) {
        return effect != null && effect.m_19483_() == MobEffectCategory.HARMFUL && immune(target);
    }

    /** A holder takes no damage from what it suppresses. */
    public static boolean denyDamage(LivingEntity target, DamageSource source) {
        return immune(target) && source != null && source.m_7639_() instanceof LivingEntity attacker && blocksActions(attacker);
    }

    public static float scaleDamage(LivingEntity owner, float damage) {
        if (!(owner instanceof Player player) || !has(owner, GeneratedMod.HONGMENG_DAO)) return damage;
        return (float) (damage * (1.0D + player.f_36078_ * AbilityTuning.DAO_DAMAGE_PER_LEVEL.get()));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        long time = player.m_9236_().m_46467_();
        if (has(player, GeneratedMod.HONGMENG_DAO) && time % AbilityTuning.DAO_XP_INTERVAL.ticks() == 0) {
            double radius = AbilityTuning.DAO_XP_RADIUS.get();
            for (ExperienceOrb orb : player.m_9236_().m_6443_(ExperienceOrb.class, player.m_20191_().m_82400_(radius), ExperienceOrb::m_6084_)) {
                DaoExperienceAccess access = (DaoExperienceAccess) orb;
                int left = access.brainhole$repair(player, orb.m_20801_() * access.brainhole$count());
                if (left > 0) player.m_6756_(left);
                orb.m_146870_();
            }
        }
        if (has(player, GeneratedMod.HUNYUAN_WUJI) && time % AbilityTuning.WUJI_INTERVAL.ticks() == 0) {
            double radius = AbilityTuning.WUJI_RADIUS.get();
            int duration = AbilityTuning.WUJI_DURATION.ticks();
            for (LivingEntity target : player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius),
                    target -> target != player && DaoCombatService.enemy(player, target) && !immune(target))) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 0));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 0));
            }
        }
    }
}
