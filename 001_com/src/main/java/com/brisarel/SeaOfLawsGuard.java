/*
 * Keeps a server player who holds the relic, or recently held it, from losing health, attributes
 * or status effects. At the start and end of every player tick, and on login, dimension change,
 * respawn and cancelled death, reconcile does the repair work. It raises attribute bases to player
 * defaults, strips harmful modifiers and effects, applies six fixed bonus modifiers, resets
 * several entity fields and sets health to the target. Attack, hurt, damage, death and knockback
 * events are cancelled for protected players, and harmful effects are denied. The public
 * Object-typed bind and filter methods return either their input or a corrected value; the bind
 * methods fill weak ownership maps that the filters read to decide whether an attribute instance
 * is protected.
 */
package com.brisarel;

import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 万象主权守卫：拥有或近期拥有「万象之法」的服务端玩家生命值维持在最大生命值（至少 200）。
 * 伤害、死亡、击退和有害效果都会被拒绝；有害的属性底值与修改在每个玩家 tick 的开始与结束时被清除。
 */
@Mod.EventBusSubscriber(modid = "eternity")
public final class SeaOfLawsGuard {
    /**
     * Floor for the target health; maximum() also returns it for non-finite input.
     */
    public static final float MIN_HEALTH = 200.0F;
    /**
     * Cooldown in ticks, 20 * 20 = 400, used both for NEXT_CAST game time and for the item
     * cooldown set in release.
     */
    private static final int COOLDOWN = 20 * 20;
    /**
     * Fixed ids let ensure find and replace its own modifier and let removeBonuses remove exactly
     * these six; the ids differ only in the last digit.
     */
    private static final UUID HEALTH = UUID.fromString("b19cd616-8721-435e-b800-688e9a093081");
    private static final UUID ATTACK = UUID.fromString("b19cd616-8721-435e-b800-688e9a093082");
    private static final UUID SPEED = UUID.fromString("b19cd616-8721-435e-b800-688e9a093083");
    private static final UUID ARMOR = UUID.fromString("b19cd616-8721-435e-b800-688e9a093084");
    private static final UUID TOUGHNESS = UUID.fromString("b19cd616-8721-435e-b800-688e9a093085");
    private static final UUID KNOCKBACK = UUID.fromString("b19cd616-8721-435e-b800-688e9a093086");
    /**
     * Game time per player UUID before which release refuses to fire; cleared only in stop.
     */
    private static final Map<UUID, Long> NEXT_CAST = new ConcurrentHashMap<>();
    // 属性实例到所属玩家（弱引用，不阻止回收）
    private static final Map<AttributeInstance, WeakReference<Player>> OWNERS =
        Collections.synchronizedMap(new WeakHashMap<>());
    // 通过 AttributeMap 反查所属玩家（弱引用键）
    private static final Map<AttributeMap, WeakReference<Player>> ATTRIBUTE_MAPS =
        Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Attributes in this tag are lower-is-better: safeBase caps them at the default instead of
     * flooring them, and harmfulModifier treats positive amounts as harmful.
     */
    private static final TagKey<Attribute> INVERSE =
        TagKey.m_203882_(Registries.f_256728_, new ResourceLocation("eternity", "sea_of_laws_lower_is_better"));
    /**
     * Attributes in this tag skip clamping and sign checks; only non-finite values are still
     * corrected.
     */
    private static final TagKey<Attribute> EXEMPT =
        TagKey.m_203882_(Registries.f_256728_, new ResourceLocation("eternity", "sea_of_laws_unfiltered"));
    /**
     * Effects in this tag count as harmful even outside the HARMFUL category.
     */
    private static final TagKey<MobEffect> EXTRA_HARMFUL =
        TagKey.m_203882_(Registries.f_256929_, new ResourceLocation("eternity", "sea_of_laws_harmful"));
    /**
     * Resolved at most once by clearDead; deadResolved stops retries after a failed lookup, and
     * the field is set back to null if a write is refused.
     */
    private static Field deadField;
    private static boolean deadResolved;

    private SeaOfLawsGuard() {}

    /**
     * Returns false when the item registry object is absent; otherwise it scans each inventory
     * slot and returns on the first match, then checks curio slots, and finally
     * SeaOfLawsOwnership.recentlyOwned.
     */
    public static boolean hasRelic(Player player) {
        if (player.m_150109_() == null || ModItems.SEA_OF_LAWS == null || !ModItems.SEA_OF_LAWS.isPresent()) {
            return false;
        }
        for (var i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(ModItems.SEA_OF_LAWS.get())) {
                return true;
            }
        }
        return !CurioCompat.findCurioStack(player, ModItems.SEA_OF_LAWS.get()).m_41619_()
            || SeaOfLawsOwnership.recentlyOwned(player);
    }

    // 只保护持有圣物的服务端玩家
    public static boolean protects(Object subject) {
        // Players for which m_9232_ returns true are excluded even while holding the relic.
        return subject instanceof ServerPlayer player && !player.m_9232_() && hasRelic(player);
    }

    // 受保护玩家的目标血量：最大生命值，至少 200
    public static float health(Object raw) {
        // Precondition: raw must be a Player, or the cast throws; callers in this class pass only
        // protected subjects or players that passed hasRelic.
        var player = (Player) raw;
        return maximum(player.m_21233_());
    }

    private static float maximum(float max) {
        // Example: 20 becomes 200, 380 stays 380, and NaN or infinity becomes 200.
        return Float.isFinite(max) ? Math.max(MIN_HEALTH, max) : MIN_HEALTH;
    }

    // 受保护玩家的最大生命值不低于 200
    public static float filterMaxHealth(Object subject, float result) {
        return protects(subject) ? maximum(result) : result;
    }

    /**
     * For a protected subject the requested value is ignored, so a request of 0 still yields the
     * target health.
     */
    public static float filterSetHealth(Object subject, float request) {
        return protects(subject) ? health(subject) : request;
    }

    /**
     * When the registry has no tag manager, only the effect category decides.
     */
    public static boolean harmful(MobEffect effect) {
        return effect.m_19483_() == MobEffectCategory.HARMFUL
            || ForgeRegistries.MOB_EFFECTS.tags() != null
            && ForgeRegistries.MOB_EFFECTS.tags().getTag(EXTRA_HARMFUL).contains(effect);
    }

    /**
     * Anything that is not a MobEffectInstance is never rejected.
     */
    public static boolean rejectEffect(Object subject, Object rawInstance) {
        return protects(subject) && rawInstance instanceof MobEffectInstance instance && harmful(instance.m_19544_());
    }

    private static boolean inverse(Attribute attribute) {
        return ForgeRegistries.ATTRIBUTES.tags() != null && ForgeRegistries.ATTRIBUTES.tags().getTag(INVERSE).contains(attribute);
    }

    private static boolean exempt(Attribute attribute) {
        return ForgeRegistries.ATTRIBUTES.tags() != null && ForgeRegistries.ATTRIBUTES.tags().getTag(EXEMPT).contains(attribute);
    }

    /**
     * Reads the default from the player entity type's attribute supplier, falling back to the
     * attribute's own default when the supplier lacks it.
     */
    private static double playerDefault(Attribute attribute) {
        var defaults = DefaultAttributes.m_22297_(EntityType.f_20532_);
        return defaults != null && defaults.m_22258_(attribute) ? defaults.m_22253_(attribute) : attribute.m_22082_();
    }

    /**
     * Example with a default of 0.1: a value of -5 or NaN becomes 0.1 for a normal attribute; for
     * an inverse attribute 3 becomes 0.1. The result passes through m_6740_ last, so the
     * attribute's own handling still applies.
     */
    public static double safeBase(Attribute attribute, double value) {
        var floor = playerDefault(attribute);
        var safe = Double.isFinite(value) ? value : floor;
        if (!exempt(attribute)) {
            safe = inverse(attribute) ? Math.min(safe, floor) : Math.max(safe, floor);
        }
        return attribute.m_6740_(safe);
    }

    public static boolean harmfulAmount(Attribute attribute, double raw) {
        return harmfulModifier(attribute, raw);
    }

    /**
     * Order matters: a non-finite amount is harmful even on an exempt attribute, and zero is never
     * harmful.
     */
    private static boolean harmfulModifier(Attribute attribute, double raw) {
        if (!Double.isFinite(raw)) {
            return true;
        }
        if (exempt(attribute)) {
            return false;
        }
        return inverse(attribute) ? raw > 0.0 : raw < 0.0;
    }

    /**
     * An unbound instance, or one whose player has been collected (the weak reference yields null,
     * which protects rejects), counts as unprotected.
     */
    private static boolean protectedAttribute(AttributeInstance instance) {
        var owner = OWNERS.get(instance);
        return owner != null && protects(owner.get());
    }

    // 只拦截受保护玩家属性实例上的有害修改
    public static boolean rejectModifier(Object rawInstance, Object rawModifier) {
        // Ownership is checked before the modifier type, so modifiers on unbound instances are
        // never inspected.
        return rawInstance instanceof AttributeInstance instance
            && protectedAttribute(instance)
            && rawModifier instanceof AttributeModifier modifier
            && harmfulModifier(instance.m_22099_(), modifier.m_22218_());
    }

    /**
     * Returns the instance unchanged so a call site can wrap an expression with it; only a
     * ServerPlayer paired with an AttributeInstance is recorded.
     */
    public static Object bindAttribute(Object rawPlayer, Object rawInstance) {
        if (rawPlayer instanceof ServerPlayer player && rawInstance instanceof AttributeInstance instance) {
            OWNERS.put(instance, new WeakReference<>(player));
        }
        return rawInstance;
    }

    public static Object bindAttributeMap(Object rawPlayer, Object rawMap) {
        if (rawPlayer instanceof ServerPlayer player && rawMap instanceof AttributeMap map) {
            ATTRIBUTE_MAPS.put(map, new WeakReference<>(player));
        }
        return rawMap;
    }

    // 把从属性映射取出的实例归属到映射所属的玩家
    public static Object bindMappedAttribute(Object rawMap, Object rawInstance) {
        // A map never bound does nothing; a bound map whose player was collected passes null on,
        // which bindAttribute ignores.
        var owner = ATTRIBUTE_MAPS.get(rawMap);
        if (owner != null) {
            bindAttribute(owner.get(), rawInstance);
        }
        return rawInstance;
    }

    // 记录玩家的属性映射，之后从中取出的实例会自动归属该玩家
    public static void bindLivingAttributes(Object rawPlayer) {
        if (rawPlayer instanceof ServerPlayer player) {
            bindAttributeMap(player, player.m_21204_());
        }
    }

    // 受保护玩家请求某属性时，立即把对应实例归属到该玩家
    public static void bindRequestedAttribute(Object rawMap, Object rawAttribute) {
        // Binds only when the map's player is protected and m_22171_ confirms the map holds the
        // attribute, before m_22146_ is called.
        if (!(rawMap instanceof AttributeMap map) || !(rawAttribute instanceof Attribute attribute)) {
            return;
        }
        var owner = ATTRIBUTE_MAPS.get(map);
        if (owner != null && protects(owner.get()) && map.m_22171_(attribute)) {
            bindAttribute(owner.get(), map.m_22146_(attribute));
        }
    }

    public static boolean protectsAttribute(Object rawInstance) {
        return rawInstance instanceof AttributeInstance instance && protectedAttribute(instance);
    }

    /**
     * Unprotected instances get the computed base unchanged; protected ones get it through
     * safeBase.
     */
    public static double filterBase(Object rawInstance, double result) {
        return rawInstance instanceof AttributeInstance instance && protectedAttribute(instance)
            ? safeBase(instance.m_22099_(), result) : result;
    }

    // 忽略有害修改，用安全底值重新计算受保护属性的值
    public static double filterAttribute(Object rawInstance, double calculated) {
        // Recomputes from the safe base, skipping harmful modifiers. Example: base 4, additions +2
        // and -3 (skipped), MULTIPLY_BASE 0.5, MULTIPLY_TOTAL 0.2 gives (4 + 2) * 1.5 * 1.2 =
        // 10.8.
        if (!(rawInstance instanceof AttributeInstance instance) || !protectedAttribute(instance)) {
            return calculated;
        }
        var attribute = instance.m_22099_();
        var base = safeBase(attribute, instance.m_22115_());
        var floor = playerDefault(attribute);
        var additive = 0.0;
        var multiplyBase = 0.0;
        var multiplyTotal = 1.0;
        // Iterates a copy of the modifier collection rather than the live one.
        for (var modifier : new ArrayList<>(instance.m_22122_())) {
            var amount = modifier.m_22218_();
            if (harmfulModifier(attribute, amount)) {
                continue;
            }
            switch (modifier.m_22217_()) {
                case ADDITION -> additive += amount;
                case MULTIPLY_BASE -> multiplyBase += amount;
                case MULTIPLY_TOTAL -> multiplyTotal *= 1.0 + amount;
            }
        }
        // Additions are summed first, MULTIPLY_BASE amounts are summed into one factor, and
        // MULTIPLY_TOTAL factors are multiplied together.
        var safe = (base + additive) * (1.0 + multiplyBase) * multiplyTotal;
        if (!Double.isFinite(safe)) {
            // An overflow to infinity or NaN falls back to the larger of base and default, and a
            // still non-finite result after m_6740_ falls back to the default.
            safe = Math.max(base, floor);
        }
        safe = attribute.m_6740_(safe);
        return Double.isFinite(safe) ? safe : floor;
    }

    /**
     * Also records ownership of the instance; an amount of 0.0 only removes the modifier.
     */
    private static void ensure(Player player, Attribute att, UUID id, double amount, AttributeModifier.Operation operation) {
        var instance = player.m_21051_(att);
        if (instance == null) {
            return;
        }
        OWNERS.put(instance, new WeakReference<>(player));
        var current = instance.m_22111_(id);
        // Without this equality check the modifier would be removed and re-added on every
        // reconcile call, twice per tick.
        if (current != null && current.m_22218_() == amount && current.m_22217_() == operation) {
            return;
        }
        instance.m_22120_(id);
        if (amount != 0.0) {
            instance.m_22118_(new AttributeModifier(id, "eternity_sea_of_laws", amount, operation));
        }
    }

    /**
     * The attribute and id arrays are paired by index and must stay the same length and order.
     */
    private static void removeBonuses(Player player) {
        var attributes = new Attribute[] {
            Attributes.f_22276_, Attributes.f_22281_, Attributes.f_22279_,
            Attributes.f_22284_, Attributes.f_22285_, Attributes.f_22278_
        };
        var ids = new UUID[] {HEALTH, ATTACK, SPEED, ARMOR, TOUGHNESS, KNOCKBACK};
        var changed = false;
        for (var i = 0; i < attributes.length; i++) {
            var instance = player.m_21051_(attributes[i]);
            if (instance != null && instance.m_22111_(ids[i]) != null) {
                instance.m_22120_(ids[i]);
                changed = true;
            }
        }
        // 移除加成后，把非有限或超出上限的血量回落到最大生命值
        if (changed && (!Float.isFinite(player.m_21223_()) || player.m_21223_() > player.m_21233_())) {
            player.m_21153_(player.m_21233_());
        }
    }

    /**
     * Order matters: bases and harmful modifiers are fixed first, then bonuses are applied, and
     * health is set last so it uses the maximum that includes the bonus.
     */
    public static void reconcile(Player player) {
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        if (!hasRelic(player)) {
            removeBonuses(player);
            return;
        }
        // 修正所有属性的底值，并移除已存在的有害修改
        for (var attribute : ForgeRegistries.ATTRIBUTES.getValues()) {
            // Attributes the player's map does not hold are skipped instead of being created.
            if (!player.m_21204_().m_22171_(attribute)) {
                continue;
            }
            var instance = player.m_21051_(attribute);
            if (instance == null) {
                continue;
            }
            OWNERS.put(instance, new WeakReference<>(player));
            var raw = instance.m_22115_();
            var safe = safeBase(attribute, raw);
            // The sanitized base is written back, so later reads no longer depend on filterBase.
            instance.m_22100_(safe);
            for (var modifier : new ArrayList<>(instance.m_22122_())) {
                if (harmfulModifier(attribute, modifier.m_22218_())) {
                    instance.m_22120_(modifier.m_22209_());
                }
            }
        }
        // Bonuses: +180, +80, +30, +20 and +1.0 additions, plus a 0.35 total multiplier on the
        // third attribute.
        ensure(player, Attributes.f_22276_, HEALTH, 180.0, AttributeModifier.Operation.ADDITION);
        ensure(player, Attributes.f_22281_, ATTACK, 80.0, AttributeModifier.Operation.ADDITION);
        ensure(player, Attributes.f_22279_, SPEED, 0.35, AttributeModifier.Operation.MULTIPLY_TOTAL);
        ensure(player, Attributes.f_22284_, ARMOR, 30.0, AttributeModifier.Operation.ADDITION);
        ensure(player, Attributes.f_22285_, TOUGHNESS, 20.0, AttributeModifier.Operation.ADDITION);
        ensure(player, Attributes.f_22278_, KNOCKBACK, 1.0, AttributeModifier.Operation.ADDITION);
        // A copy is iterated because m_21195_ removes from the collection being read.
        for (var effect : new ArrayList<>(player.m_21220_())) {
            if (harmful(effect.m_19544_())) {
                player.m_21195_(effect.m_19544_());
            }
        }
        player.f_20919_ = 0;
        player.f_20916_ = 0;
        player.f_19789_ = 0.0F;
        player.m_20095_();
        player.m_146917_(0);
        player.m_20301_(player.m_6062_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(20.0F);
        player.m_36324_().m_150378_(0.0F);
        // Runs before health is restored, so the reflected field is cleared first.
        clearDead(player);
        // 血量恢复到目标值
        player.m_21153_(health(player));
        // 跌出世界下限时传送回出生点上方
        if (player.m_20186_() < player.m_9236_().m_141937_() - 16) {
            var serverPlayer = (ServerPlayer) player;
            var overworld = serverPlayer.m_20194_().m_129783_();
            var spawn = overworld.m_220360_();
            serverPlayer.m_8999_(overworld, spawn.m_123341_() + 0.5,
                Math.max(spawn.m_123342_() + 1, overworld.m_141937_() + 16),
                spawn.m_123343_() + 0.5, serverPlayer.m_146908_(), serverPlayer.m_146909_());
        }
    }

    /**
     * Looks the field up only on the first call and logs a single warning if the lookup fails.
     */
    private static void clearDead(Player player) {
        if (!deadResolved) {
            deadResolved = true;
            try {
                deadField = ObfuscationReflectionHelper.findField(LivingEntity.class, "f_20890_");
            } catch (RuntimeException exception) {
                LogUtils.getLogger().warn("万象主权：死亡字段校正不可用，方法拦截仍然有效", exception);
            }
        }
        if (deadField != null) {
            try {
                deadField.setBoolean(player, false);
            } catch (IllegalAccessException exception) {
                deadField = null;
            }
        }
    }

    /**
     * Returns false for non-server players, players without the relic, or while the cooldown runs;
     * otherwise it strikes and returns true.
     */
    public static boolean release(Player player) {
        if (!(player instanceof ServerPlayer caster) || !hasRelic(player)) {
            return false;
        }
        var now = caster.m_284548_().m_46467_();
        var cooldown = NEXT_CAST.getOrDefault(player.m_20148_(), 0L);
        if (now < cooldown) {
            // Remaining seconds round up: 25 ticks left gives (25 + 19) / 20 = 2.
            player.m_5661_(Component.m_237110_("message.eternity.sea_of_laws.cooldown", (cooldown - now + 19) / 20), true);
            return false;
        }
        // The cooldown is stored before the strike, so a failure during the strike cannot allow an
        // immediate second cast.
        NEXT_CAST.put(player.m_20148_(), now + COOLDOWN);
        player.m_36335_().m_41524_(ModItems.SEA_OF_LAWS.get(), COOLDOWN);
        reconcile(player);
        var level = caster.m_284548_();
        var count = 0;
        // Candidates are mobs in the bounding box grown by 24 that fail m_7307_ and are either
        // Enemy or targeting this player.
        for (var target : level.m_6443_(Mob.class, player.m_20191_().m_82400_(24), mob -> !mob.m_7307_(player) && (mob instanceof Enemy || mob.m_5448_() == player))) {
            // 576 is 24 squared, matching the box growth of 24.
            if (target.m_20280_(player) > 576.0) {
                continue;
            }
            var maximum = target.m_21233_();
            // Example: maximum 500 gives 200 + 100 = 300; non-finite maximums add nothing, and the
            // total is capped at 1,000,000.
            var damage = 200.0F + (Float.isFinite(maximum) ? Math.max(0.0F, maximum) * 0.2F : 0.0F);
            // count only includes targets for which m_6469_ returned true; particles spawn for
            // every target.
            if (target.m_6469_(player.m_269291_().m_269075_(player), Math.min(1_000_000.0F, damage))) {
                count++;
            }
            level.m_8767_(ParticleTypes.f_123745_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 12, 0.4, 0.5, 0.4, 0.01);
        }
        // 64 points stepped by pi/32 form one full circle of radius 4.
        for (var point = 0; point < 64; point++) {
            var angle = point * Math.PI / 32.0;
            level.m_8767_(ParticleTypes.f_123810_, player.m_20185_() + Math.cos(angle) * 4.0, player.m_20186_() + 1.0, player.m_20189_() + Math.sin(angle) * 4.0, 1, 0.0, 0.2, 0.0, 0.01);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 0.6F);
        player.m_5661_(Component.m_237110_("message.eternity.sea_of_laws.release", count), true);
        return true;
    }

    /**
     * Runs at highest priority so the repair happens before other start-of-tick handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void startTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            reconcile(event.player);
        }
    }

    // tick 结束时再修正一次，覆盖本 tick 内发生的变化
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void endTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            reconcile(event.player);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (protects(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void hurt(LivingHurtEvent event) {
        if (protects(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingDamageEvent event) {
        if (protects(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * receiveCanceled lets this run even when an earlier handler already cancelled the event, and
     * reconcile restores the player.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void death(LivingDeathEvent event) {
        if (!protects(event.getEntity())) {
            return;
        }
        event.setCanceled(true);
        reconcile((Player) event.getEntity());
    }

    // 最低优先级再取消一次，防止之后的处理者撤销取消
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void deathFinal(LivingDeathEvent event) {
        death(event);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void knockback(LivingKnockBackEvent event) {
        if (protects(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * At lowest priority the DENY result is set after other handlers have run.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void effect(MobEffectEvent.Applicable event) {
        if (rejectEffect(event.getEntity(), event.getEffectInstance())) {
            event.setResult(Event.Result.DENY);
        }
    }

    // 即使其它处理者取消了移除，受保护玩家身上的有害效果仍允许被移除
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void allowCleansing(MobEffectEvent.Remove event) {
        if (protects(event.getEntity()) && harmful(event.getEffect())) {
            event.setCanceled(false);
        }
    }

    // 登录、切换维度与重生时立即修正
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        reconcile(event.getEntity());
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        reconcile(event.getEntity());
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        reconcile(event.getEntity());
    }

    /**
     * Clears ownership, map bindings and cooldowns so no state carries into the next server run.
     */
    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        OWNERS.clear();
        ATTRIBUTE_MAPS.clear();
        NEXT_CAST.clear();
    }
}
