/*
 * Handles the Forge events for xian spells and for the true-sight effect. When the config switch
 * turns countering off, onSpellCast repeats the counterspell's ray from the casting player. If the
 * ray hits a player who is casting a xian-school spell, it marks that player in
 * COUNTERSPELL_TARGETS. The public restoreCounteredXianCast uses up that mark and restarts the
 * interrupted cast. onEffectApplicable keeps two xian effects from being held together, and
 * onLivingTick runs true sight on a timer. Each scan dispels enemy spell entities, using the owner
 * lookup helpers, and strips buffs and applies blood eye to living targets.
 */
package cn.ixvemex.generated.idxianidxianaquapir.event;

import cn.ixvemex.generated.idxianidxianaquapir.config.XianConfig;
import cn.ixvemex.generated.idxianidxianaquapir.effects.TrueSightEffect;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianEffects;
import cn.ixvemex.generated.idxianidxianaquapir.registry.XianSchools;

import io.redspace.ironsspellbooks.api.events.SpellOnCastEvent;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SchoolType;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.effect.TrueInvisibilityEffect;
import io.redspace.ironsspellbooks.entity.mobs.AntiMagicSusceptible;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 仙修法术事件处理：
 * <ul>
 *     <li>{@link XianConfig#XIAN_SPELLS_CAN_BE_COUNTERED 反制开关}：禁用时，把被反制打断的
 *         仙修法术咏唱恢复</li>
 *     <li>真见：视线内的敌方法术实体被解除，生物被清除有益效果并施加血灵眼</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "immortal_spells")
public final class XianSpellEvents {

    /**
     * Scan radius in blocks; it sizes the search area and, squared as 32 * 32 = 1024, caps
     * candidate distance.
     */
    private static final int EYE_RANGE = 32;
    private static final double VIEW_DOT_MINIMUM = 0.5; // ≈60° 视锥
    /**
     * The true-sight scan runs only on ticks whose counter is divisible by 5, so one tick in five
     * does the work.
     */
    private static final int EFFECT_INTERVAL = 5;
    /**
     * Blood eye lasts 1200 ticks, which is one minute at 20 ticks per second; every scan
     * re-applies it while the target stays in view.
     */
    private static final int BLOOD_EYE_DURATION = 1200;
    /**
     * Entity type id that isDummy compares against; targets of this type are never purged or
     * marked.
     */
    private static final ResourceLocation DUMMY_ID =
            new ResourceLocation("dummmmmmy", "target_dummy");
    /**
     * Compared with the spell id of each cast event; only this spell starts the first phase.
     */
    private static final String COUNTERSPELL_ID = "irons_spellbooks:counterspell";

    /** 被反制命中的仙修施法者：实体 UUID → 有效截止的 gameTime（命中时 +2）。 */
    private static final Map<UUID, Long> COUNTERSPELL_TARGETS = new ConcurrentHashMap<>();

    private XianSpellEvents() {
    }

    /**
     * 第一阶段：玩家施放反制时，沿同样的视线找到被命中的玩家；若其正在咏唱仙修法术，
     * 则记录下来，供 {@link #restoreCounteredXianCast} 恢复咏唱。
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onSpellCast(SpellOnCastEvent event) {
        // When countering is allowed, nothing needs restoring, so the handler returns; any spell
        // other than the counterspell is also ignored.
        if (XianConfig.XIAN_SPELLS_CAN_BE_COUNTERED.get()
                || !COUNTERSPELL_ID.equals(event.getSpellId())) {
            return;
        }
        // Only player casters are handled; the target must also be a player, because its data
        // comes from MagicData.getPlayerMagicData.
        if (!(event.getEntity() instanceof ServerPlayer caster)) {
            return;
        }
        // 与反制相同的射线：80 格、0.35 膨胀、仅可被反魔法的目标
        var start = caster.m_146892_();
        var end = start.m_82549_(caster.m_20156_().m_82541_().m_82490_(80));
        var hit = Utils.raycastForEntity(caster.m_9236_(), caster, start, end, true,
                0.35f, Utils::validAntiMagicTarget);
        // Nothing is marked unless the ray returns an entity hit whose entity is a player.
        if (!(hit instanceof EntityHitResult entityHit)
                || !(entityHit.m_82443_() instanceof ServerPlayer target)) {
            return;
        }
        MagicData targetData = MagicData.getPlayerMagicData(target);
        // A target that is not casting has nothing to restore.
        if (!targetData.isCasting()) {
            return;
        }
        SchoolType school = targetData.getCastingSpell().getSpell().getSchoolType();
        // A null school is skipped. Example: a hit at game time 100 stores 102, so a restore is
        // honoured up to and including game time 102.
        if (school != null && XianSchools.XIAN_SCHOOL_ID.equals(school.getId())) {
            // 标记保留 2 个 gameTick，第二阶段据此校验
            COUNTERSPELL_TARGETS.put(target.m_20148_(), target.m_9236_().m_46467_() + 2);
        }
    }

    /**
     * 第二阶段：若该玩家刚被反制命中且仍在咏唱同一仙修法术，则清除该法术的冷却，
     * 并以原等级、剩余时长、来源与装备槽重新开始咏唱。
     *
     * @return true 表示已恢复；false 为常规路径
     */
    public static boolean restoreCounteredXianCast(LivingEntity caster, AbstractSpell spell,
                                                   MagicData magicData) {
        // Same config switch as the first phase; non-player and idle casters return false and take
        // the normal counter path.
        if (XianConfig.XIAN_SPELLS_CAN_BE_COUNTERED.get()
                || !(caster instanceof ServerPlayer player) || !magicData.isCasting()) {
            return false;
        }
        // remove rather than get, so the mark is used up by this check even when it is stale or
        // the spell differs; with expires 102, time 102 passes and 103 fails.
        Long expires = COUNTERSPELL_TARGETS.remove(player.m_20148_());
        if (expires == null || expires < player.m_9236_().m_46467_()) {
            return false;
        }
        if (magicData.getCastingSpell().getSpell() != spell) {
            return false; // 反制目标改咏了别的法术，不介入
        }
        int level = magicData.getCastingSpellLevel();
        // The cast state is read before the cast is restarted, so the new cast reuses the
        // interrupted cast's level, source and slot; a remaining time of 0 becomes 1, while 37
        // stays 37.
        int remaining = Math.max(1, magicData.getCastDurationRemaining());
        CastSource source = magicData.getCastSource();
        String equipmentSlot = magicData.getCastingEquipmentSlot();
        // 撤销反制写入的技能冷却
        magicData.getPlayerCooldowns().removeCooldown(spell.getSpellId());
        // The cast restarts with only the time it had left, not a fresh full duration.
        magicData.initiateCast(spell, level, remaining, source, equipmentSlot);
        return true;
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        MobEffect requested = event.getEffectInstance().m_19544_();
        LivingEntity target = event.getEntity();
        // IMMORTAL_PRESENCE 与 HOLLOW_SOUL 互斥：已带其一时拒绝施加另一种
        if ((requested == XianEffects.IMMORTAL_PRESENCE.get()
                && target.m_21023_(XianEffects.HOLLOW_SOUL.get()))
                || (requested == XianEffects.HOLLOW_SOUL.get()
                && target.m_21023_(XianEffects.IMMORTAL_PRESENCE.get()))) {
            // DENY blocks the new effect; any effect outside this pair keeps its default result.
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (caster.m_9236_().f_46443_ || !caster.m_6084_()) {
            return;
        }
        // Night vision is updated every tick for each entity that gets past the check above,
        // before the TRUE_SIGHT test, whether or not the effect is present.
        TrueSightEffect.updateNightVision(caster);

        if (!caster.m_21023_(XianEffects.TRUE_SIGHT.get())
                || caster.f_19797_ % EFFECT_INTERVAL != 0) {
            return;
        }
        // 真见：视线内的敌方法术实体被解除（仙修法术除外），生物获得血灵眼
        AABB area = caster.m_20191_().m_82400_(EYE_RANGE);
        Vec3 origin = caster.m_146892_();
        Vec3 look = caster.m_20252_(1.0f).m_82541_();
        // The squared range, 32 * 32 = 1024, lets distances be compared without a square root.
        double rangeSquared = (double) EYE_RANGE * EYE_RANGE;
        for (Entity candidate : caster.m_9236_().m_6249_(caster, area, Entity::m_6084_)) {
            if (candidate == caster || candidate.m_5833_()
                    || BarrierProtection.blocksSpellTarget(caster, candidate)) {
                continue;
            }
            Vec3 targetPoint = candidate.m_20191_().m_82399_();
            Vec3 offset = targetPoint.m_82546_(origin);
            double distanceSquared = offset.m_82556_();
            // Offsets under 1.0E-6 squared are skipped because a near-zero offset has no usable
            // direction for the view test below.
            if (distanceSquared > rangeSquared || distanceSquared < 1.0E-6) {
                continue;
            }
            // With a threshold of 0.5, only candidates within about 60° of the look direction
            // pass: one straight ahead scores 1, and one directly to the side scores 0.
            if (look.m_82526_(offset.m_82541_()) < VIEW_DOT_MINIMUM) {
                continue;
            }
            if (!caster.m_142582_(candidate)) {
                continue;
            }
            // The continue keeps spell entities out of the living-target branch, so a living spell
            // entity is dispelled but never purged or marked.
            if (isForeignSpellEntity(candidate, caster)) {
                dispelSpellEntity(candidate);
                continue;
            }
            // Every scan purges and re-applies again, so a target kept in view keeps losing buffs
            // and has its blood eye refreshed.
            if (candidate instanceof LivingEntity target && !isDummy(target)) {
                purgeBeneficialEffects(target);
                applyBloodEye(target);
            }
        }
    }

    /**
     * Matches on the package prefix of the runtime class, so any entity class in this package
     * counts.
     */
    private static boolean isXianSpellEntity(Entity entity) {
        // 类型化判定：仙修法术生成的实体
        return entity.getClass().getName().startsWith(
                "cn.ixvemex.generated.idxianidxianaquapir.entity.");
    }

    /** 敌方法术实体：实现 AntiMagicSusceptible 或位于 Iron's 法术/投射物包中，且施法者不是 caster。施法者自身与仙修法术一律不查。优先级先于"生物"规则。 */
    private static boolean isForeignSpellEntity(Entity candidate, LivingEntity caster) {
        if (candidate == caster || isXianSpellEntity(candidate)) {
            return false;
        }
        boolean spellLike = candidate instanceof AntiMagicSusceptible
                || candidate.getClass().getName().startsWith("io.redspace.ironsspellbooks.entity.spells.")
                || candidate.getClass().getName().startsWith("io.redspace.ironsspellbooks.entity.projectiles.");
        if (!spellLike) {
            return false;
        }
        // An entity with no owner that can be found gives null, which never equals caster, so
        // ownerless spell entities count as enemy entities.
        return spellOwnerOf(candidate) != caster;
    }

    /** 解除法术实体：库约定（AntiMagicSusceptible）+ 通用放逐兜底（无解除钩子的非生物法术实体直接放逐） */
    private static void dispelSpellEntity(Entity candidate) {
        if (candidate instanceof AntiMagicSusceptible susceptible) {
            susceptible.onAntiMagic(ANTI_MAGIC_DATA);
        }
        // This branch reaches only entities that are neither living nor AntiMagicSusceptible, so
        // each entity gets at most one of the two treatments.
        if (!(candidate instanceof LivingEntity) && !(candidate instanceof AntiMagicSusceptible) && candidate.m_6084_()) {
            candidate.m_146870_(); // 法术实体解除即散去（生物绝不放逐）
        }
    }

    /** 解除时传入的空白魔法数据 */
    private static final MagicData ANTI_MAGIC_DATA = new MagicData(false);

    /**
     * Caches the owner accessor for each runtime class, so reflection runs once per class.
     * ConcurrentHashMap rejects null values, so a class with no accessor is cached as
     * OWNER_METHOD_NONE.
     */
    private static final Map<Class<?>, Method> OWNER_METHOD_CACHE = new ConcurrentHashMap<>();
    private static final Method OWNER_METHOD_NONE;
    static {
        try {
            // Any Method works as the marker because it is compared only by identity; Object
            // always declares hashCode, so this lookup succeeds.
            OWNER_METHOD_NONE = Object.class.getMethod("hashCode"); // 表示"无 owner 方法"的占位
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 法术实体的施法者，找不到时为 null */
    private static Entity spellOwnerOf(Entity entity) {
        // Lookup order is projectile owner, then summoner, then barrier owner, then reflection; a
        // null from one source falls through to the next.
        if (entity instanceof Projectile projectile) {
            Entity projectileOwner = projectile.m_19749_();
            if (projectileOwner != null) {
                return projectileOwner;
            }
        }
        if (entity instanceof IMagicSummon summon) {
            Entity summoner = summon.getSummoner();
            if (summoner != null) {
                return summoner;
            }
        }
        // 其次为屏障法术约定，最后反射扫描 getOwner/getCaster/getSummoner
        if (entity instanceof BarrierSpellOwner info) {
            Entity spellOwner = info.immortalArts$spellOwner();
            if (spellOwner != null) {
                return spellOwner;
            }
        }
        Method method = OWNER_METHOD_CACHE.computeIfAbsent(entity.getClass(), cls -> {
            Method found = findOwnerMethod(cls);
            return found != null ? found : OWNER_METHOD_NONE;
        });
        if (method == OWNER_METHOD_NONE) {
            return null;
        }
        // Exceptions thrown by the accessor and results that are not an Entity both lead to null.
        try {
            Object result = method.invoke(entity);
            if (result instanceof Entity owner) {
                return owner;
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // 失败按无主处理
        }
        return null;
    }

    private static Method findOwnerMethod(Class<?> cls) {
        // Names are tried in this order, and the first public method returning an Entity subtype
        // wins; getMethod also finds inherited public methods.
        for (String name : new String[]{"getOwner", "getCaster", "getSummoner"}) {
            try {
                Method method = cls.getMethod(name);
                if (method.getParameterCount() == 0
                        && Entity.class.isAssignableFrom(method.getReturnType())) {
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }

    private static boolean isDummy(LivingEntity entity) {
        // An unregistered type gives a null key, which never equals DUMMY_ID.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return DUMMY_ID.equals(id);
    }

    /**
     * 清除有益效果与 {@code TrueInvisibilityEffect}。仙修效果豁免，唯 {@code FA_SHEN} 照样清除。
     */
    private static void purgeBeneficialEffects(LivingEntity target) {
        // The keys are copied to an array first, so removing effects inside the loop does not
        // change the collection being iterated.
        for (MobEffect effect : target.m_21221_().keySet().toArray(MobEffect[]::new)) {
            // Xian effects other than FA_SHEN are kept even when they are beneficial.
            if (effect != XianEffects.FA_SHEN.get() && XianEffects.isXianEffect(effect)) {
                continue;
            }
            if (effect.m_19483_() == MobEffectCategory.BENEFICIAL
                    || effect instanceof TrueInvisibilityEffect) {
                target.m_21195_(effect);
            }
        }
    }

    /** 血灵眼：施加不可治愈的标记效果 */
    private static void applyBloodEye(LivingEntity target) {
        MobEffectInstance bloodEye = new MobEffectInstance(XianEffects.BLOOD_EYE.get(),
                BLOOD_EYE_DURATION, 0, false, true, true);
        bloodEye.setCurativeItems(Collections.emptyList()); // 不可被喝牛奶解除
        target.m_7292_(bloodEye);
    }
}
