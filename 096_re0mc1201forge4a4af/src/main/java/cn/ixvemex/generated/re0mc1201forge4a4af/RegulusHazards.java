/*
 * Runs two environmental hazards against living entities on the server, one tick at a time: a
 * high-altitude vacuum in the overworld above SKY_START_Y and a lunar vacuum in any level that
 * RegulusMoon.isMoon accepts. tick picks the hazard, and tickSky or tickMoon stores the game time
 * that exposure began in the entity's persistent data. From that elapsed time they pick a pressure
 * level, which players see through applyPressure as an effect and action-bar text. They also deal
 * damage as a share of max health through exactHurt. clear and removePressure drop the stored
 * timers and the effect, and after 120 ticks on the moon execute kills the entity.
 */
package cn.ixvemex.generated.re0mc1201forge4a4af;

import cn.ixvemex.generated.re0mc1201forge4a4af.compat.ReinhardHook;

import java.util.ArrayList;
import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class RegulusHazards {
    /**
     * How many ticks the pressure effect lasts; applyPressure renews it once fewer than 20 remain,
     * so it stays up while applyPressure keeps being called.
     */
    private static final int PRESSURE_DURATION = 60;
    /**
     * Persistent-data keys holding the game time when sky or moon exposure began; the key being
     * present is what marks an exposure as ongoing.
     */
    private static final String SKY_SINCE = "regulus_sky_since";
    private static final String MOON_SINCE = "regulus_moon_since";
    private static final String LABEL_SKY = "高空真空";
    private static final String LABEL_MOON = "月球真空";

    public static final double SKY_START_Y = 300.0;
    private static final int SKY_WARN_TICKS = 40;
    private static final int SKY_TICK_INTERVAL = 20;
    private static final int THROWN_TICK_INTERVAL = 5;
    /**
     * Sky damage fraction is 0.03 plus 0.006 per block above SKY_START_Y, capped at 1.0; 10 blocks
     * up gives 0.09 of max health, and the cap is reached about 162 blocks up.
     */
    private static final double SKY_BASE_FRACTION = 0.03;
    private static final double SKY_FRACTION_PER_BLOCK = 0.006;

    /**
     * Moon damage lands every 10 ticks: 0.15 of max health before tick 40, 0.20 until 80, 0.40
     * until 120, then execute. That is four hits per phase, 3.0 times max health in total if every
     * hit lands in full.
     */
    private static final int MOON_TICK_INTERVAL = 10;
    private static final int MOON_MID_START = 40;
    private static final int MOON_PHASE3_START = 80;
    private static final int MOON_EXECUTE_TICK = 120;
    private static final double MOON_EARLY_PER_TICK = 0.15;
    private static final double MOON_MID_PER_TICK = 0.20;
    private static final double MOON_LATE_PER_TICK = 0.40;
    private static final float MOON_EXECUTE_MULTIPLIER = 10.0F;

    private static final float EXACT_DAMAGE_EPSILON = 0.0001F;
    private static final float MAX_DAMAGE = 10_000_000.0F;

    /**
     * Substrings matched against each effect's lowercased registry path and display name; any
     * match makes stripHypoxia remove the effect.
     */
    private static final String[] HYPOXIA_KEYS = {
            "hypoxia", "hypoxemia", "asphyxia", "suffocat", "oxygen", "airless", "vacuum", "缺氧", "窒息"
    };

    /**
     * Substrings matched against the lowercased entity name and entity-type path; a match exempts
     * the entity from the lunar hazard and from blocksHealing.
     */
    private static final String[] MOON_IMMUNE_NAMES = {
            "马鲁鲁", "马鲁", "maruru",
            "克罗斯", "kurosu", "达布拉", "dabura",
            "宿傩", "sukuna", "九十九由基", "tsukumo", "heavenly_tsukumo",
            "狗卷棘", "inumaki", "cursed_speech_inumaki",
            "疫病亡病神", "yakubyo", "ekibyo", "pestilence", "plague", "plague_god",
            "黑色岩漏壶", "漏壶", "jogo", "dark_jogo",
            "石炭纪花御", "花御", "hanami", "carbon_hanami",
            "希克苏鲁伯陀艮", "陀艮", "dagon", "chicxulub_dagon"
    };

    /**
     * Looked up in the level's damage-type registry by pressureSource, which falls back to a
     * built-in source if the lookup throws.
     */
    public static final ResourceKey<DamageType> SKY_PRESSURE = ResourceKey.m_135785_(Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "sky_pressure"));

    public static final ResourceKey<DamageType> MOON_PRESSURE = ResourceKey.m_135785_(Registries.f_268580_,
            ResourceLocation.fromNamespaceAndPath("re0_mc_1_20_1forge4_a4af", "moon_pressure"));

    private RegulusHazards() {}

    /**
     * Meant to run every tick for each living entity. Client-side and dead entities are ignored,
     * while creative and spectator players get their state cleared. The moon is checked before the
     * overworld test.
     */
    public static void tick(LivingEntity entity) {
        if (!(entity.m_9236_() instanceof ServerLevel level) || !entity.m_6084_()) {
            return;
        }
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            clear(entity);
            return;
        }
        if (RegulusMoon.isMoon(level)) {
            tickMoon(entity, level);
            return;
        }

        CompoundTag data = entity.getPersistentData();
        // Dropping the moon timer here means a later return to the moon starts again from phase
        // one.
        data.m_128473_(MOON_SINCE);
        if (!level.m_46472_().equals(Level.f_46428_)) {
            clear(entity);
            return;
        }
        // Below the line with no timer there is nothing to undo; if a timer exists, tickSky still
        // runs so it can remove the timer and effect.
        if (entity.m_20186_() < SKY_START_Y && !data.m_128441_(SKY_SINCE)) {
            return;
        }
        tickSky(entity, level);
    }

    public static void clear(LivingEntity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(SKY_SINCE);
        data.m_128473_(MOON_SINCE);
        removePressure(entity);
    }

    /**
     * Returns true only on the moon, for a living entity that is not immune and lacks LIONS_HEART,
     * and whose moon timer has been set by tickMoon.
     */
    public static boolean blocksHealing(LivingEntity entity) {
        if (entity == null || !entity.m_6084_()
                || !(entity.m_9236_() instanceof ServerLevel level)
                || !RegulusMoon.isMoon(level)
                || moonImmune(entity)
                || entity.m_21023_(RegulusEffects.LIONS_HEART.get())) {
            return false;
        }
        return entity.getPersistentData().m_128441_(MOON_SINCE);
    }

    private static void tickSky(LivingEntity entity, ServerLevel level) {
        CompoundTag data = entity.getPersistentData();
        double y = entity.m_20186_();
        if (y < SKY_START_Y || ReinhardHook.hasSuffocationBlessing(entity)) {
            data.m_128473_(SKY_SINCE);
            removePressure(entity);
            return;
        }

        // Hypoxia-like effects are stripped before the LIONS_HEART check, so protected entities
        // lose them too.
        stripHypoxia(entity);
        if (entity.m_21023_(RegulusEffects.LIONS_HEART.get())) {
            data.m_128473_(SKY_SINCE);
            removePressure(entity);
            return;
        }

        long now = level.m_46467_();
        // A stored start later than the current game time is treated like a missing one and
        // restarted at now.
        long since = data.m_128441_(SKY_SINCE) ? data.m_128454_(SKY_SINCE) : now;
        if (!data.m_128441_(SKY_SINCE) || since > now) {
            since = now;
            data.m_128356_(SKY_SINCE, since);
        }
        long elapsed = now - since;
        double aboveBy = Math.max(0.0, y - SKY_START_Y);

        // Thrown entities skip the 40-tick warning and take damage every 5 ticks instead of every
        // 20.
        Entity thrower = RegulusThrow.throwerOf(entity);
        int warnTicks = thrower == null ? SKY_WARN_TICKS : 0;
        applyPressure(entity, skyPressure(Math.max(0L, elapsed - warnTicks), aboveBy), LABEL_SKY);
        if (elapsed < warnTicks) {
            return;
        }

        long activeElapsed = elapsed - warnTicks;
        // Damage starts 10 ticks after the warning period; thrown entities are hurt more often.
        long firstDamageTick = 10L;
        if (activeElapsed < firstDamageTick) {
            return;
        }
        int tickInterval = thrower != null ? THROWN_TICK_INTERVAL : SKY_TICK_INTERVAL;
        // Unthrown, the warning ends at elapsed 40, the first hit lands at 50, then 70, 90 and so
        // on. Thrown, hits land at 10, 15, 20 and so on.
        if ((activeElapsed - firstDamageTick) % tickInterval != 0L) {
            return;
        }

        float damage = skyDamage(entity, aboveBy);
        // Fame is read before the hit so that creditKill receives the value from before the kill.
        ServerPlayer responsible = RegulusFame.responsible(thrower);
        double fameBefore = responsible == null ? 0.0 : RegulusFame.fameOf(responsible);
        boolean died = exactHurt(entity, pressureSource(level, SKY_PRESSURE, thrower), damage);
        if (died && responsible != null) {
            RegulusFame.creditKill(responsible, entity, fameBefore);
        }
    }

    /**
     * Health 20 at 10 blocks up gives 20 × 0.09 = 1.8. At 0 blocks up it gives 0.6, which is
     * raised to the floor of 1.0. Results are also capped at MAX_DAMAGE.
     */
    public static float skyDamage(LivingEntity entity, double aboveBy) {
        double fraction = Math.min(1.0, SKY_BASE_FRACTION + SKY_FRACTION_PER_BLOCK * Math.max(0.0, aboveBy));
        return (float) Math.min(MAX_DAMAGE, Math.max(1.0, entity.m_21233_() * fraction));
    }

    /**
     * Returns level 1 while its argument is under 40. tickSky passes time past the warning, so an
     * unthrown entity shows level 1 until 80 ticks of exposure and a thrown one until 40. After
     * that the level depends on height: 2 below 5 blocks up, 3 below 15, and 4 above that.
     */
    private static int skyPressure(long activeElapsed, double aboveBy) {
        if (activeElapsed < SKY_WARN_TICKS) {
            return 1;
        }
        if (aboveBy < 5.0) {
            return 2;
        }
        if (aboveBy < 15.0) {
            return 3;
        }
        return 4;
    }

    private static void tickMoon(LivingEntity entity, ServerLevel level) {
        CompoundTag data = entity.getPersistentData();
        // Immune or LIONS_HEART entities lose the timer and effect each tick, so blocksHealing
        // reports false for them.
        if (moonImmune(entity) || entity.m_21023_(RegulusEffects.LIONS_HEART.get())) {
            data.m_128473_(MOON_SINCE);
            removePressure(entity);
            stripHypoxia(entity);
            return;
        }

        stripHypoxia(entity);
        long now = level.m_46467_();
        long since = data.m_128441_(MOON_SINCE) ? data.m_128454_(MOON_SINCE) : now;
        if (!data.m_128441_(MOON_SINCE) || since > now) {
            since = now;
            data.m_128356_(MOON_SINCE, since);
        }
        long elapsed = now - since;
        applyPressure(entity, moonPressure(elapsed), LABEL_MOON);

        // Only multiples of 10 elapsed ticks deal damage, and 0 counts, so the first hit lands on
        // the tick the timer starts.
        if (elapsed % MOON_TICK_INTERVAL != 0L) {
            return;
        }
        if (elapsed >= MOON_EXECUTE_TICK) {
            execute(entity, level);
            return;
        }

        double progressDamage;
        if (elapsed < MOON_MID_START) {
            progressDamage = MOON_EARLY_PER_TICK;
        } else if (elapsed < MOON_PHASE3_START) {
            progressDamage = MOON_MID_PER_TICK;
        } else {
            progressDamage = MOON_LATE_PER_TICK;
        }
        float damage = (float) Math.max(1.0, entity.m_21233_() * progressDamage);
        // The moon source has no attacking entity, so no fame is credited here.
        exactHurt(entity, pressureSource(level, MOON_PRESSURE, null), damage);
    }

    private static int moonPressure(long elapsed) {
        if (elapsed < 20L) return 1;
        if (elapsed < MOON_PHASE3_START) return 2;
        if (elapsed < MOON_EXECUTE_TICK) return 3;
        return 4;
    }

    /**
     * The timer is removed first, so a survivor starts over at phase one. Matching inventory items
     * and death blocks are cleared before the killing step. Players are set to zero health and put
     * straight through death, while other entities take a hit of ten times max health and are
     * forced to die if they survive it.
     */
    private static void execute(LivingEntity entity, ServerLevel level) {
        entity.getPersistentData().m_128473_(MOON_SINCE);
        stripTotems(entity);
        RegulusDeath.clearDeathBlocks(entity);
        DamageSource source = pressureSource(level, MOON_PRESSURE, null);
        if (entity instanceof ServerPlayer player) {
            if (player.m_21223_() > 0.0F) {
                player.m_21153_(0.0F);
            }
            player.m_6667_(source);
            return;
        }
        entity.f_19802_ = 0;
        entity.m_6469_(source, Math.max(1.0F, entity.m_21233_() * MOON_EXECUTE_MULTIPLIER));
        if (entity.m_6084_()) {
            entity.m_21153_(0.0F);
            entity.m_6667_(source);
        }
    }

    /**
     * For players, every inventory slot is scanned. Other entities are checked only in the main
     * hand and offhand. Matching stacks are replaced with the empty stack.
     */
    private static void stripTotems(LivingEntity entity) {
        if (entity instanceof Player player) {
            for (int index = 0; index < player.m_150109_().m_6643_(); index++) {
                if (player.m_150109_().m_8020_(index).m_150930_(Items.f_42747_)) {
                    player.m_150109_().m_6836_(index, ItemStack.f_41583_);
                }
            }
            return;
        }
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            if (entity.m_6844_(slot).m_150930_(Items.f_42747_)) {
                entity.m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Only server players are affected. The effect amplifier is pressure minus one, and it is
     * reapplied when missing, at another level, or close to running out. The action-bar text is
     * sent every 10 ticks of the player's tick count.
     */
    private static void applyPressure(LivingEntity entity, int pressure, String label) {
        if (entity instanceof ServerPlayer player) {
            var effect = RegulusEffects.ENVIRONMENT_PRESSURE.get();
            MobEffectInstance active = player.m_21124_(effect);
            if (active == null || active.m_19564_() != pressure - 1 || active.m_19557_() < 20) {
                player.m_7292_(new MobEffectInstance(effect, PRESSURE_DURATION, pressure - 1, false, false, true));
            }
            if (player.f_19797_ % 10 == 0) {
                player.m_5661_(Component.m_237113_("§d环境压迫 " + roman(pressure) + "§8 · §7" + label), true);
            }
        }
    }

    public static void removePressure(LivingEntity entity) {
        var effect = RegulusEffects.ENVIRONMENT_PRESSURE.get();
        if (entity.m_21023_(effect)) {
            entity.m_21195_(effect);
        }
    }

    public static void stripHypoxia(LivingEntity entity) {
        if (entity.m_21220_().isEmpty()) {
            return;
        }
        // Matches are collected first because removing effects inside the loop would change the
        // collection being iterated.
        ArrayList<MobEffect> removed = null;
        for (var instance : entity.m_21220_()) {
            MobEffect effect = instance.m_19544_();
            if (!isHypoxiaLike(effect)) {
                continue;
            }
            if (removed == null) {
                removed = new ArrayList<>();
            }
            removed.add(effect);
        }
        if (removed == null) {
            return;
        }
        for (MobEffect effect : removed) {
            entity.m_21195_(effect);
        }
    }

    public static boolean isHypoxiaLike(MobEffect effect) {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        // An unregistered effect gets an empty id, so only its display name can match.
        String id = key == null ? "" : key.m_135815_().toLowerCase(Locale.ROOT);
        String name = effect.m_19482_().getString().toLowerCase(Locale.ROOT);
        for (String needle : HYPOXIA_KEYS) {
            if (id.contains(needle) || name.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any level outside 2 to 4, including 1, is shown as I.
     */
    private static String roman(int level) {
        return switch (level) {
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            default -> "I";
        };
    }

    /**
     * Deals damage that still lands as the full requested amount after armour and other
     * reductions, and returns whether the entity died. The request is clamped to 0.01 to
     * MAX_DAMAGE, and the recent-hit cooldown is reset so the hit is not ignored.
     */
    private static boolean exactHurt(LivingEntity entity, DamageSource source, float requested) {
        if (entity == null || !entity.m_6084_()) {
            return false;
        }
        float target = Math.min(Math.max(requested, 0.01F), MAX_DAMAGE);
        float before = entity.m_21223_();
        entity.f_19802_ = 0;
        entity.m_6469_(source, target);
        if (!entity.m_6084_()) {
            return true;
        }

        float actual = Math.max(0.0F, before - entity.m_21223_());
        // Example: health 20, target 6, and armour lets only 3 through, so health becomes 17,
        // hidden is 3, and health is set to 14 below.
        float hidden = target - actual;
        if (hidden <= EXACT_DAMAGE_EPSILON) {
            return false;
        }

        float current = entity.m_21223_();
        // When the shortfall would finish the entity, health drops to at most 0.01 and a second
        // hit of at least 1 delivers the death through the normal damage path.
        if (hidden + EXACT_DAMAGE_EPSILON >= current) {
            entity.m_21153_(Math.min(current, 0.01F));
            entity.f_19802_ = 0;
            entity.m_6469_(source, Math.max(1.0F, hidden));
            // If the second hit was absorbed too, an entity the first hit never touched is forced
            // to die. Otherwise its health is put back to its value before the second hit.
            if (entity.m_6084_() && entity.m_21223_() < 1.0F) {
                if (actual <= EXACT_DAMAGE_EPSILON) {
                    entity.m_21153_(0.0F);
                    entity.m_6667_(source);
                } else {
                    entity.m_21153_(current);
                }
            }
        } else {
            entity.m_21153_(current - hidden);
        }
        return !entity.m_6084_();
    }

    private static DamageSource pressureSource(ServerLevel level, ResourceKey<DamageType> key, Entity thrower) {
        try {
            var holder = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(key);
            // The thrower is both the direct and the causing entity, and it is null for moon
            // damage.
            return new DamageSource(holder, thrower, thrower);
        } catch (RuntimeException ignored) {
            // Fall back to a built-in damage source when the damage type cannot be resolved.
            return level.m_269111_().m_269264_();
        }
    }

    public static boolean moonImmune(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        if (ReinhardHook.hasSuffocationBlessing(entity)) {
            return true;
        }

        // Name and entity-type path are both lowercased before matching, so a type path such as
        // dark_jogo matches the entry jogo.
        String name = entity.m_7755_().getString().toLowerCase(Locale.ROOT);
        ResourceLocation entityIdLocation = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        String entityId = entityIdLocation == null ? "" : entityIdLocation.m_135815_().toLowerCase(Locale.ROOT);
        for (String immune : MOON_IMMUNE_NAMES) {
            if (name.contains(immune) || entityId.contains(immune)) {
                return true;
            }
        }
        return false;
    }
}
