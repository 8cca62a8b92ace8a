/*
 * Listens for damage, shield-block and heal events after register adds an instance to the event
 * bus. Each player attack with the greatsword in the main hand first lets the bubble spell count
 * the hit, then deals true damage as a share of the target's maximum health, then adds an erosion
 * stack. Erosion stacks live in the target's persistent data alongside the TIDAL_EROSION effect;
 * going past nine turns them into healing block and a 30-second lockout. Heal events are reduced
 * by 10% per active stack. A static flag mutes the damage and block handlers while this class
 * deals its own damage.
 */
package cn.ixvemex.generated.eschatondragon;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

/**
 * Abyssal greatsword combat state: 窒息, 渐蚀 stacks (1-9), healing block, and shield reflection.
 */
public final class AbyssalGreatswordMechanics {
    /**
     * 3% of maximum health per hit, and 6% on a bubble burst.
     */
    private static final float ASPHYXIA_RATIO = 0.03f;
    static final int EROSION_MAX_STACKS = 9;
    /**
     * Nine stacks cut healing by 90%.
     */
    private static final float EROSION_HEAL_PER_STACK = 0.10f;
    private static final int EROSION_EFFECT_TICKS = 30 * 20;
    private static final int EROSION_COOLDOWN_TICKS = 30 * 20;
    private static final int HEALING_BLOCK_TICKS = 10 * 20;
    private static final float REFLECT_RATIO = 0.5f;
    private static final int BLOCK_DEBUFF_TICKS = 5 * 20;

    private static final String STACKS_KEY = "eschaton_tidal_stacks";
    private static final String COOLDOWN_KEY = "eschaton_tidal_cooldown";
    /**
     * Re-entrancy guard, set only inside try/finally around this class's own damage calls.
     */
    private static boolean applyingExtraDamage;

    private AbyssalGreatswordMechanics() {}

    /**
     * An instance is registered because the handlers are instance methods.
     */
    public static void register() {
        NeoForge.EVENT_BUS.register(new AbyssalGreatswordMechanics());
    }

    @SubscribeEvent
    public void damageDealt(LivingDamageEvent.Pre event) {
        // Stops the asphyxia and reflected damage from triggering this handler again.
        if (applyingExtraDamage) return;
        LivingEntity target = event.getEntity();
        // Only direct player attacks count; the true-damage sources used below do not match this
        // type.
        if (target.level().isClientSide() || !event.getSource().is(DamageTypes.PLAYER_ATTACK)) return;
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        if (player == target || !player.getMainHandItem().is(GeneratedMod.ABYSSAL_GREATSWORD.get())) return;

        // The bubble runs first because its burst result picks the asphyxia multiplier and may
        // double the event damage.
        boolean burst = AbyssalBubbleSpell.onGreatswordHit(player, target, event);
        applyAsphyxia(player, target, burst ? AbyssalBubbleSpell.BURST_MULTIPLIER : 1.0f);
        applyErosion(target);
    }

    private static void applyAsphyxia(Player player, LivingEntity target, float multiplier) {
        applyingExtraDamage = true;
        try {
            GeneratedMod.trueDamageByMaxHealth(target, GeneratedMod.eschatonDamage(target.level(), player),
                    ASPHYXIA_RATIO * multiplier);
        } finally {
            applyingExtraDamage = false;
        }
    }

    @SubscribeEvent
    public void shieldBlock(LivingShieldBlockEvent event) {
        if (event.getEntity().level().isClientSide() || applyingExtraDamage) return;
        // The rest applies only while the blocking player is using the greatsword.
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack blocking = player.getUseItem();
        if (blocking.isEmpty() || !blocking.is(GeneratedMod.ABYSSAL_GREATSWORD.get())) return;

        player.getPersistentData().putBoolean("eschaton_greatsword_blocked", true);
        // Map 3s block aftermath onto Minecraft's 60-tick item cooldown and 5s/Slowness II/Weakness II.
        player.getCooldowns().addCooldown(blocking.getItem(), 60);
        player.addEffect(new MobEffectInstance(
                MobEffects.MOVEMENT_SLOWDOWN, BLOCK_DEBUFF_TICKS, 1, true, true, true));
        player.addEffect(new MobEffectInstance(
                MobEffects.WEAKNESS, BLOCK_DEBUFF_TICKS, 1, true, true, true));

        Entity source = event.getDamageSource().getEntity();
        // Reflection and erosion are skipped for sourceless damage and for self-inflicted damage.
        if (source instanceof LivingEntity attacker && attacker != player) {
            reflect(player, attacker, event.getBlockedDamage());
            applyErosion(attacker);
        }
    }

    /**
     * Returns half the blocked damage as true damage, so 8 blocked becomes 4 reflected. The check
     * is written as !(reflected > 0) so that it also rejects NaN.
     */
    private static void reflect(Player player, LivingEntity attacker, float blockedDamage) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }
        float reflected = EschatonBalance.finite(blockedDamage * REFLECT_RATIO, 0.0f);
        if (!(reflected > 0.0f)) return;
        applyingExtraDamage = true;
        try {
            attacker.hurt(GeneratedMod.trueDamage(level, player), reflected);
        } finally {
            applyingExtraDamage = false;
        }
    }

    /**
     * Does nothing while healing block is active or before the stored lockout time. A stored count
     * whose effect has worn off restarts from zero. At 9 stacks the next application clears the
     * stacks and effect, sets a 600-tick lockout and applies healing block for 200 ticks.
     */
    static void applyErosion(LivingEntity target) {
        if (target == null || target.level().isClientSide() || !target.isAlive()) return;
        if (target.hasEffect(GeneratedMod.HEALING_BLOCK)) return;

        CompoundTag data = target.getPersistentData();
        long now = target.level().getGameTime();
        if (now < data.getLong(COOLDOWN_KEY)) return;

        int stacks = data.getInt(STACKS_KEY);
        if (stacks > 0 && !target.hasEffect(GeneratedMod.TIDAL_EROSION)) {
            stacks = 0;
            data.putInt(STACKS_KEY, 0);
        }
        int next = stacks + 1;
        if (next > EROSION_MAX_STACKS) {
            data.putInt(STACKS_KEY, 0);
            data.putLong(COOLDOWN_KEY, now + EROSION_COOLDOWN_TICKS);
            target.removeEffect(GeneratedMod.TIDAL_EROSION);
            HealingBlock.apply(target, HEALING_BLOCK_TICKS);
            return;
        }
        data.putInt(STACKS_KEY, next);
        // The amplifier is the stack count minus one, so stack 1 is amplifier 0.
        target.addEffect(new MobEffectInstance(
                GeneratedMod.TIDAL_EROSION, EROSION_EFFECT_TICKS, next - 1, false, true, true));
    }

    /**
     * Counts stacks only while the effect is active, capped at EROSION_MAX_STACKS.
     */
    static int stacks(LivingEntity target) {
        if (target == null) {
            return 0;
        }
        int stacks = target.getPersistentData().getInt(STACKS_KEY);
        if (stacks <= 0) {
            return 0;
        }
        if (!target.hasEffect(GeneratedMod.TIDAL_EROSION)) {
            return 0;
        }
        return Math.min(stacks, EROSION_MAX_STACKS);
    }

    @SubscribeEvent
    public void onHeal(LivingHealEvent event) {
        int stacks = stacks(event.getEntity());
        if (stacks <= 0) return;
        // Three stacks give a factor of 0.7, so a heal of 10 becomes 7.
        float factor = Math.max(0.0f, 1.0f - EROSION_HEAL_PER_STACK * stacks);
        event.setAmount(event.getAmount() * factor);
    }
}
