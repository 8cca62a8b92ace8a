/*
 * Runs a server-side parry stance for sword users and resolves parries against hostile
 * projectiles, direct melee hits and instant spells, paying for each in battle qi. begin and end
 * switch the stance stored in STATES by player UUID, and tick drops it once the player no longer
 * qualifies and closes an expired guard window. attempt either swats the nearest hostile
 * projectile at once or opens a guard window that onIncomingDamage later matches against the
 * attacker's hit. settle charges qi and branches to a normal or perfect result; a perfect one
 * stuns and exposes the attacker, refunds qi and grants a short attack-speed boost tracked in
 * FULL_POWER. Entries in both static maps persist until end, clear, tick or expiry removes them.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.DragonFireball;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** Server-side battle-qi parry. */
public final class BattleQiParry {
    public static final int STANCE_HOLD_TICKS = 5;
    /**
     * Length of the melee window opened by attempt; hits are accepted while now <= guardUntil, so
     * a press at tick 100 covers hits up to and including tick 112.
     */
    public static final int GUARD_WINDOW_TICKS = 12;
    /**
     * A hit within this many ticks of the press counts as perfect: press at 100, hit at 105 is
     * perfect, hit at 106 is normal.
     */
    public static final int PERFECT_WINDOW_TICKS = 5;
    /**
     * Amount the player's bounding box is inflated by when searching for projectiles, so the box
     * corners reach farther than this straight-line distance.
     */
    public static final double PROJECTILE_RANGE = 3.6D;
    /**
     * Base melee reach; nearEnough adds half of both entities' widths on top.
     */
    public static final double MELEE_RANGE = 3.0D;
    public static final double SPELL_RANGE = 8.0D;
    /**
     * reduceDamage turns this into a base reduction of 1 - 0.9 = 0.1 before the progression bonus.
     */
    public static final float STANCE_DAMAGE_MULTIPLIER = 0.9F;
    public static final int STUN_TICKS = 20;
    public static final int VULNERABILITY_TICKS = 20;
    /**
     * vulnerabilityMultiplier adds 0.05 per effect amplifier level on top of this base.
     */
    public static final float VULNERABILITY_MULTIPLIER = 1.75F;
    /**
     * Flat qi price for swatting a projectile, independent of its damage.
     */
    public static final int PROJECTILE_QI_COST = 2;
    /** Parry triggers temporary overflow, not a permanent gameplay-state change. */
    public static final int OVERFLOW_SPEED_TICKS = 40;

    /**
     * Duration of full power, counted from grantFullPower.
     */
    public static final int FULL_POWER_TICKS = 40;
    /**
     * Added as a flat ADD_VALUE onto the attack speed attribute while full power lasts.
     */
    private static final double FULL_POWER_ATTACK_SPEED = 200.0D;

    /**
     * NONE when no armed stance matched the hit, PARRIED when settle paid the cost, FAILED when qi
     * ran short and the stance collapsed.
     */
    public enum Outcome { NONE, PARRIED, FAILED }

    private BattleQiParry() {}

    /**
     * Per-player stance data; pressTick is the game time of the last attempt and guardUntil the
     * last tick of the melee window, with -1 meaning unset.
     */
    private static final class State {
        boolean stance;
        long pressTick = -1L;
        long guardUntil = -1L;
    }

    /**
     * Entries are created only by begin, which sets stance to true, and are removed by end, clear
     * and tick.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();
    /**
     * Fixed id so the modifier can be updated in place on a repeat grant and removed by id later.
     */
    private static final ResourceLocation FULL_POWER_ID = ResourceLocation.fromNamespaceAndPath("dimensional_mana",
            "parry_full_power");
    /**
     * One shared modifier instance, applied as transient so it is not saved with the player.
     */
    private static final AttributeModifier FULL_POWER_SPEED = new AttributeModifier(FULL_POWER_ID,
            FULL_POWER_ATTACK_SPEED, AttributeModifier.Operation.ADD_VALUE);
    /** Player id to the game time at which full power runs out. */
    private static final Map<UUID, Long> FULL_POWER = new HashMap<>();

    /**
     * Eligibility requires a live, non-spectating player with a sword in the main hand, an empty
     * off hand, and no immobilization from NewSpellSystem; null returns false.
     */
    public static boolean canParry(Player player) {
        return player != null
                && player.isAlive()
                && !player.isSpectator()
                && player.getMainHandItem().is(ItemTags.SWORDS)
                && player.getOffhandItem().isEmpty()
                && !NewSpellSystem.immobilized(player);
    }

    public static boolean inStance(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        return state != null && state.stance;
    }

    /**
     * An ineligible player loses any state instead of entering the stance; pressing again while
     * already in stance does nothing, so the sound and payload fire only on the transition.
     */
    public static void begin(ServerPlayer player) {
        if (!canParry(player)) {
            STATES.remove(player.getUUID());
            return;
        }
        State state = STATES.computeIfAbsent(player.getUUID(), ignored -> new State());
        if (state.stance) {
            return;
        }
        state.stance = true;
        // Clears any window and press carried over so a new stance starts unarmed.
        state.guardUntil = -1L;
        state.pressTick = -1L;
        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 0.85F, 1.9F);
        }
        // Tells the client the stance is now active.
        ParryStancePayload.send(player, true);
    }

    /**
     * Removes the state first; sound and client notice happen only if the player was actually in
     * stance.
     */
    public static void end(ServerPlayer player) {
        State state = STATES.remove(player.getUUID());
        if (state == null || !state.stance) {
            return;
        }
        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ARMOR_EQUIP_CHAIN.value(), SoundSource.PLAYERS, 0.35F, 1.35F);
        }
        ParryStancePayload.send(player, false);
    }

    /**
     * Silent teardown for a player: unlike end it plays no sound, and it also strips full power
     * and its attack-speed modifier; null is ignored.
     */
    public static void clear(ServerPlayer player) {
        if (player == null) return;
        State state = STATES.remove(player.getUUID());
        if (state != null && state.stance) {
            ParryStancePayload.send(player, false);
        }
        clearFullPower(player);
    }

    /**
     * Full power expiry runs before the state lookup, so it still ends for players who hold no
     * stance.
     */
    public static void tick(ServerPlayer player) {
        expireFullPower(player);
        State state = STATES.get(player.getUUID());
        if (state == null) return;
        // Losing eligibility mid-stance, such as switching away from the sword, drops the stance
        // and notifies the client.
        if (!canParry(player)) {
            STATES.remove(player.getUUID());
            if (state.stance) ParryStancePayload.send(player, false);
            return;
        }
        long now = player.level().getGameTime();
        // Closes the guard window once game time has passed its last tick, so a later hit cannot
        // use it.
        if (state.guardUntil >= 0L && now > state.guardUntil) {
            state.guardUntil = -1L;
        }
    }


    /**
     * Repeated grants overwrite the deadline and update the modifier by id, so they extend rather
     * than stack; client-side calls are ignored.
     */
    public static void grantFullPower(ServerPlayer player) {
        if (player == null || player.level().isClientSide) return;
        FULL_POWER.put(player.getUUID(), player.level().getGameTime() + FULL_POWER_TICKS);
        var speed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speed != null) speed.addOrUpdateTransientModifier(FULL_POWER_SPEED);
        player.displayClientMessage(Component.translatable("message.dimensional_mana.parry_full_power"), true);
    }

    /**
     * Shortens the deadline to the next tick instead of removing at once; the entry, and
     * hasFullPower, stay until tick reaches that time. Does nothing if full power is not active.
     */
    public static void consumeFullPower(Player player) {
        if (player == null || player.level().isClientSide || !FULL_POWER.containsKey(player.getUUID())) return;
        FULL_POWER.put(player.getUUID(), player.level().getGameTime() + 1L);
    }

    /**
     * Checks presence only, not the deadline, so it reports true until expireFullPower or
     * clearFullPower removes the entry.
     */
    public static boolean hasFullPower(Player player) {
        return player != null && FULL_POWER.containsKey(player.getUUID());
    }

    /**
     * Uses >= so the deadline tick itself ends the boost: granted at 1000, the deadline is 1040
     * and tick clears it at game time 1040.
     */
    private static void expireFullPower(ServerPlayer player) {
        Long until = FULL_POWER.get(player.getUUID());
        if (until != null && player.level().getGameTime() >= until) clearFullPower(player);
    }

    /**
     * Attribute work happens only when an entry existed, and the modifier is removed only if still
     * present on the attribute.
     */
    private static void clearFullPower(ServerPlayer player) {
        if (FULL_POWER.remove(player.getUUID()) == null) return;
        var speed = player.getAttribute(Attributes.ATTACK_SPEED);
        if (speed != null && speed.getModifier(FULL_POWER_ID) != null) speed.removeModifier(FULL_POWER_ID);
    }

    /**
     * Works only in stance and while eligible; each press clears any older window and records the
     * press time for perfect timing.
     */
    public static void attempt(ServerPlayer player) {
        State state = STATES.get(player.getUUID());
        if (state == null || !state.stance || !canParry(player)) return;

        long now = player.level().getGameTime();
        state.guardUntil = -1L;
        state.pressTick = now;

        Projectile projectile = findHostileProjectile(player);
        // A nearby hostile projectile takes priority: the press is spent on it and no melee window
        // opens, even when qi was too low to parry it.
        if (projectile != null) {
            if (!parryProjectile(player, projectile)) {
                player.displayClientMessage(Component.translatable("message.dimensional_mana.parry_no_qi"), true);
            }
            return;
        }

        // Melee timing is decided when the attacker's hit event reaches this player.
        state.guardUntil = now + GUARD_WINDOW_TICKS;
        if (player.level() instanceof ServerLevel level) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.45F, 1.4F);
        }
    }

    /**
     * Needs an armed, unexpired window with a recorded press; any gap makes the hit pass through
     * as NONE.
     */
    public static Outcome onIncomingDamage(ServerPlayer player, DamageSource source, float amount) {
        State state = STATES.get(player.getUUID());
        if (state == null || !state.stance) return Outcome.NONE;
        long now = player.level().getGameTime();
        if (state.guardUntil < 0L || now > state.guardUntil || state.pressTick < 0L) return Outcome.NONE;

        Entity direct = source.getDirectEntity();
        Entity owner = source.getEntity();
        // The direct entity must be the living owner itself, which limits this to direct melee and
        // excludes projectiles and other indirect damage.
        if (!(owner instanceof LivingEntity attacker) || direct != attacker) return Outcome.NONE;
        if (!NewSpellSystem.enemy(player, attacker) || !nearEnough(player, attacker)) return Outcome.NONE;

        // Example: press at 200, hit at 204 gives 4 <= 5, a perfect parry; a hit at 207 is still
        // inside the window but only normal.
        boolean perfect = now - state.pressTick <= PERFECT_WINDOW_TICKS;
        // Consuming the window means one press parries at most one hit.
        state.guardUntil = -1L;
        state.pressTick = -1L;
        // Effects appear at the midpoint of the two entities' feet, raised by 0.9 blocks.
        Vec3 at = player.position().add(attacker.position()).scale(0.5D).add(0.0D, 0.9D, 0.0D);
        return settle(player, attacker, perfect, amount, at, null) ? Outcome.PARRIED : Outcome.FAILED;
    }

    /** Resolves a parry against an instant spell cast by a nearby enemy. */
    public static boolean parryInstantSpell(ServerPlayer player, LivingEntity caster, String flavor, float amount) {
        // Parries an instant spell with only the stance and range checks, no armed window; the
        // window decides only whether it is perfect. Returns false when the parry does not apply
        // or qi is short.
        State state = STATES.get(player.getUUID());
        if (state == null || !state.stance || !canParry(player) || !NewSpellSystem.enemy(player, caster)
                || !spellNearEnough(player, caster)) return false;
        long now = player.level().getGameTime();
        // Perfect needs an open window and a press within five ticks; otherwise the spell is
        // parried normally.
        boolean perfect = state.guardUntil >= 0L && now <= state.guardUntil && state.pressTick >= 0L
                && now - state.pressTick <= PERFECT_WINDOW_TICKS;
        // The window is consumed even on a normal spell parry.
        state.guardUntil = -1L;
        state.pressTick = -1L;
        Vec3 at = player.position().add(caster.position()).scale(0.5D).add(0.0D, 0.9D, 0.0D);
        return settle(player, caster, perfect, amount, at, flavor);
    }

    /**
     * Cost rounds damage up with a floor of one: 0.3 costs 1, 4.2 costs 5. Short qi zeroes the
     * pool, applies collapse and sends feedback kind 3; otherwise qi is spent and a spell burst
     * plays only when a flavor is given, which melee passes as null.
     */
    private static boolean settle(ServerPlayer player, LivingEntity attacker, boolean perfect, float amount, Vec3 at, String flavor) {
        int cost = Math.max(1, (int) Math.ceil(amount));
        ManaData.Snapshot qi = ManaData.get(player);
        if (qi.battleQi() < cost) {
            ManaData.setBattleQi(player, 0);
            BattleQiCollapseEffect.apply(player);
            feedback(player, 3, at);
            return false;
        }
        ManaData.spendBattleQiQuiet(player, cost);
        if (flavor != null && player.level() instanceof ServerLevel level) spellBurst(level, at, flavor);
        // The maximum comes from the snapshot taken before spending.
        if (perfect) perfectParry(player, attacker, cost, qi.maxBattleQi(), at);
        else normalParry(player, at);
        return true;
    }

    /**
     * Reduction is 0.1 plus the progression bonus, capped at 0.9, so the result keeps at least a
     * tenth: a bonus of 0.2 gives 0.3 and returns amount times 0.7. It does not check the stance
     * itself.
     */
    public static float reduceDamage(ServerPlayer player, float amount) {
        double reduction = (double) (1.0F - STANCE_DAMAGE_MULTIPLIER) + QiProgression.parryReductionBonus(player);
        return amount * (float) Math.max(0.1D, 1.0D - Math.min(0.9D, reduction));
    }

    /** Damages the held sword by one point while in stance. */
    public static void wearSword(ServerPlayer player) {
        // Wear applies only in stance and only to a damageable sword in the main hand.
        if (!inStance(player)) return;
        ItemStack sword = player.getMainHandItem();
        if (sword.is(ItemTags.SWORDS) && sword.isDamageableItem()) {
            sword.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        }
    }

    /**
     * While in stance, this and the three handlers below cancel item use, block use and entity
     * interaction.
     */
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (shouldCancel(event)) event.setCanceled(true);
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (shouldCancel(event)) event.setCanceled(true);
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (shouldCancel(event)) event.setCanceled(true);
    }

    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (shouldCancel(event)) event.setCanceled(true);
    }

    /**
     * Only server players can match, so client-side events are never canceled here.
     */
    private static boolean shouldCancel(PlayerInteractEvent event) {
        return event.getEntity() instanceof ServerPlayer player && inStance(player);
    }

    /**
     * Returns the hostile projectile closest by squared distance within the inflated box, or null
     * when none is found.
     */
    private static Projectile findHostileProjectile(ServerPlayer player) {
        AABB area = player.getBoundingBox().inflate(PROJECTILE_RANGE);
        Projectile best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Projectile projectile : player.level().getEntitiesOfClass(Projectile.class, area,
                candidate -> hostileProjectile(player, candidate))) {
            double distance = projectile.distanceToSqr(player);
            if (distance < bestDistance) {
                best = projectile;
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * Dead or removed projectiles and the player's own are skipped; living owners count when
     * NewSpellSystem calls them enemies, and projectiles without a living owner, including
     * ownerless ones, count as hostile.
     */
    private static boolean hostileProjectile(ServerPlayer player, Projectile projectile) {
        if (projectile == null || !projectile.isAlive() || projectile.isRemoved()) return false;
        Entity owner = projectile.getOwner();
        if (owner == player) return false;
        if (owner instanceof LivingEntity living) return NewSpellSystem.enemy(player, living);
        return !(owner instanceof Player);
    }

    /**
     * Returns false without spending anything when qi is below the cost; otherwise the projectile
     * is discarded and feedback kind 2 is sent.
     */
    private static boolean parryProjectile(ServerPlayer player, Projectile projectile) {
        ManaData.Snapshot qi = ManaData.get(player);
        if (qi.battleQi() < PROJECTILE_QI_COST) return false;
        ManaData.spendBattleQiQuiet(player, PROJECTILE_QI_COST);
        Vec3 center = projectile.getBoundingBox().getCenter();
        if (player.level() instanceof ServerLevel level) projectileBurst(level, center, projectileFlavor(projectile));
        projectile.discard();
        feedback(player, 2, center);
        return true;
    }

    /**
     * Picks the burst style by projectile class; any class not listed falls back to arcane.
     */
    private static String projectileFlavor(Projectile projectile) {
        if (projectile instanceof SmallFireball || projectile instanceof LargeFireball
                || projectile instanceof DragonFireball) return "fire";
        if (projectile instanceof Snowball) return "ice";
        if (projectile instanceof WitherSkull || projectile instanceof ShulkerBullet) return "arcane";
        if (projectile instanceof AbstractArrow) return "arrow";
        if (projectile instanceof ThrownPotion) return "water";
        return "arcane";
    }

    /**
     * Unknown flavors fall to the default arcane effect; every flavor ends with the same ring of
     * hit particles.
     */
    private static void projectileBurst(ServerLevel level, Vec3 at, String flavor) {
        switch (flavor) {
            case "fire" -> {
                level.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 22, 0.35D, 0.35D, 0.35D, 0.04D);
                level.sendParticles(ParticleTypes.SMOKE, at.x, at.y, at.z, 12, 0.30D, 0.30D, 0.30D, 0.03D);
                level.sendParticles(ParticleTypes.LAVA, at.x, at.y, at.z, 4, 0.25D, 0.25D, 0.25D, 0.0D);
                play(level, at, SoundEvents.FIRE_EXTINGUISH, 1.0F, 1.5F);
            }
            case "ice" -> {
                level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 24, 0.35D, 0.35D, 0.35D, 0.06D);
                level.sendParticles(ParticleTypes.ITEM_SNOWBALL, at.x, at.y, at.z, 8, 0.25D, 0.25D, 0.25D, 0.12D);
                play(level, at, SoundEvents.GLASS_BREAK, 0.9F, 1.7F);
            }
            case "arrow" -> {
                level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 18, 0.30D, 0.30D, 0.30D, 0.22D);
                level.sendParticles(ParticleTypes.ENCHANTED_HIT, at.x, at.y, at.z, 10, 0.25D, 0.25D, 0.25D, 0.12D);
                play(level, at, SoundEvents.ARROW_HIT, 1.0F, 1.5F);
                play(level, at, SoundEvents.ANVIL_PLACE, 0.4F, 1.85F);
            }
            case "water" -> {
                level.sendParticles(ParticleTypes.SPLASH, at.x, at.y, at.z, 26, 0.35D, 0.35D, 0.35D, 0.1D);
                level.sendParticles(ParticleTypes.BUBBLE, at.x, at.y, at.z, 10, 0.30D, 0.30D, 0.30D, 0.05D);
                play(level, at, SoundEvents.GENERIC_SPLASH, 0.8F, 1.4F);
            }
            default -> {
                level.sendParticles(ParticleTypes.PORTAL, at.x, at.y, at.z, 26, 0.35D, 0.35D, 0.35D, 0.18D);
                level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 12, 0.30D, 0.30D, 0.30D, 0.05D);
                play(level, at, SoundEvents.AMETHYST_BLOCK_BREAK, 0.9F, 1.35F);
                play(level, at, SoundEvents.ENCHANTMENT_TABLE_USE, 0.45F, 1.5F);
            }
        }
        ring(level, at, ParticleTypes.ENCHANTED_HIT, 18, 0.7D);
    }

    /**
     * Normal parries only play effects and send feedback kind 0; no stun or refund.
     */
    private static void normalParry(ServerPlayer player, Vec3 at) {
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 22, 0.35D, 0.30D, 0.35D, 0.25D);
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, at.x, at.y, at.z, 8, 0.25D, 0.25D, 0.25D, 0.10D);
            play(level, at, SoundEvents.ANVIL_PLACE, 0.55F, 1.45F);
            play(level, at, SoundEvents.PLAYER_ATTACK_CRIT, 0.9F, 0.9F);
        }
        feedback(player, 0, at);
    }

    /**
     * Stun, vulnerability and stun stars are applied only inside the server-level branch, together
     * with the effects.
     */
    private static void perfectParry(ServerPlayer player, LivingEntity attacker, int cost, int maxQi, Vec3 at) {
        if (player.level() instanceof ServerLevel level) {
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, at.x, at.y, at.z, 3, 0.45D, 0.45D, 0.45D, 0.0D);
            level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 36, 0.50D, 0.40D, 0.50D, 0.35D);
            level.sendParticles(ParticleTypes.ENCHANT, at.x, at.y + 0.3D, at.z, 16, 0.60D, 0.50D, 0.60D, 0.45D);
            level.sendParticles(ParticleTypes.FLASH, at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            ring(level, at, ParticleTypes.END_ROD, 24, 1.0D);
            play(level, at, SoundEvents.BELL_BLOCK, 0.9F, 1.9F);
            play(level, at, SoundEvents.ANVIL_LAND, 0.5F, 1.6F);
            play(level, at, SoundEvents.PLAYER_ATTACK_CRIT, 1.0F, 1.3F);
            play(level, at, SoundEvents.ANVIL_LAND, 0.85F, 0.55F);
            NewSpellSystem.control(player, attacker, NewSpellContent.STUN, STUN_TICKS);
            applyVulnerability(attacker, player);
            stunStars(level, attacker);
        }

        // Brief surplus only: the rule itself does not alter the maximum Qi pool.
        int refund = (int) Math.round(cost * 1.50D);
        ManaData.Snapshot now = ManaData.get(player);
        int target = now.battleQi() + refund;
        ManaData.setBattleQi(player, Math.min(maxQi, target));
        if (target > maxQi && player.level() instanceof ServerLevel level) {
            player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, OVERFLOW_SPEED_TICKS,
                    1, false, true, true));
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, player.getX(), player.getY() + 1.2D, player.getZ(),
                    10, 0.4D, 0.4D, 0.4D, 0.05D);
        }
        // Feedback kind 1 and a flash aimed at the attacker go to the client before full power and
        // the skill hook run.
        feedback(player, 1, at);
        ParryFeedbackPayload.sendFlash(player, at, attacker.getId());
        grantFullPower(player);
        QiSkills.onPerfectParry(player);
    }

    /** Applies the post-tech exposure used by both melee and incoming-spell parries. */
    public static void applyVulnerability(LivingEntity mob, Player player) {
        // Clearing the effect first means the earlier instance, whatever its level or time left,
        // does not carry into the new application; the player's MIKIRI level is passed along with
        // it.
        if (mob == null || mob.level().isClientSide) return;
        mob.removeEffect(NewSpellContent.PARRY_VULNERABLE);
        int mikiri = QiProgression.get(player).skill(QiProgression.Skill.MIKIRI);
        NewSpellSystem.effect(mob, NewSpellContent.PARRY_VULNERABLE, VULNERABILITY_TICKS, mikiri);
    }

    /**
     * 1.0 without the effect; with amplifier 2 it is 1.75 + 2 × 0.05 = 1.85.
     */
    public static float vulnerabilityMultiplier(LivingEntity entity) {
        MobEffectInstance effect = entity == null ? null : entity.getEffect(NewSpellContent.PARRY_VULNERABLE);
        return effect == null ? 1.0F : VULNERABILITY_MULTIPLIER + effect.getAmplifier() * 0.05F;
    }

    /**
     * Effects sit 0.45 blocks above the top of the mob's bounding box.
     */
    private static void stunStars(ServerLevel level, LivingEntity mob) {
        double x = mob.getX();
        double y = mob.getY() + mob.getBbHeight() + 0.45D;
        double z = mob.getZ();
        level.sendParticles(ParticleTypes.EFFECT, x, y, z, 14, 0.35D, 0.20D, 0.35D, 0.02D);
        level.sendParticles(ParticleTypes.CRIT, x, y, z, 8, 0.30D, 0.20D, 0.30D, 0.02D);
        level.sendParticles(ParticleTypes.NOTE, x, y + 0.2D, z, 4, 0.25D, 0.15D, 0.25D, 0.0D);
        play(level, new Vec3(x, y, z), SoundEvents.ANVIL_PLACE, 0.7F, 0.6F);
    }

    /**
     * Compared squared to avoid a square root; two entities 0.6 wide each get a reach of 3.0 + 0.6
     * = 3.6.
     */
    private static boolean nearEnough(ServerPlayer player, LivingEntity attacker) {
        double reach = MELEE_RANGE + (player.getBbWidth() + attacker.getBbWidth()) * 0.5D;
        return player.distanceToSqr(attacker) <= reach * reach;
    }

    /**
     * Same rule with the spell range: two entities 0.6 wide each give 8.6.
     */
    private static boolean spellNearEnough(ServerPlayer player, LivingEntity caster) {
        double reach = SPELL_RANGE + (player.getBbWidth() + caster.getBbWidth()) * 0.5D;
        return player.distanceToSqr(caster) <= reach * reach;
    }

    /**
     * Flavor strings come from the caller; any unmatched one gets the default portal and end rod
     * burst.
     */
    private static void spellBurst(ServerLevel level, Vec3 at, String flavor) {
        switch (flavor) {
            case "fire" -> { level.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 20, 0.32D, 0.32D, 0.32D, 0.04D); level.sendParticles(ParticleTypes.LAVA, at.x, at.y, at.z, 4, 0.22D, 0.22D, 0.22D, 0.0D); play(level, at, SoundEvents.FIRE_EXTINGUISH, 1.0F, 1.5F); }
            case "water" -> { level.sendParticles(ParticleTypes.SPLASH, at.x, at.y, at.z, 24, 0.35D, 0.35D, 0.35D, 0.10D); level.sendParticles(ParticleTypes.BUBBLE, at.x, at.y, at.z, 10, 0.30D, 0.30D, 0.30D, 0.05D); play(level, at, SoundEvents.GENERIC_SPLASH, 0.85F, 1.4F); }
            case "ice" -> { level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y, at.z, 22, 0.35D, 0.35D, 0.35D, 0.06D); level.sendParticles(ParticleTypes.ITEM_SNOWBALL, at.x, at.y, at.z, 8, 0.25D, 0.25D, 0.25D, 0.12D); play(level, at, SoundEvents.GLASS_BREAK, 0.9F, 1.7F); }
            case "earth" -> { level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 24, 0.40D, 0.35D, 0.40D, 0.18D); play(level, at, SoundEvents.STONE_BREAK, 0.9F, 1.2F); }
            case "wind" -> { level.sendParticles(ParticleTypes.SWEEP_ATTACK, at.x, at.y, at.z, 3, 0.40D, 0.30D, 0.40D, 0.0D); level.sendParticles(ParticleTypes.CLOUD, at.x, at.y, at.z, 12, 0.35D, 0.35D, 0.35D, 0.08D); play(level, at, SoundEvents.PLAYER_ATTACK_SWEEP, 0.8F, 1.25F); }
            case "lightning" -> { level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 28, 0.40D, 0.40D, 0.40D, 0.20D); play(level, at, SoundEvents.AMETHYST_BLOCK_BREAK, 0.8F, 1.85F); }
            case "nature" -> { level.sendParticles(ParticleTypes.HAPPY_VILLAGER, at.x, at.y, at.z, 20, 0.35D, 0.35D, 0.35D, 0.05D); play(level, at, SoundEvents.GRASS_BREAK, 0.9F, 1.35F); }
            case "poison" -> { level.sendParticles(ParticleTypes.ITEM_SLIME, at.x, at.y, at.z, 20, 0.35D, 0.30D, 0.35D, 0.10D); play(level, at, SoundEvents.SLIME_SQUISH, 0.9F, 1.5F); }
            case "sound" -> { level.sendParticles(ParticleTypes.NOTE, at.x, at.y, at.z, 16, 0.40D, 0.35D, 0.40D, 0.05D); play(level, at, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 0.8F); }
            case "light" -> { level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 18, 0.30D, 0.30D, 0.30D, 0.06D); level.sendParticles(ParticleTypes.FLASH, at.x, at.y, at.z, 1, 0.0D, 0.0D, 0.0D, 0.0D); play(level, at, SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.9F); }
            case "metal" -> { level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 20, 0.32D, 0.30D, 0.32D, 0.22D); level.sendParticles(ParticleTypes.ENCHANTED_HIT, at.x, at.y, at.z, 8, 0.25D, 0.25D, 0.25D, 0.10D); play(level, at, SoundEvents.ANVIL_PLACE, 0.9F, 1.8F); }
            default -> { level.sendParticles(ParticleTypes.PORTAL, at.x, at.y, at.z, 24, 0.35D, 0.35D, 0.35D, 0.16D); level.sendParticles(ParticleTypes.END_ROD, at.x, at.y, at.z, 10, 0.30D, 0.30D, 0.30D, 0.05D); play(level, at, SoundEvents.AMETHYST_BLOCK_BREAK, 0.9F, 1.35F); }
        }
        ring(level, at, ParticleTypes.ENCHANTED_HIT, 16, 0.65D);
    }

    /**
     * Places count single particles evenly around a horizontal circle at the center's height: 18
     * points sit 20 degrees apart. A count of zero draws nothing.
     */
    private static void ring(ServerLevel level, Vec3 center, SimpleParticleType particle, int count, double radius) {
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            double x = center.x + Math.cos(angle) * radius;
            double z = center.z + Math.sin(angle) * radius;
            level.sendParticles(particle, x, center.y, z, 1, 0.0D, 0.02D, 0.0D, 0.0D);
        }
    }

    /**
     * A null player in playSound means every nearby player hears it, including the parrying
     * player.
     */
    private static void play(ServerLevel level, Vec3 at, SoundEvent sound, float volume, float pitch) {
        level.playSound(null, at.x, at.y, at.z, sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Kinds used here are 0 normal, 1 perfect, 2 projectile and 3 collapse; only collapse also
     * shows an action-bar message.
     */
    private static void feedback(ServerPlayer player, int kind, Vec3 at) {
        ParryFeedbackPayload.send(player, kind, at);
        if (kind == 3) player.displayClientMessage(Component.translatable("message.dimensional_mana.parry_collapse"), true);
    }
}
