/*
 * Tracks a charge bound to one spell element for entities wearing the core, stored as keys in the
 * entity's persistent NBT that every method here reads and writes. onElementDamage builds charge
 * from element hits, up to MAX_CHARGE, when it sets a ready flag. The next hit of that element
 * then starts a 600-tick resonance and keeps only 35% of the charge. tick must run every server
 * tick to fire area pulses during resonance, keep the transparency effect applied, decay charge
 * out of combat and clear expired state. onDamaged drains charge when hit, and sync pushes a
 * snapshot to the client after changes and periodically.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class ResonanceCore {
    public static final String ITEM_ID = "resonance_core";
    public static final String SLOT = "magic_accessory";

    public static final double MAX_CHARGE = 100.0D;
    /**
     * At a full charge of 100, spellDamageMultiplier gives 1 + 100 × 0.0035 = 1.35.
     */
    public static final double PER_CHARGE_BONUS = 0.0035D;
    public static final double RESONANCE_COST_RATIO = 0.65D;
    /**
     * 600 game ticks is 30 seconds at 20 ticks per second, the same rate the HUD uses to show
     * seconds.
     */
    public static final int RESONANCE_TICKS = 600;
    /**
     * Pulses fall at offsets 0, 30, …, 570 of a 600-tick resonance, so there are at most 20 pulses
     * per resonance.
     */
    public static final int PULSE_INTERVAL = 30;
    public static final double PULSE_RADIUS = 8.0D;
    public static final float PULSE_DAMAGE = 50.0F;
    /**
     * Element hits that come within 5 ticks of the last charge gain add no charge.
     */
    public static final int CHARGE_COOLDOWN = 5;
    public static final double CRIT_CHARGE = 2.0D;
    public static final double NORMAL_CHARGE = 1.0D;

    /**
     * Drains from taking damage happen at most once every 8 ticks; the same KEY_LAST_DRAIN
     * timestamp also paces out-of-combat decay.
     */
    public static final int DAMAGE_LOSS_COOLDOWN = 8;
    public static final double TRANSPARENCY_DAMAGE = 1.15D;
    public static final double TRANSPARENCY_CRIT_CHANCE = 0.10D;
    public static final double TRANSPARENCY_CRIT_DAMAGE = 0.35D;

    /**
     * After 1200 ticks with no element hit, charge decays by DECAY_PER_SECOND once every 20 ticks.
     */
    public static final int OUT_OF_COMBAT_TICKS = 20 * 60;
    public static final double DECAY_PER_SECOND = 4.0D;
    /**
     * Taking damage removes 1.5 charge, but only while charge is at least DAMAGE_LOSS_THRESHOLD.
     */
    public static final double DAMAGE_LOSS = 1.5;
    public static final double DAMAGE_LOSS_THRESHOLD = 50.0;

    /**
     * Absent keys read back as 0, "" or false through CompoundTag's defaults, which is the "no
     * state" baseline that tick and reset rely on.
     */
    private static final String KEY_CHARGE = "DimensionalManaCoreCharge";
    private static final String KEY_ELEMENT = "DimensionalManaCoreElement";
    private static final String KEY_LAST_CHARGE = "DimensionalManaCoreLastCharge";
    private static final String KEY_LAST_DRAIN = "DimensionalManaCoreLastDrain";
    private static final String KEY_LAST_HIT = "DimensionalManaCoreLastHit";
    /**
     * Holds an absolute game time; 0 means no resonance is pending or running.
     */
    private static final String KEY_RESONANCE_END = "DimensionalManaCoreResonanceEnd";
    private static final String KEY_RESONANCE_NEXT = "DimensionalManaCoreResonanceNext";
    /**
     * Set when charge reaches MAX_CHARGE; cleared when resonance starts, when charge drops below
     * the cap or when the element changes.
     */
    private static final String KEY_READY = "DimensionalManaCoreReady";

    private ResonanceCore() {
    }

    public static boolean equipped(LivingEntity entity) {
        return MagicEquipment.equippedCount(entity, ITEM_ID, SLOT) > 0;
    }

    public static String element(LivingEntity entity) {
        // Gives "" both for a null entity and for an entity that has never bound an element.
        return entity == null ? "" : entity.getPersistentData().getString(KEY_ELEMENT);
    }

    public static double charge(LivingEntity entity) {
        return entity == null ? 0.0D : entity.getPersistentData().getDouble(KEY_CHARGE);
    }

    /**
     * Example: end 1600 and game time 1000 give 600; once the game time passes end the value is
     * clamped to 0 instead of going negative.
     */
    public static int resonanceTicksLeft(LivingEntity entity) {
        if (entity == null) {
            return 0;
        }
        long left = entity.getPersistentData().getLong(KEY_RESONANCE_END) - entity.level().getGameTime();
        return (int) Math.max(0L, left);
    }

    public static boolean inResonance(LivingEntity entity) {
        return resonanceTicksLeft(entity) > 0;
    }

    /**
     * Only the element currently bound to the core is boosted; the stored charge is clamped to
     * 0..100 first, so a charge of 40 gives 1 + 40 × 0.0035 = 1.14.
     */
    public static double spellDamageMultiplier(LivingEntity caster, String elementId) {
        if (caster == null || elementId == null || !equipped(caster)) {
            return 1.0D;
        }
        CompoundTag data = caster.getPersistentData();
        if (!elementId.equals(data.getString(KEY_ELEMENT))) {
            return 1.0D;
        }
        double charge = Math.min(MAX_CHARGE, Math.max(0.0D, data.getDouble(KEY_CHARGE)));
        return charge <= 0.0D ? 1.0D : 1.0D + charge * PER_CHARGE_BONUS;
    }

    public static double transparencyDamageMultiplier(LivingEntity caster) {
        return transparencyActive(caster) ? TRANSPARENCY_DAMAGE : 1.0D;
    }

    /**
     * Outside resonance this returns 0 rather than 1, unlike the damage multiplier.
     */
    public static double transparencyCritChance(LivingEntity caster) {
        return transparencyActive(caster) ? TRANSPARENCY_CRIT_CHANCE : 0.0D;
    }

    public static double transparencyCritDamage(LivingEntity caster) {
        return transparencyActive(caster) ? TRANSPARENCY_CRIT_DAMAGE : 0.0D;
    }

    /**
     * All three transparency bonuses depend on this check: the core must be equipped and the
     * resonance end must still be in the future.
     */
    public static boolean transparencyActive(LivingEntity caster) {
        return caster != null && equipped(caster) && inResonance(caster);
    }

    /**
     * Runs only for a server player wearing the core. The hit timestamp is stored before any early
     * return, so hits during resonance or during the charge cooldown still reset the out-of-combat
     * timer.
     */
    public static void onElementDamage(LivingEntity caster, String elementId, boolean critical) {
        if (!(caster instanceof ServerPlayer player) || elementId == null || elementId.isEmpty()) {
            return;
        }
        if (player.level().isClientSide || !equipped(player)) {
            return;
        }
        long now = player.level().getGameTime();
        CompoundTag data = player.getPersistentData();
        // Hitting with a different element rebinds the core and throws away its charge and ready
        // flag, but leaves any running resonance untouched.
        if (!elementId.equals(data.getString(KEY_ELEMENT))) {
            data.putString(KEY_ELEMENT, elementId);
            data.putDouble(KEY_CHARGE, 0.0D);
            data.putBoolean(KEY_READY, false);
        }
        data.putLong(KEY_LAST_HIT, now);
        // While resonance runs, hits neither charge nor trigger another resonance.
        if (now < data.getLong(KEY_RESONANCE_END)) {
            sync(player);
            return;
        }
        // Reaching full charge only arms the core; resonance starts on the next hit of the bound
        // element. Example: a charge of 100 becomes 35. Setting the next pulse time to now makes
        // the first pulse fire on the first tick call at or after now.
        if (data.getBoolean(KEY_READY)) {
            double remaining = Math.min(MAX_CHARGE, data.getDouble(KEY_CHARGE)) * 0.35D;
            data.putDouble(KEY_CHARGE, Math.max(0.0D, remaining));
            data.putBoolean(KEY_READY, false);
            data.putLong(KEY_RESONANCE_END, now + RESONANCE_TICKS);
            data.putLong(KEY_RESONANCE_NEXT, now);
            applyTransparency(player);
            player.displayClientMessage(Component.translatable("message.dimensional_mana.resonance_core.resonance", elementName(elementId)).withStyle(ChatFormatting.AQUA), true);
            if (player.level() instanceof ServerLevel server) {
                server.playSound(null, player.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1.0F, 1.25F);
            }
            sync(player);
            return;
        }
        // The cooldown is checked against the last gain, not the last hit, so hits spaced 3 ticks
        // apart gain charge on only every other hit.
        if (now - data.getLong(KEY_LAST_CHARGE) < CHARGE_COOLDOWN) {
            sync(player);
            return;
        }
        data.putLong(KEY_LAST_CHARGE, now);
        double gain = critical ? CRIT_CHARGE : NORMAL_CHARGE;
        // A critical hit adds 2 and a normal hit adds 1, capped at 100; for example 99 + 2 becomes
        // 100 and sets the ready flag.
        double charge = Math.min(MAX_CHARGE, Math.max(0.0D, data.getDouble(KEY_CHARGE)) + gain);
        data.putDouble(KEY_CHARGE, charge);
        if (charge >= MAX_CHARGE) {
            data.putBoolean(KEY_READY, true);
            player.displayClientMessage(Component.translatable("message.dimensional_mana.resonance_core.full").withStyle(ChatFormatting.RED, ChatFormatting.BOLD), true);
        }
        sync(player);
    }

    /**
     * Drains nothing below 50 charge or within 8 ticks of the previous drain; a drain from 100
     * leaves 98.5, which also disarms the ready flag.
     */
    public static void onDamaged(LivingEntity victim) {
        if (!(victim instanceof ServerPlayer player) || player.level().isClientSide || !equipped(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        double charge = data.getDouble(KEY_CHARGE);
        if (charge < DAMAGE_LOSS_THRESHOLD) {
            return;
        }
        long now = player.level().getGameTime();
        if (now - data.getLong(KEY_LAST_DRAIN) < DAMAGE_LOSS_COOLDOWN) {
            return;
        }
        data.putLong(KEY_LAST_DRAIN, now);
        charge = Math.max(0.0D, charge - DAMAGE_LOSS);
        data.putDouble(KEY_CHARGE, charge);
        if (charge < MAX_CHARGE) {
            data.putBoolean(KEY_READY, false);
        }
        sync(player);
    }

    /**
     * Unequipped players with any leftover state are reset once (reset also syncs). Otherwise they
     * are synced every 20 ticks so the client keeps seeing equipped = false.
     */
    public static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        long now = player.level().getGameTime();
        if (!equipped(player)) {
            boolean hasState = data.getDouble(KEY_CHARGE) != 0.0D
                || data.getLong(KEY_RESONANCE_END) != 0L
                || !data.getString(KEY_ELEMENT).isEmpty()
                || data.getBoolean(KEY_READY);
            if (hasState) {
                reset(player);
            } else if (now % 20L == 0L) {
                sync(player);
            }
            return;
        }
        // Example of decay, 4 per 20 ticks: 10 → 6 → 2 → 0. The charge > 0 guard stops decay, and
        // its timestamp writes, once the charge is empty.
        if (data.getDouble(KEY_CHARGE) > 0.0D && now - data.getLong(KEY_LAST_HIT) > OUT_OF_COMBAT_TICKS && now - data.getLong(KEY_LAST_DRAIN) >= 20L) {
            data.putLong(KEY_LAST_DRAIN, now);
            double charge = Math.max(0.0D, data.getDouble(KEY_CHARGE) - DECAY_PER_SECOND);
            data.putDouble(KEY_CHARGE, charge);
            if (charge < MAX_CHARGE) {
                data.putBoolean(KEY_READY, false);
            }
        }

        long end = data.getLong(KEY_RESONANCE_END);
        // The transparency effect is reapplied every tick during resonance; applyTransparency
        // skips the call when the existing effect is still close enough to the remaining time.
        if (end > now) {
            long next = data.getLong(KEY_RESONANCE_NEXT);
            if (now >= next) {
                pulse(player, data.getString(KEY_ELEMENT));
                data.putLong(KEY_RESONANCE_NEXT, now + PULSE_INTERVAL);
            }
            applyTransparency(player);
        } else if (end != 0L) {
            data.putLong(KEY_RESONANCE_END, 0L);
            data.putLong(KEY_RESONANCE_NEXT, 0L);
            clearTransparency(player);
        }

        if (now % 5L == 0L) {
            sync(player);
        }
    }

    /**
     * The box is ±8 horizontally and ±4 vertically, and the squared-distance filter then trims it
     * to a sphere of radius 8, so targets sit within 8 blocks and at most 4 blocks above or below.
     * The wearer is excluded, and every other living entity found takes 50 damage through
     * NewSpellSystem with the resolved element, which may be null for an unknown id.
     */
    private static void pulse(ServerPlayer player, String elementId) {
        if (!(player.level() instanceof ServerLevel server) || elementId.isEmpty()) {
            return;
        }
        ElementType element = ElementType.byId(elementId);
        int color = element == null ? 0xC85BFF : (element.color() & 0xFFFFFF);
        Vec3 center = player.position();

        List<LivingEntity> targets = server.getEntitiesOfClass(LivingEntity.class,
            new AABB(center, center).inflate(PULSE_RADIUS, 4.0D, PULSE_RADIUS),
            candidate -> candidate != player && candidate.isAlive() && candidate.distanceToSqr(center) <= PULSE_RADIUS * PULSE_RADIUS);
        for (LivingEntity target : targets) {
            NewSpellSystem.damage(player, target, PULSE_DAMAGE, element);
        }

        // The RGB bytes are split into 0–1 floats; the fallback 0xC85BFF gives 200/255, 91/255 and
        // 255/255.
        server.sendParticles(new DustParticleOptions(new Vector3f(
            ((color >> 16) & 0xFF) / 255.0F,
            ((color >> 8) & 0xFF) / 255.0F,
            (color & 0xFF) / 255.0F), 1.6F),
            center.x, center.y + 0.6D, center.z, 90, PULSE_RADIUS * 0.55D, 0.7D, PULSE_RADIUS * 0.55D, 0.02D);
        server.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1.0F, 0.85F);
    }

    /**
     * The effect is only re-added when it is missing or more than 20 ticks shorter than the
     * remaining resonance. Example: remaining 500 with 490 left is skipped, and 470 left is
     * refreshed to 500. The constructor flags give amplifier 0, ambient, no particles and a
     * visible icon.
     */
    private static void applyTransparency(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel)) {
            return;
        }
        int remaining = resonanceTicksLeft(player);
        if (remaining <= 0) {
            return;
        }
        MobEffectInstance current = player.getEffect(NewSpellContent.MANA_TRANSPARENCY);
        if (current != null && current.getDuration() >= remaining - 20) {
            return;
        }
        player.addEffect(new MobEffectInstance(NewSpellContent.MANA_TRANSPARENCY, remaining, 0, true, false, true));
    }

    private static void clearTransparency(ServerPlayer player) {
        if (player.hasEffect(NewSpellContent.MANA_TRANSPARENCY)) {
            player.removeEffect(NewSpellContent.MANA_TRANSPARENCY);
        }
    }

    /**
     * Clears every key, timestamps included, so a later equip starts with no cooldowns; it then
     * removes the effect and syncs the client.
     */
    public static void reset(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.putDouble(KEY_CHARGE, 0.0D);
        data.putString(KEY_ELEMENT, "");
        data.putLong(KEY_LAST_CHARGE, 0L);
        data.putLong(KEY_LAST_DRAIN, 0L);
        data.putLong(KEY_LAST_HIT, 0L);
        data.putLong(KEY_RESONANCE_END, 0L);
        data.putLong(KEY_RESONANCE_NEXT, 0L);
        data.putBoolean(KEY_READY, false);
        clearTransparency(player);
        sync(player);
    }

    public static void sync(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Charge is clamped to 0..100 before sending, and ticks left are computed from the current
        // game time, so the client receives a countdown rather than an absolute end time.
        double charge = Math.max(0.0D, Math.min(MAX_CHARGE, data.getDouble(KEY_CHARGE)));
        PacketDistributor.sendToPlayer(player, new ResonanceCoreSyncPayload(
            charge,
            data.getString(KEY_ELEMENT),
            resonanceTicksLeft(player),
            data.getBoolean(KEY_READY),
            equipped(player)
        ));
    }

    /**
     * A null, empty or unknown id falls back to the arcane label.
     */
    public static Component elementName(String elementId) {
        if (elementId == null || elementId.isEmpty()) {
            return Component.translatable("gui.dimensional_mana.medium.arcane");
        }
        ElementType element = ElementType.byId(elementId);
        return element == null ? Component.translatable("gui.dimensional_mana.medium.arcane") : Component.translatable(element.translationKey());
    }

    public static int elementColor(String elementId) {
        ElementType element = elementId == null || elementId.isEmpty() ? null : ElementType.byId(elementId);
        // Forces full alpha onto the element's RGB; the fallback has the same hue as the pulse
        // particle fallback.
        return element == null ? 0xFFC85BFF : (0xFF000000 | (element.color() & 0xFFFFFF));
    }
}
