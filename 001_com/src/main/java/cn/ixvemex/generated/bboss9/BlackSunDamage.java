/*
 * Settles damage to and from the black sun through Forge listeners at the highest priority. onHurt
 * turns each hit on the boss into a pool drain: the invulnerable window zeroes it, cleanup damage
 * kills through killByCleanup, and anything else goes through poolAmount, which scales by phase
 * via BossBalance and caps it, before the event amount is forced to 0. onDeath cancels deaths
 * inside the invulnerable window and rewrites the pool. hitPlayer is the outgoing path, splitting
 * one hit into two piercing damages.
 */
package cn.ixvemex.generated.bboss9;

import com.brisarel.FirstLightEvents;
import com.brisarel.PiercingDamage;
import com.brisarel.Riftstring;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 伤害结算。
 *
 * 1. 黑日受到的伤害只扣血池，实体血本身不掉。
 * 2. 黑日打玩家时，伤害拆成撕裂与热寂两半，各走一次穿透伤害。
 */
@Mod.EventBusSubscriber (modid = "b_boss_9", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlackSunDamage {

    private static final Logger LOGGER = LoggerFactory.getLogger("b_boss_9");

    private static final ResourceKey<DamageType> REND = key("rend");
    private static final ResourceKey<DamageType> HEAT = key("heat_death");

    /** 黑日攻击玩家时使用的穿透等级。 */
    public static final int PIERCE_LEVEL = 2;

    /** 热寂所占的份额，其余归撕裂。 */
    public static final float HEAT_SHARE = 0.5f;

    private BlackSunDamage() {
    }

    private static ResourceKey<DamageType> key(String path) {
        // Builds a key in the damage-type registry, so the checks below match only the types
        // eternity:rend and eternity:heat_death.
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("eternity", path));
    }

    /** 后门：撕裂与热寂两种伤害类型。 */
    public static boolean isBackDoor(DamageSource source) {
        return source != null && (source.m_276093_(REND) || source.m_276093_(HEAT));
    }

    /** 善后：虚空或 /kill 这类既无攻击者也无直接来源的伤害。 */
    public static boolean isCleanup(DamageSource source) {
        if (source == null) {
            return false;
        }
        if (source.m_276093_(DamageTypes.f_286979_) || source.m_276093_(DamageTypes.f_268724_)) {
            // Both entity accessors must be null; a matching type that carries an entity counts as
            // ordinary damage and goes through the pool.
            return source.m_7639_() == null && source.m_7640_() == null;
        }
        return false;
    }

    /**
     * 进池的量：后门按减免折算，其余乘相位倍率，再按单击上限封顶。非有限或非正的伤害当 0。
     */
    public static float poolAmount(BlackSunEntity boss, DamageSource source, float raw) {
        // NaN, infinite, zero and negative raw amounts, and a null boss, add nothing to the pool.
        if (boss == null || !Float.isFinite(raw) || raw <= 0.0f) {
            return 0.0f;
        }
        int phase = boss.phase();
        // Any phase other than 2 uses the phase-1 rates. In phase 1 a raw 100 becomes 40 as
        // back-door damage (60% resisted) or 25 otherwise; with coreMax() 1200 the cap is 60, so
        // neither is cut. In phase 2 an ordinary raw 100 gives 10, against a cap of 48 if
        // coreMax() is 2400.
        float amount = isBackDoor(source)
                ? raw * (1.0f - BossBalance.backdoorResistance(phase))
                : raw * BossBalance.damageMultiplier(phase);
        float cap = boss.coreMax() * BossBalance.hitCap(phase);
        // The outer max keeps the result at or above 0 even if the cap comes out negative.
        return Math.max(0.0f, Math.min(amount, cap));
    }

    /**
     * 黑日命中目标：伤害按 HEAT_SHARE 拆成撕裂与热寂两次穿透伤害；任一次生效即算命中。
     */
    public static boolean hitPlayer(BlackSunEntity boss, LivingEntity target, float amount) {
        if (boss == null || target == null || amount <= 0.0f) {
            return false;
        }
        Level level = boss.m_9236_();
        // Rend takes the remainder rather than its own product, so the two halves add back to
        // amount; 10 splits into 5 and 5.
        float heatHalf = amount * HEAT_SHARE;
        float rendHalf = amount - heatHalf;
        String who = boss.phase() == 2 ? "黑日·炽天使" : "黑日";
        boolean landed = false;
        // Each half is checked on its own; a NaN amount passes the guard above but fails both
        // checks, so nothing is dealt and false is returned.
        if (rendHalf > 0.0f) {
            landed |= PiercingDamage.pierce(Riftstring.source(level, boss), target, rendHalf,
                    who + "·撕裂", PIERCE_LEVEL);
        }
        if (heatHalf > 0.0f) {
            landed |= PiercingDamage.pierce(FirstLightEvents.heatDeathSource(level, boss), target, heatHalf,
                    who + "·热寂", PIERCE_LEVEL);
        }
        // 命中玩家时通知星蚀。
        if (landed && target instanceof Player player) {
            StarEclipse.onBlackSunHit(player);
        }
        return landed;
    }

    @SubscribeEvent (priority = EventPriority.HIGHEST)
    public static void onHurt(LivingHurtEvent event) {
        if (event.getAmount() <= 0.0f || !(event.getEntity() instanceof BlackSunEntity boss)) {
            return;
        }
        if (boss.m_9236_().f_46443_) {
            return;
        }
        DamageSource source = event.getSource();

        // Inside the window nothing reaches the pool and rememberHurt is not called.
        if (boss.inInvulnerableWindow()) {
            event.setAmount(0.0f);
            return;
        }

        if (isCleanup(source)) {
            boss.killByCleanup(source);
            event.setAmount(0.0f);
            return;
        }

        // rememberHurt and drainCore receive the same scaled and capped amount, not the raw event
        // value.
        float amount = poolAmount(boss, source, event.getAmount());
        boss.rememberHurt(source, amount);
        boss.drainCore(amount, source);
        // 真值由血池扣出，实体血永远不动。
        event.setAmount(0.0f);
    }

    // 无敌窗口内取消任何死亡。
    @SubscribeEvent (priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof BlackSunEntity boss) || boss.m_9236_().f_46443_) {
            return;
        }
        if (!boss.inInvulnerableWindow()) {
            return;
        }
        event.setCanceled(true);
        // 血池已到底就拉回上限的 5%（至少 1）；否则按当前血池值重设一次。
        if (boss.coreDepleted()) {
            boss.debugSetCore(Math.max(1.0f, boss.coreMax() * 0.05f));
        } else {
            boss.debugSetCore(boss.coreHealth());
        }
        LOGGER.info("[b_boss_9] 无敌窗口接住了一次直接杀死（剩余 {} 刻）✗ 来源 {}",
                boss.invulnerableTicksLeft(), event.getSource().m_19385_());
    }
}
