/*
 * Server-side rules for a wearable piece of gear with two forms: attack form raises melee damage
 * and doubles damage taken, and defense form enables Last Stand. It also covers a summoned shadow,
 * a duel banner and a one-time rescue from death that must be paid for by a kill. Every timer is
 * stored as an absolute gameTime deadline in player NBT and read back through remainingCooldown.
 * The four keys listed in persistedKey live in EschatonCurses.persistedFlags, and the rest live in
 * the player's persistent data. The public tick method does the upkeep: attribute modifiers, the
 * hunger lock, the aura and a HUD sync through WarriorSoulPayload every 10 ticks. The subscribed
 * handlers deal with the Doom timer for every player, kills, chunk unloads and logout.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "eschaton_dragon")
public final class WarriorSoulCrane {
    public static final int SLOT_SHADOW = 2;
    public static final int SLOT_LAST_STAND = 3;
    public static final int SLOT_DUEL = 4;

    /**
     * Durations are in ticks. Cooldown messages divide by 20 to show seconds, so
     * FORM_COOLDOWN_TICKS of 2400 shows as 120.0.
     */
    public static final int FORM_COOLDOWN_TICKS = 2400;
    public static final int DUEL_COOLDOWN_TICKS = 1200;
    public static final float FORM_COST = 100F;
    public static final float DUEL_COST = 5F;
    public static final int LAST_STAND_TICKS = 400;
    public static final int DOOM_WINDOW_TICKS = 100;
    public static final int DOOM_COOLDOWN_TICKS = 3600;
    public static final int DUEL_BANNER_TICKS = 400;

    // All remaining-time state is stored as a deadline gameTime. A deadline further ahead than
    // this guard is treated as corrupt and cleared.
    private static final long MAX_TRACKED_TICKS = Math.max(FORM_COOLDOWN_TICKS,
            Math.max(DUEL_COOLDOWN_TICKS, DOOM_COOLDOWN_TICKS)) * 2L;

    /**
     * Keys into player NBT. FORM_KEY holds a boolean, SHADOW_KEY holds a UUID, and every other key
     * holds a gameTime deadline.
     */
    private static final String FORM_KEY = "eschaton_warrior_attack_form";
    private static final String FORM_COOLDOWN_KEY = "eschaton_warrior_form_cooldown";
    private static final String DUEL_COOLDOWN_KEY = "eschaton_warrior_duel_cooldown";
    private static final String DUEL_END_KEY = "eschaton_warrior_duel_end";
    private static final String LAST_STAND_KEY = "eschaton_warrior_last_stand";
    private static final String DOOM_KEY = "eschaton_warrior_doom";
    private static final String DOOM_COOLDOWN_KEY = "eschaton_warrior_doom_cooldown";
    private static final String SHADOW_KEY = "eschaton_warrior_shadow";

    // Damage-shaping buffs ride on the holder as transient modifiers recomputed every holder tick.
    private static final ResourceLocation ATTACK_FORM_ID =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "warrior_soul_attack_form");
    private static final ResourceLocation HUBRIS_ID =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "warrior_soul_hubris");

    // UUID-keyed state, released on logout through forget().
    private static final Set<UUID> FORCED_DEATH = ConcurrentHashMap.newKeySet();
    /**
     * Food level to hold during Last Stand, keyed by player. maintainHunger pushes any rise back
     * down to it.
     */
    private static final Map<UUID, Integer> HUNGER_SNAPSHOT = new ConcurrentHashMap<>();

    // Every live shadow on the server, so chunk unloading can remove them by scanning this
    // small set instead of every loaded entity.
    static final Set<WarriorShadowEntity> LIVE_SHADOWS = ConcurrentHashMap.newKeySet();

    /**
     * Keys whose cooldowns creative players skip. The Doom cooldown is not among them.
     */
    private static final Set<String> CREATIVE_NO_COOLDOWN = Set.of(
            FORM_COOLDOWN_KEY, DUEL_COOLDOWN_KEY);

    private WarriorSoulCrane() {}

    /**
     * Selects the four keys stored in EschatonCurses.persistedFlags. Every other key goes to the
     * entity's own persistent data.
     */
    private static boolean persistedKey(String key) {
        return FORM_KEY.equals(key)
                || FORM_COOLDOWN_KEY.equals(key)
                || DUEL_COOLDOWN_KEY.equals(key)
                || DOOM_COOLDOWN_KEY.equals(key);
    }

    /**
     * Used for writes. The OrNull form below is used for reads and removals, and those treat a
     * null tag as absent state: false, 0 or nothing to remove.
     */
    private static CompoundTag stateTag(Player player, String key) {
        return persistedKey(key) ? EschatonCurses.persistedFlags(player) : player.getPersistentData();
    }

    private static CompoundTag stateTagOrNull(Player player, String key) {
        return persistedKey(key) ? EschatonCurses.persistedFlagsOrNull(player) : player.getPersistentData();
    }

    private static boolean hasState(Player player, String key) {
        CompoundTag tag = stateTagOrNull(player, key);
        return tag != null && tag.contains(key);
    }

    private static boolean stateFlag(Player player, String key) {
        CompoundTag tag = stateTagOrNull(player, key);
        return tag != null && tag.getBoolean(key);
    }

    private static void setStateFlag(Player player, String key, boolean value) {
        stateTag(player, key).putBoolean(key, value);
    }

    /**
     * Returns 0 when the key is absent. A positive deadline more than MAX_TRACKED_TICKS (7200)
     * ahead is deleted and reads as 0. For example, at gameTime 1000 a stored 9000 is 8000 ahead,
     * so it is dropped, while 8000 (7000 ahead) is kept.
     */
    private static long stateLong(Player player, String key) {
        CompoundTag tag = stateTagOrNull(player, key);
        if (tag == null) {
            return 0L;
        }
        long value = tag.getLong(key);
        if (value > 0L && value - player.level().getGameTime() > MAX_TRACKED_TICKS) {
            tag.remove(key);
            return 0L;
        }
        return value;
    }

    private static void setStateLong(Player player, String key, long value) {
        stateTag(player, key).putLong(key, value);
    }

    private static void removeState(Player player, String key) {
        CompoundTag tag = stateTagOrNull(player, key);
        if (tag != null) {
            tag.remove(key);
        }
    }

    /**
     * Only checks whether the Warrior Soul Crane kind is worn. Human status and side are checked
     * separately.
     */
    static boolean wearing(Player player) {
        return EschatonGear.wearing(player, EschatonGearItem.Kind.WARRIOR_SOUL_CRANE);
    }

    /**
     * The gate for casting and toggling: server side, gear worn, and the player counts as human.
     */
    static boolean usable(Player player) {
        return player != null
                && !player.level().isClientSide()
                && wearing(player)
                && HumanSoulBlessing.isHuman(player);
    }

    /**
     * An absent flag means attack form, so new holders start in attack form. A null player also
     * reports attack form.
     */
    public static boolean attackForm(Player player) {
        if (player == null) {
            return true;
        }
        return !hasState(player, FORM_KEY) || stateFlag(player, FORM_KEY);
    }

    /**
     * Active while the stored deadline is strictly ahead of now. An absent key reads 0 and so is
     * never active.
     */
    static boolean lastStandActive(Player player) {
        return player != null && stateLong(player, LAST_STAND_KEY) > player.level().getGameTime();
    }

    /**
     * Flips the stored form, then rebuilds the damage modifiers at once so the new melee bonus
     * applies before the next tick. The particles, sound and message are chosen from the form
     * after the flip.
     */
    public static void toggle(ServerPlayer player) {
        if (!usable(player)) {
            return;
        }
        setStateFlag(player, FORM_KEY, !attackForm(player));
        refreshAttributes(player);
        sync(player);
        boolean attack = attackForm(player);
        ServerLevel level = player.serverLevel();
        ring(level, player.getX(), player.getY() + 0.12D, player.getZ(), 1.1D,
                attack ? ParticleTypes.FLAME : ParticleTypes.SOUL_FIRE_FLAME, 18, 0.02D);
        burst(level, player.getX(), player.getY() + 1.0D, player.getZ(),
                attack ? ParticleTypes.CRIT : ParticleTypes.SOUL, 16, 0.50D, 0.05D);
        level.playSound(null, player.blockPosition(),
                attack ? SoundEvents.FIRECHARGE_USE : SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 0.8F, attack ? 1.0F : 1.15F);
        player.displayClientMessage(Component.translatable(
                "eschaton_dragon.warrior_soul.toggle",
                Component.translatable(attack ? "eschaton_dragon.warrior_soul.form.attack" : "eschaton_dragon.warrior_soul.form.defense")), true);
    }

    /** Recompute the form/Hubris damage modifiers. Modifiers are rebuilt only when their
     *  desired value changes. */
    public static void refreshAttributes(Player player) {
        if (player == null) {
            return;
        }
        // Players without an attack damage attribute get no modifiers at all.
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack == null) {
            return;
        }
        boolean equipped = wearing(player) && HumanSoulBlessing.isHuman(player);
        // Both modifiers use ADD_MULTIPLIED_TOTAL, so they stack as factors. A base of 10 with
        // both gives 10 × 1.7 × 0.2 = 3.4.
        if (equipped && attackForm(player)) {
            addOrReplace(attack, ATTACK_FORM_ID, 0.70D); // Attack Form: melee +70%.
        } else {
            attack.removeModifier(ATTACK_FORM_ID);
        }
        // The bar is 40% of max health: with 20 max health, Hubris holds below 8.0. Because this
        // is checked each refresh, it lifts as soon as health rises again.
        boolean hubris = equipped && player.getHealth() < player.getMaxHealth() * 0.40F;
        if (hubris) {
            addOrReplace(attack, HUBRIS_ID, -0.80D); // Hubris: below 40% HP, melee -80%.
        } else {
            attack.removeModifier(HUBRIS_ID);
        }
    }

    /**
     * Leaves an equal modifier in place, so a per-tick refresh does not remove and re-add it. A
     * changed amount is replaced. Transient modifiers are not written to save data.
     */
    private static void addOrReplace(AttributeInstance attribute, ResourceLocation id, double amount) {
        AttributeModifier existing = attribute.getModifier(id);
        if (existing != null) {
            if (existing.amount() == amount) {
                return;
            }
            attribute.removeModifier(id);
        }
        attribute.addTransientModifier(new AttributeModifier(id, amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Removes what only the gear sustains: both modifiers, the hunger lock, a pending forced
     * death, the Last Stand and duel deadlines, and the shadow. Cooldowns and a Doom deadline
     * stay.
     */
    static void onUnequip(Player player) {
        if (player == null || player.level().isClientSide()) {
            return;
        }
        AttributeInstance attack = player.getAttribute(Attributes.ATTACK_DAMAGE);
        if (attack != null) {
            attack.removeModifier(ATTACK_FORM_ID);
            attack.removeModifier(HUBRIS_ID);
        }
        // Drop the hunger snapshot, a pending forced death and the Last Stand and duel timers.
        UUID uuid = player.getUUID();
        HUNGER_SNAPSHOT.remove(uuid);
        clearForcedDeath(player);
        removeState(player, LAST_STAND_KEY);
        removeState(player, DUEL_END_KEY);
        CompoundTag data = player.getPersistentData();
        // Dismiss the summoned shadow if it is still loaded.
        if (data.hasUUID(SHADOW_KEY)
                && player.level() instanceof ServerLevel level
                && level.getEntity(data.getUUID(SHADOW_KEY)) instanceof WarriorShadowEntity shadow) {
            shadow.discard();
        }
        data.remove(SHADOW_KEY);
        // Hide the HUD widget, keeping only a still-running Doom timer visible.
        if (player instanceof ServerPlayer serverPlayer) {
            // remainingCooldown does not remove an expired Doom deadline, so tickDoom can still
            // act on it after the gear is removed.
            int doom = Math.max(0, remainingCooldown(serverPlayer, DOOM_KEY));
            // The first field false hides the widget. All timers are zero except Doom, so a
            // pending Doom stays visible.
            PacketDistributor.sendToPlayer(serverPlayer, new WarriorSoulPayload(
                    false,
                    attackForm(player),
                    0,
                    FORM_COOLDOWN_TICKS,
                    false,
                    new WarriorSoulPayload.Timers(0, doom, 0, 0)));
        }
    }

    /**
     * Refreshes the attributes first, so Hubris follows the current health, then applies the
     * hunger lock and aura. The HUD is resent every 10 ticks, not every tick.
     */
    public static void tick(ServerPlayer player) {
        refreshAttributes(player);
        maintainHunger(player);
        aura(player);
        if (player.tickCount % 10 == 0) {
            sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs for every server player whether or not the gear is worn, so a Doom deadline set by
        // rescue still kills after the gear comes off. Non-wearers with a Doom key get their own
        // sync, since tick does not sync them.
        if (event.getEntity() instanceof ServerPlayer player) {
            tickDoom(player);
            if (player.tickCount % 10 == 0 && hasState(player, DOOM_KEY) && !wearing(player)) {
                sync(player);
            }
        }
    }

    /** Ambient aura: a single particle per interval, with rapid Crit particles while Last
     *  Stand is active. */
    private static void aura(ServerPlayer player) {
        // Worn and human only. Last Stand also shortens the interval from 10 ticks to 4.
        if (!wearing(player) || !HumanSoulBlessing.isHuman(player)) {
            return;
        }
        boolean lastStand = lastStandActive(player);
        int interval = lastStand ? 4 : 10;
        if (player.tickCount % interval != 0) {
            return;
        }
        ParticleOptions type = lastStand ? ParticleTypes.CRIT
                : (attackForm(player) ? ParticleTypes.FLAME : ParticleTypes.SOUL_FIRE_FLAME);
        ServerLevel level = player.serverLevel();
        // One particle at a random point within ±0.35 blocks horizontally and 0.8 to 1.5 blocks
        // above the feet.
        level.sendParticles(type, player.getX() + (player.getRandom().nextDouble() - 0.5D) * 0.7D,
                player.getY() + 0.8D + player.getRandom().nextDouble() * 0.7D, player.getZ() + (player.getRandom().nextDouble() - 0.5D) * 0.7D, 1, 0.0D, 0.02D, 0.0D, 0.0D);
    }

    /** During Last Stand hunger cannot rise on its own; only setHunger may raise it.
     *  The snapshot is dropped once Last Stand ends. */
    private static void maintainHunger(ServerPlayer player) {
        // Outside Last Stand the snapshot is dropped, so the next Last Stand starts from fresh
        // food.
        UUID uuid = player.getUUID();
        if (!lastStandActive(player)) {
            HUNGER_SNAPSHOT.remove(uuid);
            return;
        }
        FoodData food = player.getFoodData();
        int current = food.getFoodLevel();
        // putIfAbsent seeds the snapshot with the current level on the first tick that has none.
        Integer snapshot = HUNGER_SNAPSHOT.putIfAbsent(uuid, current);
        if (snapshot == null) {
            snapshot = current;
        }
        // Any rise is undone, and drops are accepted as the new floor. With snapshot 10: eating to
        // 14 resets to 10, and falling to 8 makes 8 the new snapshot.
        if (current > snapshot) {
            food.setFoodLevel(snapshot);
        } else {
            HUNGER_SNAPSHOT.put(uuid, current);
        }
    }

    /**
     * The one sanctioned way to change food during Last Stand. It clamps to 0..20 and moves the
     * snapshot too, so maintainHunger keeps the new value. For example, a melee hit at 20 food
     * stays at 20.
     */
    private static void setHunger(Player player, int value) {
        FoodData food = player.getFoodData();
        int clamped = Math.max(0, Math.min(20, value));
        food.setFoodLevel(clamped);
        HUNGER_SNAPSHOT.put(player.getUUID(), clamped);
    }

    private static void tickDoom(ServerPlayer player) {
        // An absent or non-positive deadline means no Doom is pending.
        long until = stateLong(player, DOOM_KEY);
        if (until <= 0L) {
            return;
        }
        // A player who is already dying loses the Doom without being killed again.
        if (player.isDeadOrDying()) {
            removeState(player, DOOM_KEY);
            return;
        }
        long now = player.level().getGameTime();
        if (now < until) {
            return;
        }
        removeState(player, DOOM_KEY);
        // Creative and spectator players have the expired Doom cleared without dying, and the HUD
        // is refreshed.
        if (player.isCreative() || player.isSpectator()) {
            sync(player);
            return;
        }
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SMOKE, player.getX(), player.getY() + 1.0D, player.getZ(), 30, 0.5D, 0.8D, 0.5D, 0.02D);
        }
        // The UUID is marked before die() so isForcedDeath can report it while the death is
        // handled. If the player is not dying afterwards, the mark is dropped so it cannot affect
        // a later death.
        FORCED_DEATH.add(player.getUUID());
        player.setHealth(0.0F);
        player.die(player.damageSources().genericKill());
        if (!player.isDeadOrDying()) {
            clearForcedDeath(player);
        }
    }

    /**
     * True only between the Doom kill in tickDoom and clearForcedDeath, or until logout through
     * forget.
     */
    public static boolean isForcedDeath(Player player) {
        return player != null && FORCED_DEATH.contains(player.getUUID());
    }

    public static void clearForcedDeath(Player player) {
        if (player != null) {
            FORCED_DEATH.remove(player.getUUID());
        }
    }

    /**
     * Three independent steps on the same event, in order. An attacker whose own position puts
     * them in banner range deals double. The victim's gear rules then run on that doubled amount.
     * Finally, a player who is the direct source gets the melee-hit effects.
     */
    static void onDamage(LivingDamageEvent.Pre event) {
        if (event.getSource().getEntity() instanceof Player attacker
                && attacker != event.getEntity()
                && DuelBannerEntity.casterInRange(attacker)
                && scalable(event.getNewDamage())) {
            // Runs before onDamageTaken reads getNewDamage, so the factors multiply. A 5-damage
            // hit from such an attacker on an attack-form victim in banner range becomes 5 × 2 × 2
            // × 1.5 = 30.
            event.setNewDamage(event.getNewDamage() * 2.0F);
        }
        if (event.getEntity() instanceof Player victim) {
            onDamageTaken(victim, event);
        }
        if (event.getSource().getDirectEntity() instanceof Player directAttacker
                && directAttacker != event.getEntity()) {
            onMeleeHit(directAttacker);
        }
    }

    /** Multipliers could push very large finite damage past the float range into infinity. */
    private static boolean scalable(float damage) {
        // Infinite, NaN or huge values (half of Float.MAX_VALUE or more) are left unscaled. Below
        // that limit a doubling stays finite.
        return Float.isFinite(damage) && damage < Float.MAX_VALUE / 2.0F;
    }

    private static void onDamageTaken(Player victim, LivingDamageEvent.Pre event) {
        if (!wearing(victim) || !HumanSoulBlessing.isHuman(victim)) {
            return;
        }
        // Starts from the amount possibly already doubled by the attacker step in onDamage.
        float damage = event.getNewDamage();
        if (!scalable(damage)) {
            return;
        }
        // Attack Form doubles all damage taken, regardless of source.
        if (attackForm(victim)) {
            damage *= 2.0F;
        }
        // Last Stand: with at least 3 hunger, the blow is absorbed at the cost of 3 hunger.
        if (lastStandActive(victim)) {
            // With food below 3 the hit is not absorbed and no hunger is spent. setHunger moves
            // the snapshot so the lock keeps the lower food.
            int food = victim.getFoodData().getFoodLevel();
            if (food >= 3) {
                setHunger(victim, food - 3);
                damage = 0.0F;
                if (victim.level() instanceof ServerLevel level) {
                    level.sendParticles(ParticleTypes.CRIT, victim.getX(), victim.getY() + 1.0D,
                            victim.getZ(), 8, 0.4D, 0.5D, 0.4D, 0.05D);
                }
            }
        }
        // Duel Banner: a player near a banner caster takes +50% damage.
        if (DuelBannerEntity.casterInRange(victim)) {
            // Applied after Last Stand, so an absorbed hit stays at 0 however it is multiplied.
            damage *= 1.5F;
        }
        // Writes back only on a change, so untouched hits leave the event unchanged.
        if (damage != event.getNewDamage()) {
            event.setNewDamage(damage);
        }
    }

    /** On a direct hit: a 1% chance of a backlash for 10% of max health, and +1 hunger while
     *  Last Stand is active. */
    private static void onMeleeHit(Player attacker) {
        // Fires for any hit whose direct source is this player, including non-melee damage that
        // names the player as direct entity.
        if (!wearing(attacker) || !HumanSoulBlessing.isHuman(attacker)) {
            return;
        }
        if (attacker.getRandom().nextFloat() < 0.01F) {
            // With 20 max health the backlash is 2.0 magic damage.
            attacker.hurt(attacker.damageSources().magic(), attacker.getMaxHealth() * 0.10F);
        }
        if (!lastStandActive(attacker)) {
            return;
        }
        // Goes through setHunger so the hunger lock keeps the +1 rather than pushing it back down
        // the next tick.
        setHunger(attacker, attacker.getFoodData().getFoodLevel() + 1);
        if (attacker.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CRIT, attacker.getX(), attacker.getY() + 1.0D,
                    attacker.getZ(), 3, 0.3D, 0.3D, 0.3D, 0.02D);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Any kill credited to a player with a pending Doom cancels it. This is how the rescued
        // player escapes the forced death.
        if (!(event.getSource().getEntity() instanceof Player killer)
                || !hasState(killer, DOOM_KEY)) {
            return;
        }
        removeState(killer, DOOM_KEY);
    }

    /**
     * Attack form only. The shadow shares the form cooldown and the 100 essence cost with Last
     * Stand, and checkFormCast runs before anything is spent.
     */
    public static void castShadow(ServerPlayer player) {
        if (!usable(player)
                || !attackForm(player)
                || !EschatonSpellAccess.hasEquippedSpell(player, EschatonSpellIds.WARRIOR_SHADOW)) {
            return;
        }
        if (!checkFormCast(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        ServerLevel level = player.serverLevel();
        // Re-casting dismisses the previous shadow (resolved through its persisted UUID).
        if (data.hasUUID(SHADOW_KEY)
                && level.getEntity(data.getUUID(SHADOW_KEY)) instanceof WarriorShadowEntity old) {
            old.discard();
        }
        EschatonMana.setAndSync(player, EschatonMana.get(player) - FORM_COST);
        setCooldown(player, FORM_COOLDOWN_KEY, FORM_COOLDOWN_TICKS);
        WarriorShadowEntity shadow = new WarriorShadowEntity(GeneratedMod.WARRIOR_SHADOW.get(), level);
        shadow.setOwner(player);
        shadow.setPos(player.getX(), player.getY(), player.getZ());
        level.addFreshEntity(shadow);
        // The UUID is stored so a later cast or onUnequip can find and dismiss this shadow.
        data.putUUID(SHADOW_KEY, shadow.getUUID());
        level.sendParticles(ParticleTypes.SOUL, player.getX(), player.getY() + 1.0D, player.getZ(),
                24, 0.6D, 1.0D, 0.6D, 0.02D);
        ring(level, player.getX(), player.getY() + 0.12D, player.getZ(), 1.0D,
                ParticleTypes.SOUL_FIRE_FLAME, 16, 0.02D);
        // A rising column of soul particles around the caster.
        for (int i = 0; i < 10; i++) {
            level.sendParticles(ParticleTypes.SOUL,
                    player.getX() + (player.getRandom().nextDouble() - 0.5D) * 0.8D,
                    player.getY() + 0.2D + i * 0.18D, player.getZ() + (player.getRandom().nextDouble() - 0.5D) * 0.8D, 1, 0.0D, 0.02D, 0.0D, 0.0D);
        }
        level.playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 0.9F, 0.8F);
        sync(player);
    }

    public static void castLastStand(ServerPlayer player) {
        // Defense form only, the reverse of castShadow.
        if (!usable(player)
                || attackForm(player)
                || !EschatonSpellAccess.hasEquippedSpell(player, EschatonSpellIds.WARRIOR_LAST_STAND)) {
            return;
        }
        if (!checkFormCast(player)) {
            return;
        }
        ServerLevel level = player.serverLevel();
        EschatonMana.setAndSync(player, EschatonMana.get(player) - FORM_COST);
        setCooldown(player, FORM_COOLDOWN_KEY, FORM_COOLDOWN_TICKS);
        // Last Stand lasts 400 ticks from now. The snapshot is seeded here so food cannot rise
        // even on the first tick.
        setStateLong(player, LAST_STAND_KEY, level.getGameTime() + LAST_STAND_TICKS);
        HUNGER_SNAPSHOT.put(player.getUUID(), player.getFoodData().getFoodLevel());
        ring(level, player.getX(), player.getY() + 0.12D, player.getZ(), 1.4D,
                ParticleTypes.SOUL_FIRE_FLAME, 22, 0.05D);
        burst(level, player.getX(), player.getY() + 1.0D, player.getZ(),
                ParticleTypes.CRIT, 20, 0.6D, 0.05D);
        level.playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(),
                SoundSource.PLAYERS, 1.0F, 0.7F);
        player.displayClientMessage(Component.translatable("eschaton_dragon.warrior_soul.last_stand"), true);
        sync(player);
    }

    /**
     * Checks the shared form cooldown, then essence. Shadow and Last Stand both set
     * FORM_COOLDOWN_KEY, so casting either blocks both. With 600 ticks left the message shows
     * 30.0.
     */
    private static boolean checkFormCast(ServerPlayer player) {
        if (remainingCooldown(player, FORM_COOLDOWN_KEY) > 0) {
            player.displayClientMessage(Component.translatable("eschaton_dragon.wheel.cooldown", String.format("%.1f", remainingCooldown(player, FORM_COOLDOWN_KEY) / 20.0F)), true);
            return false;
        }
        if (!EschatonMana.hasEssence(player) || EschatonMana.get(player) < FORM_COST) {
            player.displayClientMessage(Component.translatable("eschaton_dragon.warrior_soul.no_essence"), true);
            return false;
        }
        return true;
    }

    public static void castDuel(ServerPlayer player) {
        if (!usable(player) || !EschatonSpellAccess.hasEquippedSpell(player, EschatonSpellIds.WARRIOR_DUEL)) {
            return;
        }
        // The duel has its own cooldown, independent of the form cooldown, and works in either
        // form.
        int cooldown = remainingCooldown(player, DUEL_COOLDOWN_KEY);
        if (cooldown > 0) { player.displayClientMessage(Component.translatable("eschaton_dragon.wheel.cooldown", String.format("%.1f", cooldown / 20.0F)), true); return; }
        if (!EschatonMana.hasEssence(player) || EschatonMana.get(player) < DUEL_COST) { player.displayClientMessage(Component.translatable("eschaton_dragon.warrior_soul.no_essence"), true); return; }
        // Spends 5 essence, starts a 1200-tick cooldown and records the banner's 400-tick end for
        // the HUD.
        ServerLevel level = player.serverLevel(); EschatonMana.setAndSync(player, EschatonMana.get(player) - DUEL_COST); setCooldown(player, DUEL_COOLDOWN_KEY, DUEL_COOLDOWN_TICKS); setStateLong(player, DUEL_END_KEY, level.getGameTime() + DUEL_BANNER_TICKS);
        DuelBannerEntity banner = new DuelBannerEntity(GeneratedMod.DUEL_BANNER.get(), level); banner.setCaster(player, DUEL_BANNER_TICKS); double spawnY = player.getY();
        // Probes from 0.5 above to 3 below the feet. On a hit the banner rests 0.02 above the
        // surface. Otherwise it stays at the player's feet height.
        Vec3 from = new Vec3(player.getX(), player.getY() + 0.5D, player.getZ()); Vec3 to = new Vec3(player.getX(), player.getY() - 3.0D, player.getZ());
        BlockHitResult ground = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (ground.getType() == HitResult.Type.BLOCK) spawnY = ground.getLocation().y + 0.02D;
        banner.moveTo(player.getX(), spawnY, player.getZ(), player.getYRot(), 0.0F); level.addFreshEntity(banner); ring(level, banner.getX(), banner.getY() + 0.12D, banner.getZ(), 5.0D, ParticleTypes.FLAME, 28, 0.08D);
        burst(level, banner.getX(), banner.getY() + 1.2D, banner.getZ(), ParticleTypes.CRIT, 24, 0.4D, 0.06D);
        level.playSound(null, banner.blockPosition(), SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.PLAYERS, 1.0F, 1.0F); sync(player);
    }

    /**
     * Serves every deadline key, not just cooldowns, and returns ticks left or 0. The
     * MAX_TRACKED_TICKS guard in stateLong keeps the int cast in range.
     */
    private static int remainingCooldown(ServerPlayer player, String key) {
        // In creative, the form and duel cooldowns are deleted on read, so leaving creative does
        // not bring them back.
        if (player.isCreative() && CREATIVE_NO_COOLDOWN.contains(key)) {
            removeState(player, key);
            return 0;
        }
        long until = stateLong(player, key);
        if (until <= 0L) {
            return 0;
        }
        long left = until - player.level().getGameTime();
        if (left <= 0L) {
            // An expired deadline other than Doom is removed on read, so later hasState checks see
            // it as gone; an expired Doom deadline is left for tickDoom to act on.
            if (!DOOM_KEY.equals(key)) {
                removeState(player, key);
            }
            return 0;
        }
        return (int) left;
    }

    /**
     * In creative, the form and duel cooldowns are not started, and any stored deadline is
     * cleared.
     */
    private static void setCooldown(Player player, String key, int ticks) {
        if (player.isCreative() && CREATIVE_NO_COOLDOWN.contains(key)) {
            removeState(player, key);
            return;
        }
        setStateLong(player, key, player.level().getGameTime() + ticks);
    }

    /**
     * Reading each timer through remainingCooldown also prunes expired deadlines, except Doom. The
     * form cooldown is sent together with its full length so the client can show progress.
     */
    private static void sync(ServerPlayer player) {
        int cooldown = Math.max(0, remainingCooldown(player, FORM_COOLDOWN_KEY));
        int lastStand = Math.max(0, remainingCooldown(player, LAST_STAND_KEY));
        int doom = Math.max(0, remainingCooldown(player, DOOM_KEY));
        int duel = Math.max(0, remainingCooldown(player, DUEL_END_KEY));
        int duelCooldown = Math.max(0, remainingCooldown(player, DUEL_COOLDOWN_KEY));
        PacketDistributor.sendToPlayer(player, new WarriorSoulPayload(
                wearing(player) && HumanSoulBlessing.isHuman(player), attackForm(player), cooldown,
                FORM_COOLDOWN_TICKS, cooldown > 0,
                new WarriorSoulPayload.Timers(lastStand, doom, duel, duelCooldown)));
    }

    /**
     * Evenly spaced points on a horizontal circle. For example, 18 points sit 20 degrees apart.
     */
    private static void ring(ServerLevel level, double x, double y, double z, double radius, ParticleOptions type, int points, double yJitter) {
        for (int i = 0; i < points; i++) { double angle = Math.PI * 2.0D * i / points; level.sendParticles(type, x + Math.cos(angle) * radius, y, z + Math.sin(angle) * radius, 1, 0.0D, yJitter, 0.0D, 0.0D); }
    }

    private static void burst(ServerLevel level, double x, double y, double z, ParticleOptions type, int count, double spread, double speed) {
        // The same spread on all three axes, around one centre.
        level.sendParticles(type, x, y, z, count, spread, spread, spread, speed);
    }

    /** Discards every shadow standing in a chunk that is unloading. */
    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        // Skips client levels, and the whole scan when no shadow is alive.
        if (!(event.getLevel() instanceof ServerLevel level) || LIVE_SHADOWS.isEmpty()) {
            return;
        }
        ChunkPos pos = event.getChunk().getPos();
        // Collects shadows in this level whose current chunk equals the unloading one, and
        // discards them after the scan finishes.
        List<WarriorShadowEntity> doomed = new ArrayList<>();
        for (WarriorShadowEntity shadow : LIVE_SHADOWS) {
            if (shadow.level() == level && shadow.chunkPosition().equals(pos)) {
                doomed.add(shadow);
            }
        }
        for (WarriorShadowEntity shadow : doomed) {
            shadow.discard();
        }
    }

    /**
     * Returns true when death is prevented. Players who are not usable, creative or spectator
     * players, damage tagged as bypassing invulnerability, and a running Doom cooldown all decline
     * the rescue.
     */
    static boolean rescue(Player player, DamageSource source) {
        if (!usable(player)) {
            return false;
        }
        if (player.isCreative() || player.isSpectator()) {
            return false;
        }
        if (source != null && source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        long now = player.level().getGameTime();
        if (stateLong(player, DOOM_COOLDOWN_KEY) > now) {
            return false;
        }
        // Starts the 3600-tick rescue cooldown and opens a 100-tick Doom window. The player must
        // land a kill within those 5 seconds, or tickDoom kills them.
        setCooldown(player, DOOM_COOLDOWN_KEY, DOOM_COOLDOWN_TICKS);
        setStateLong(player, DOOM_KEY, now + DOOM_WINDOW_TICKS);
        // Restores 1 health and resets deathTime so the dying animation counter restarts.
        player.setHealth(1.0F);
        player.deathTime = 0;
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.TOTEM_OF_UNDYING, player.getX(), player.getY() + 1.0D, player.getZ(),
                    60, 0.6D, 1.0D, 0.6D, 0.20D);
            level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, player.getX(), player.getY() + 1.0D, player.getZ(),
                    30, 0.5D, 0.8D, 0.5D, 0.02D);
            ring(level, player.getX(), player.getY() + 0.12D, player.getZ(), 1.2D,
                    ParticleTypes.SOUL_FIRE_FLAME, 20, 0.05D);
            level.playSound(null, player.blockPosition(), SoundEvents.TOTEM_USE,
                    player.getSoundSource(), 1.0F, 0.7F);
        }
        player.displayClientMessage(Component.translatable("eschaton_dragon.warrior_soul.doom")
                .withStyle(ChatFormatting.DARK_RED), true);
        if (player instanceof ServerPlayer serverPlayer) {
            sync(serverPlayer);
        }
        return true;
    }

    /**
     * Clears only the in-memory sets. Deadlines stored in NBT are kept across logout.
     */
    public static void forget(UUID uuid) {
        FORCED_DEATH.remove(uuid);
        HUNGER_SNAPSHOT.remove(uuid);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        forget(event.getEntity().getUUID());
    }
}
