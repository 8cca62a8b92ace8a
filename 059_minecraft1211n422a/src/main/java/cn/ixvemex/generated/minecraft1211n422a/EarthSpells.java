/*
 * Runs two server-side earth spells and keeps their state in static collections between ticks. The
 * first is a stone shell: a status effect plus a damage pool stored in each entity's persistent
 * data, with transient armor modifiers that last while the effect lasts. The second is a meteor
 * charge: rocks spawn on the ground, rise into an orbit around the caster, can be added one at a
 * time for mana, and are then thrown as arcing flights that blast craters and can spray debris.
 * The code depends on being driven from outside: tickLiving and absorbShell per entity, tickPlayer
 * per player, and tickLevel per level. clear and clearAll discard every entity the lists hold.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

public final class EarthSpells {
    /**
     * Persistent-data key for the shell compound, which holds the remaining pool as "hp" and the
     * caster as "owner".
     */
    private static final String SHELL_KEY = "DimensionalManaStoneShell";
    private static final ResourceLocation SHELL_ARMOR = id("stone_shell_armor");
    private static final ResourceLocation SHELL_TOUGHNESS = id("stone_shell_toughness");
    private static final ResourceLocation SHELL_KNOCKBACK = id("stone_shell_knockback");
    /**
     * Tick counts at 20 ticks per second: the shell lasts 560 ticks (28 s) and a charge
     * auto-throws after 240 ticks (12 s); the messages divide by 20 to show seconds. Cooldown is
     * 180 ticks plus 40 per paid extra stone, and rocks take 12 ticks to rise into orbit.
     */
    private static final int SHELL_TICKS = 560, METEOR_BASE = 3, METEOR_COOLDOWN = 180, METEOR_EXTRA_COOLDOWN = 40, METEOR_SUMMON_TICKS = 240, METEOR_RISE_TICKS = 12;
    /**
     * Cap on rocks in one charge, counting the three base rocks.
     */
    public static final int METEOR_MAX = 48;
    private static final float SHELL_HEALTH = 100.0F, METEOR_DAMAGE = 100.0F, METEOR_MAX_HARDNESS = 6.0F, METEOR_DEBRIS_CHANCE = 0.30F, METEOR_DEBRIS_DAMAGE = 8.0F;
    private static final double SHELL_ARMOR_VALUE = 20.0, SHELL_TOUGHNESS_VALUE = 12.0, SHELL_KNOCKBACK_VALUE = 1.0, METEOR_EXTRA_COST = 85.0, METEOR_RANGE = 64.0, METEOR_IMPACT_RADIUS = 3.0, METEOR_AIM_RADIUS = 10.0;
    private static final int METEOR_CRATER_RADIUS = 3, METEOR_CRATER_LIMIT = 96, METEOR_DEBRIS_MIN = 2, METEOR_DEBRIS_MAX = 6;
    /**
     * Last game time a shell-remaining message went to each player; notifyShell uses it to send at
     * most one message per 10 ticks.
     */
    private static final Map<UUID, Long> SHELL_NOTICE = new HashMap<>();
    /**
     * At most one charge per player UUID; starting a new one replaces and discards the old one.
     */
    private static final Map<UUID, MeteorCharge> CHARGES = new HashMap<>();
    /**
     * Flights and debris from every level share these lists; each tick pass skips entries whose
     * level is not the one being ticked.
     */
    private static final List<MeteorFlight> FLIGHTS = new ArrayList<>();
    private static final List<Debris> DEBRIS = new ArrayList<>();
    /**
     * Last impact-sound time per level, so a volley landing together makes at most one sound pair
     * every 2 ticks.
     */
    private static final Map<ServerLevel, Long> LAST_IMPACT_SOUND = new HashMap<>();

    /**
     * Each non-null, living target gets the effect and a fresh compound with the full 100-point
     * pool, so recasting on a shielded target refills it. Modifiers are applied at once rather
     * than waiting for tickLiving's 20-tick refresh. Skipped targets are not counted, and the
     * caster message and anvil sound play only when at least one target was shielded.
     */
    public static void beginBoulderWard(ServerPlayer caster, List<LivingEntity> targets) {
        ServerLevel level = caster.serverLevel();
        int applied = 0;
        for (LivingEntity living : targets) {
            if (living == null || !living.isAlive()) continue;
            living.addEffect(new MobEffectInstance(NewSpellContent.STONE_SHELL, SHELL_TICKS, 0, false, true, true));
            CompoundTag tag = new CompoundTag();
            tag.putFloat("hp", SHELL_HEALTH);
            tag.putUUID("owner", caster.getUUID());
            living.getPersistentData().put(SHELL_KEY, tag);
            applyShellModifiers(living);
            Vec3 center = living.getBoundingBox().getCenter();
            NewSpellSystem.visual(caster, SpellDefinition.BOULDER, caster.getEyePosition(), center, living.getId(), SHELL_TICKS);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), center.x, center.y, center.z, 22, 0.55, 0.75, 0.55, 0.08);
            level.playSound(null, living.blockPosition(), SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 0.9F, 0.72F);
            applied++;
        }
        if (applied > 0) {
            // Message arguments are the shielded count, the pool as a whole number (100) and the
            // duration in seconds (28).
            caster.displayClientMessage(Component.translatable("message.dimensional_mana.boulder_cast", applied, (int) SHELL_HEALTH, SHELL_TICKS / 20), true);
            level.playSound(null, caster.blockPosition(), SoundEvents.ANVIL_LAND, SoundSource.PLAYERS, 0.55F, 0.65F);
        }
    }

    /**
     * Returns the damage left after the pool. Input passes through unchanged when it is zero or
     * negative, on the client, when the source bypasses invulnerability, without the effect, or
     * with no pool left. Example: pool 100 and damage 30 gives absorbed 30, pool 70, and a return
     * of 0. Pool 20 and damage 30 gives absorbed 20, the shell breaks, and 10 is returned.
     */
    public static float absorbShell(LivingEntity living, float damage, DamageSource source) {
        if (damage <= 0.0F || living.level().isClientSide) return damage;
        if (source != null && source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return damage;
        if (!living.hasEffect(NewSpellContent.STONE_SHELL)) return damage;
        // getCompound yields an empty tag when the key is absent, so the isEmpty check below
        // catches an effect that has no stored pool.
        CompoundTag tag = living.getPersistentData().getCompound(SHELL_KEY);
        float hp = tag.getFloat("hp");
        if (tag.isEmpty() || hp <= 0.0F) return damage;
        float absorbed = Math.min(hp, damage);
        hp -= absorbed;
        tag.putFloat("hp", hp);
        living.getPersistentData().put(SHELL_KEY, tag);
        ServerLevel level = living.level() instanceof ServerLevel s ? s : null;
        // A small threshold rather than zero counts float leftovers as a broken shell.
        if (hp <= 0.001F) breakShell(living, level);
        else {
            if (level != null) {
                Vec3 center = living.getBoundingBox().getCenter();
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), center.x, center.y, center.z, 9, 0.45, 0.55, 0.45, 0.07);
                // Sound plays only on game ticks divisible by 4, which thins the noise from rapid
                // repeated hits; particles still show on every hit.
                if (level.getGameTime() % 4L == 0L) level.playSound(null, living.blockPosition(), SoundEvents.STONE_HIT, SoundSource.PLAYERS, 0.55F, 1.25F);
            }
            // Only players get the remaining-pool readout, and notifyShell throttles it.
            if (living instanceof ServerPlayer player) notifyShell(player, hp);
        }
        return damage - absorbed;
    }

    /**
     * When the effect has ended but the key is still present, this removes the data and modifiers
     * and sends the end visual once; removing the key stops later ticks from repeating it. While
     * the effect lasts, modifiers are reapplied every 20 ticks. Because they are transient they
     * are not saved with the entity, so this refresh restores them, and updating by id keeps them
     * from stacking.
     */
    public static void tickLiving(LivingEntity living) {
        if (living.level().isClientSide) return;
        if (!living.hasEffect(NewSpellContent.STONE_SHELL)) {
            if (living.getPersistentData().contains(SHELL_KEY)) {
                living.getPersistentData().remove(SHELL_KEY);
                removeShellModifiers(living);
                SpellVisualPayload.send(living, SpellDefinition.BOULDER, 4, living.getId(), living.position(), living.position(), 1);
            }
            return;
        }
        if (living.tickCount % 20 == 0) applyShellModifiers(living);
    }

    /**
     * Flat additions of +20 armor, +12 toughness and +1 knockback resistance; the attribute caps
     * resistance at 1, so knockback is fully resisted.
     */
    private static void applyShellModifiers(LivingEntity living) {
        modify(living, Attributes.ARMOR, SHELL_ARMOR, SHELL_ARMOR_VALUE);
        modify(living, Attributes.ARMOR_TOUGHNESS, SHELL_TOUGHNESS, SHELL_TOUGHNESS_VALUE);
        modify(living, Attributes.KNOCKBACK_RESISTANCE, SHELL_KNOCKBACK, SHELL_KNOCKBACK_VALUE);
    }

    /**
     * The modifier is keyed by its resource id, so repeated calls replace it in place. Entities
     * without the attribute are left alone.
     */
    private static void modify(LivingEntity living, Holder<Attribute> attribute, ResourceLocation id, double value) {
        AttributeInstance instance = living.getAttribute(attribute);
        if (instance == null) return;
        instance.addOrUpdateTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
    }

    private static void removeShellModifiers(LivingEntity living) {
        // Modifiers are removed by id from every syncable attribute. Knockback resistance is not
        // syncable, so its modifier is removed directly below.
        for (AttributeInstance instance : living.getAttributes().getSyncableAttributes()) {
            instance.removeModifier(SHELL_ARMOR);
            instance.removeModifier(SHELL_TOUGHNESS);
            instance.removeModifier(SHELL_KNOCKBACK);
        }
        AttributeInstance knockback = living.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        if (knockback != null) knockback.removeModifier(SHELL_KNOCKBACK);
    }

    /**
     * The data is removed before the effect, so tickLiving later finds no key and does not send
     * the end visual a second time; this method sends it itself. With a null level, particles,
     * sound and message are skipped but the visual payload is still sent.
     */
    private static void breakShell(LivingEntity living, ServerLevel level) {
        living.getPersistentData().remove(SHELL_KEY);
        living.removeEffect(NewSpellContent.STONE_SHELL);
        removeShellModifiers(living);
        if (level != null) {
            Vec3 center = living.getBoundingBox().getCenter();
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), center.x, center.y, center.z, 30, 0.7, 0.85, 0.7, 0.12);
            level.playSound(null, living.blockPosition(), SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.0F, 0.75F);
            if (living instanceof ServerPlayer player) player.displayClientMessage(Component.translatable("message.dimensional_mana.boulder_broken"), true);
        }
        SpellVisualPayload.send(living, SpellDefinition.BOULDER, 4, living.getId(), living.position(), living.position(), 1);
    }

    /**
     * Rate-limits the readout to once per 10 game ticks per player. The value is rounded up, so
     * 0.4 remaining shows as 1.
     */
    private static void notifyShell(ServerPlayer player, float hp) {
        long now = player.level().getGameTime();
        Long last = SHELL_NOTICE.get(player.getUUID());
        if (last != null && now - last < 10L) return;
        SHELL_NOTICE.put(player.getUUID(), now);
        player.displayClientMessage(Component.translatable("message.dimensional_mana.boulder_shell_left", (int) Math.ceil(hp)), true);
    }

    /**
     * Recasting discards the previous charge's rocks without throwing them and starts a new
     * 240-tick timer. The start message reports rocks.size(), which falls below three if any spawn
     * was refused by the level.
     */
    public static void beginMyriadMeteors(ServerPlayer caster) {
        ServerLevel level = caster.serverLevel();
        long now = level.getGameTime();
        MeteorCharge old = CHARGES.remove(caster.getUUID());
        if (old != null) discardRocks(old);
        MeteorCharge charge = new MeteorCharge(level, caster.getUUID(), now);
        CHARGES.put(caster.getUUID(), charge);
        for (int i = 0; i < METEOR_BASE; i++) spawnRock(caster, charge, i);
        caster.displayClientMessage(Component.translatable("message.dimensional_mana.meteor_start", charge.rocks.size(), METEOR_MAX, METEOR_SUMMON_TICKS / 20), true);
        level.playSound(null, caster.blockPosition(), SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.playSound(null, caster.blockPosition(), SoundEvents.GRAVEL_BREAK, SoundSource.PLAYERS, 1.15F, 0.72F);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), caster.getX(), caster.getY() + 0.4, caster.getZ(), 40, 1.8, 0.2, 1.8, 0.10);
        SpellSyncPayload.send(caster);
    }

    /**
     * Does nothing without a charge. If the caster has changed level, the charge is dropped and
     * its rocks discarded. The order of checks is cap, then affordability, then spending. Each
     * paid stone raises extras, which lengthens the cooldown by 40 ticks. Example: 5 extras gives
     * 180 + 200 = 380 ticks, shown as "19" seconds.
     */
    public static void addMeteorStone(ServerPlayer caster) {
        MeteorCharge charge = CHARGES.get(caster.getUUID());
        if (charge == null) return;
        if (charge.level != caster.serverLevel()) { CHARGES.remove(caster.getUUID()); discardRocks(charge); return; }
        if (charge.rocks.size() >= METEOR_MAX) { caster.displayClientMessage(Component.translatable("message.dimensional_mana.meteor_full", METEOR_MAX), true); return; }
        double cost = SpellAttributes.reducedManaCost(caster, METEOR_EXTRA_COST);
        if (!ManaCheats.hasMana(caster, cost)) { caster.displayClientMessage(Component.translatable("message.dimensional_mana.meteor_no_mana", (int) Math.ceil(cost)), true); return; }
        // If spending fails, the method returns silently because the affordability message was
        // already covered above.
        if (!ManaData.spendMana(caster, METEOR_EXTRA_COST)) return;
        charge.extras++;
        spawnRock(caster, charge, charge.rocks.size());
        SpellCasting.syncMana(caster);
        caster.displayClientMessage(Component.translatable("message.dimensional_mana.meteor_added", charge.rocks.size(), METEOR_MAX, cooldownSeconds(charge.extras)), true);
        caster.playNotifySound(SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 0.75F, 1.35F);
        SpellSyncPayload.send(caster);
    }

    /**
     * Returns whether a charge existed. Rocks in another level are discarded; otherwise they are
     * thrown at once, ahead of the timer.
     */
    public static boolean stopMyriadMeteors(ServerPlayer caster) {
        MeteorCharge charge = CHARGES.remove(caster.getUUID());
        if (charge == null) return false;
        if (charge.level != caster.serverLevel()) { discardRocks(charge); return true; }
        throwRocks(caster, charge);
        return true;
    }

    public static int meteorRocks(ServerPlayer player) { MeteorCharge charge = CHARGES.get(player.getUUID()); return charge == null ? 0 : charge.rocks.size(); }
    /**
     * Ticks left until the automatic throw, clamped so a passed deadline reads 0.
     */
    public static int meteorTicks(ServerPlayer player) { MeteorCharge charge = CHARGES.get(player.getUUID()); return charge == null ? 0 : (int) Math.max(0L, charge.throwAt - player.level().getGameTime()); }

    /**
     * The charge is removed from the map before its rocks are handed off, so they are thrown or
     * discarded only once. If the caster changed level, died or became a spectator, rocks vanish
     * with no cooldown. If the caster cannot cast or the timer has run out, rocks are thrown.
     * Otherwise they keep hovering, and clients resync every 10 ticks.
     */
    public static void tickPlayer(ServerPlayer player, long now) {
        MeteorCharge charge = CHARGES.get(player.getUUID());
        if (charge == null) return;
        if (charge.level != player.serverLevel() || !player.isAlive() || player.isSpectator()) { CHARGES.remove(player.getUUID()); discardRocks(charge); return; }
        if (NewSpellSystem.cannotCast(player)) { CHARGES.remove(player.getUUID()); throwRocks(player, charge); return; }
        if (now >= charge.throwAt) { CHARGES.remove(player.getUUID()); throwRocks(player, charge); return; }
        updateHover(player, charge, now);
        if (now % 10L == 0L) SpellSyncPayload.send(player);
    }

    /**
     * Each slot is rotated a fixed 2.4 rad further round the caster so rocks spread out. The
     * radius cycles 1.9, 2.45 and 3.0 by slot mod 3, and the height alternates 2.4 and 2.95.
     * Example: slot 4 gives angle about 9.6 rad, radius 2.45 and height 2.4.
     */
    private static void spawnRock(ServerPlayer caster, MeteorCharge charge, int index) {
        ServerLevel level = charge.level;
        int slot = charge.rocks.size();
        double angle = slot * 2.399963229728653;
        double radius = 1.9 + (slot % 3) * 0.55;
        double height = 2.4 + (slot % 2) * 0.55;
        Vec3 start = NewSpellSystem.ground(level, caster.position().add(Math.cos(angle) * radius, 0.0, Math.sin(angle) * radius));
        MeteorStone rock = new MeteorStone(NewSpellContent.METEOR_STONE.get(), level);
        rock.configure(caster, start.add(0.0, 0.55, 0.0));
        // A rock is tracked only if the level accepted the entity; its home is the ground point
        // raised 0.55.
        if (!level.addFreshEntity(rock)) return;
        charge.rocks.add(new MeteorRock(rock, start.add(0.0, 0.55, 0.0), angle, radius, height));
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), start.x, start.y + 0.18, start.z, 16, 0.42, 0.15, 0.42, 0.07);
        // Only every third index makes a sound, so summoning many rocks stays quiet.
        if (index % 3 == 0) level.playSound(null, start.x, start.y, start.z, SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 0.55F, 0.65F);
    }

    /**
     * Over the first 12 ticks, rise eases each rock from its ground home to its orbit slot. The
     * orbit turns 0.012 rad per game tick and bobs ±0.14 with a per-rock phase. Each tick the
     * entity then moves 35% of the way toward that point, which smooths sudden jumps. Example:
     * rise 6 gives 0.5, which eases to 0.5, halfway up.
     */
    private static void updateHover(ServerPlayer player, MeteorCharge charge, long now) {
        ServerLevel level = charge.level;
        for (int i = 0; i < charge.rocks.size(); i++) {
            MeteorRock rock = charge.rocks.get(i);
            if (rock.rise < METEOR_RISE_TICKS) rock.rise++;
            double angle = rock.angle + now * 0.012;
            Vec3 target = player.position().add(Math.cos(angle) * rock.radius, rock.height + Math.sin(now * 0.08 + i * 1.7) * 0.14, Math.sin(angle) * rock.radius);
            target = findOpen(level, target);
            Vec3 lifted = rock.home.lerp(target, ease(rock.rise / (double) METEOR_RISE_TICKS));
            Vec3 next = rock.entity.position().lerp(lifted, 0.35);
            rock.entity.setPos(next.x, next.y, next.z);
            // Zeroing motion keeps the entity's own physics from drifting it between positions set
            // here.
            rock.entity.setDeltaMovement(Vec3.ZERO);
            if (now % 8L == 0L) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), next.x, next.y - 0.35, next.z, 2, 0.22, 0.10, 0.22, 0.02);
        }
        // Push overlapping stones slightly apart.
        for (int i = 0; i < charge.rocks.size(); i++) {
            for (int j = i + 1; j < charge.rocks.size(); j++) {
                MeteorStone a = charge.rocks.get(i).entity, b = charge.rocks.get(j).entity;
                Vec3 delta = b.position().subtract(a.position());
                double distance = delta.length();
                // Only pairs closer than one block are nudged, 0.05 each in opposite directions.
                // Coincident rocks use +x as an arbitrary direction to avoid dividing by zero.
                if (distance >= 1.0) continue;
                Vec3 push = distance < 0.0001 ? new Vec3(1.0, 0.0, 0.0) : delta.scale(1.0 / distance);
                Vec3 shift = push.scale(0.05);
                a.setPos(a.position().subtract(shift));
                b.setPos(b.position().add(shift));
            }
        }
    }

    /**
     * Searches upward in 0.5 steps for up to 10 tries (4.5 blocks) for an 0.8-wide box that is
     * collision-free, in a loaded chunk and inside the world border. If none qualifies, the
     * original point is returned.
     */
    private static Vec3 findOpen(ServerLevel level, Vec3 center) {
        for (int i = 0; i < 10; i++) {
            Vec3 point = center.add(0.0, i * 0.5, 0.0);
            BlockPos pos = BlockPos.containing(point);
            if (level.hasChunkAt(pos) && level.getWorldBorder().isWithinBounds(pos) && level.noCollision(new AABB(point.x - 0.4, point.y - 0.4, point.z - 0.4, point.x + 0.4, point.y + 0.4, point.z + 0.4))) return point;
        }
        return center;
    }

    /**
     * The focus is chosen once for the whole volley. With a focus, each rock aims at the target's
     * center with ±0.3 horizontal and ±0.2 vertical jitter and homes on it. Without one, each rock
     * gets its own random landing near the crosshair. Aims beyond 64 blocks from the eye are
     * pulled back onto that sphere. Flight time is the distance plus 10 ticks, clamped to 14–70.
     * Example: 30 blocks gives 40 ticks, and 2 blocks gives 12, raised to 14.
     */
    private static void throwRocks(ServerPlayer caster, MeteorCharge charge) {
        ServerLevel level = charge.level;
        LivingEntity focus = focusedTarget(caster);
        Vec3 anchor = crosshairPoint(caster);
        for (MeteorRock rock : charge.rocks) {
            Vec3 aim;
            UUID homing = null;
            if (focus != null) {
                aim = focus.getBoundingBox().getCenter().add((level.random.nextDouble() - 0.5) * 0.60, (level.random.nextDouble() - 0.5) * 0.40, (level.random.nextDouble() - 0.5) * 0.60);
                homing = focus.getUUID();
            } else {
                aim = randomLanding(level, anchor);
            }
            Vec3 eye = caster.getEyePosition();
            if (aim.distanceTo(eye) > METEOR_RANGE) aim = eye.add(aim.subtract(eye).normalize().scale(METEOR_RANGE));
            Vec3 start = rock.entity.position();
            int duration = Mth.clamp((int) (start.distanceTo(aim) * 1.0) + 10, 14, 70);
            FLIGHTS.add(new MeteorFlight(level, caster.getUUID(), rock.entity, level.getGameTime(), duration, start, aim, homing));
        }
        caster.displayClientMessage(Component.translatable("message.dimensional_mana.meteor_throw", charge.rocks.size()), true);
        level.playSound(null, caster.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 1.0F, 0.55F);
        level.playSound(null, caster.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.55F, 0.55F);
        // Cooldown starts at the throw, not at the cast, and grows with paid extras.
        SpellCasting.startCooldown(caster, SpellDefinition.MYRIAD_METEORS, cooldownTicks(charge.extras));
        SpellCasting.syncMana(caster);
        SpellSyncPayload.send(caster);
    }

    private static LivingEntity focusedTarget(ServerPlayer caster) {
        // Finds the first living enemy along the view vector within 64 blocks, excluding the
        // caster itself.
        HitResult hit = ProjectileUtil.getHitResultOnViewVector(caster, entity -> entity instanceof LivingEntity living && living.isAlive() && living != caster && NewSpellSystem.enemy(caster, living), METEOR_RANGE);
        return hit instanceof EntityHitResult entity && entity.getEntity() instanceof LivingEntity living ? living : null;
    }

    /**
     * Returns the first solid block on the look ray, ignoring fluids, or the ray's 64-block end
     * when nothing is hit.
     */
    private static Vec3 crosshairPoint(ServerPlayer caster) {
        ServerLevel level = caster.serverLevel();
        Vec3 eye = caster.getEyePosition();
        Vec3 far = eye.add(caster.getLookAngle().normalize().scale(METEOR_RANGE));
        HitResult hit = level.clip(new ClipContext(eye, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.getType() == HitResult.Type.MISS ? far : hit.getLocation();
    }

    /**
     * Taking the square root of a uniform value spreads landings evenly over the area of a
     * 10-block disc. A downward ray from 12 above to 16 below the anchor finds the ground; on a
     * miss the anchor's own height is used.
     */
    private static Vec3 randomLanding(ServerLevel level, Vec3 base) {
        double angle = level.random.nextDouble() * Math.PI * 2.0;
        double distance = Math.sqrt(level.random.nextDouble()) * METEOR_AIM_RADIUS;
        double x = base.x + Math.cos(angle) * distance;
        double z = base.z + Math.sin(angle) * distance;
        Vec3 start = new Vec3(x, base.y + 12.0, z);
        HitResult hit = level.clip(new ClipContext(start, start.add(0.0, -28.0, 0.0), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS ? new Vec3(x, base.y, z) : hit.getLocation();
    }

    /**
     * Example: 0 extras gives 180 ticks, and cooldownSeconds formats that as "9".
     */
    private static int cooldownTicks(int extras) { return METEOR_COOLDOWN + extras * METEOR_EXTRA_COOLDOWN; }
    private static String cooldownSeconds(int extras) { return String.format(Locale.ROOT, "%.0f", cooldownTicks(extras) / 20.0); }

    public static void tickLevel(ServerLevel level, long now) { tickFlights(level, now); tickDebris(level); }

    /**
     * A flight whose owner is missing from this level or dead is discarded without impact. A
     * homing flight re-aims at the target's current center while it lives and is still an enemy;
     * otherwise homing drops and the last aim stays. The path is a straight lerp plus a parabolic
     * hump 4p(1−p)·lift that peaks at p = 0.5. Example: 40 blocks gives lift min(12, 2 + 7.2) =
     * 9.2 blocks at midflight.
     */
    private static void tickFlights(ServerLevel level, long now) {
        Iterator<MeteorFlight> iterator = FLIGHTS.iterator();
        while (iterator.hasNext()) {
            MeteorFlight flight = iterator.next();
            if (flight.level != level) continue;
            if (!(level.getEntity(flight.owner) instanceof ServerPlayer owner) || !owner.isAlive()) { flight.entity.discard(); iterator.remove(); continue; }
            if (flight.target != null) {
                Entity target = level.getEntity(flight.target);
                if (target instanceof LivingEntity living && living.isAlive() && NewSpellSystem.enemy(owner, living)) flight.aim = living.getBoundingBox().getCenter();
                else flight.target = null;
            }
            double progress = Math.max(0.0, Math.min(1.0, (now - flight.born) / (double) flight.duration));
            double distance = flight.start.distanceTo(flight.aim);
            double lift = Math.min(12.0, 2.0 + distance * 0.18);
            Vec3 position = flight.start.lerp(flight.aim, progress).add(0.0, 4.0 * progress * (1.0 - progress) * lift, 0.0);
            Vec3 previous = flight.entity.position();
            flight.entity.setPos(position.x, position.y, position.z);
            flight.entity.setDeltaMovement(Vec3.ZERO);
            // The segment travelled this tick is tested for enemies, so a rock striking something
            // mid-arc detonates there. Otherwise it lands at aim once progress reaches 1, and
            // until then continue keeps the flight in the list.
            LivingEntity direct = contact(owner, previous, position);
            if (direct != null) impact(owner, flight, direct.getBoundingBox().getCenter());
            else if (progress >= 1.0) impact(owner, flight, flight.aim);
            else continue;
            iterator.remove();
        }
    }

    /**
     * Candidates come from a box around this tick's segment grown by 1.1. Each enemy box, grown by
     * 0.3, is clipped against the segment, and the entry point nearest the previous position picks
     * the one that was hit.
     */
    private static LivingEntity contact(ServerPlayer owner, Vec3 previous, Vec3 current) {
        LivingEntity best = null; double bestDistance = Double.MAX_VALUE;
        for (LivingEntity living : owner.level().getEntitiesOfClass(LivingEntity.class, new AABB(previous, current).inflate(1.1), entity -> NewSpellSystem.enemy(owner, entity))) {
            Optional<Vec3> hit = living.getBoundingBox().inflate(0.30).clip(previous, current);
            if (hit.isEmpty()) continue;
            double distance = previous.distanceTo(hit.get());
            if (distance < bestDistance) { bestDistance = distance; best = living; }
        }
        return best;
    }

    /**
     * flight.hit.add returns false for an entity already recorded, so no entity takes meteor
     * damage twice from one flight. An impact-sound default of -100 lets the first impact in a
     * level play. Debris appears with 30% chance, 2 to 6 pieces, since nextInt(5) gives 0–4.
     */
    private static void impact(ServerPlayer owner, MeteorFlight flight, Vec3 center) {
        ServerLevel level = flight.level;
        for (LivingEntity target : NewSpellSystem.enemies(owner, center, METEOR_IMPACT_RADIUS)) {
            if (!flight.hit.add(target.getUUID())) continue;
            NewSpellSystem.damage(owner, target, METEOR_DAMAGE, ElementType.EARTH);
        }
        crater(level, owner, center);
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), center.x, center.y, center.z, 34, 1.0, 0.55, 1.0, 0.14);
        level.sendParticles(ParticleTypes.EXPLOSION, center.x, center.y + 0.2, center.z, 3, 0.7, 0.4, 0.7, 0.0);
        level.sendParticles(ParticleTypes.CRIT, center.x, center.y + 0.4, center.z, 16, 1.1, 0.5, 1.1, 0.2);
        long gameTime = level.getGameTime();
        if (gameTime - LAST_IMPACT_SOUND.getOrDefault(level, -100L) >= 2L) {
            LAST_IMPACT_SOUND.put(level, gameTime);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.95F, 0.72F);
            level.playSound(null, center.x, center.y, center.z, SoundEvents.STONE_BREAK, SoundSource.PLAYERS, 1.0F, 0.70F);
        }
        if (level.random.nextFloat() < METEOR_DEBRIS_CHANCE) sprayDebris(level, owner, center, METEOR_DEBRIS_MIN + level.random.nextInt(METEOR_DEBRIS_MAX - METEOR_DEBRIS_MIN + 1));
        SpellVisualPayload.send(owner, SpellDefinition.MYRIAD_METEORS, 19, -1, center, center, 20);
        flight.entity.discard();
    }

    /**
     * Looks at the 7×7×7 cube around the impact block and keeps offsets within radius 3.5 (squared
     * 12.25). Blocks that are unloaded, outside the border, air, holding fluid, unbreakable
     * (negative hardness) or of hardness 6 or more are skipped. The rest are sorted by distance
     * from the impact point to their centers, so the 96-block cap eats the nearest first.
     */
    private static void crater(ServerLevel level, ServerPlayer owner, Vec3 center) {
        BlockPos pos = BlockPos.containing(center);
        double limit = (METEOR_CRATER_RADIUS + 0.5) * (METEOR_CRATER_RADIUS + 0.5);
        List<BlockPos> candidates = new ArrayList<>();
        for (int x = -METEOR_CRATER_RADIUS; x <= METEOR_CRATER_RADIUS; x++) for (int y = -METEOR_CRATER_RADIUS; y <= METEOR_CRATER_RADIUS; y++) for (int z = -METEOR_CRATER_RADIUS; z <= METEOR_CRATER_RADIUS; z++) {
            if (x * x + y * y + z * z > limit) continue;
            BlockPos target = pos.offset(x, y, z);
            if (!level.hasChunkAt(target) || !level.getWorldBorder().isWithinBounds(target)) continue;
            BlockState state = level.getBlockState(target);
            if (state.isAir() || !state.getFluidState().isEmpty()) continue;
            float hardness = state.getDestroySpeed(level, target);
            if (hardness < 0.0F || hardness >= METEOR_MAX_HARDNESS) continue;
            candidates.add(target);
        }
        candidates.sort(Comparator.comparingDouble(target -> {
            double dx = target.getX() + 0.5 - center.x, dy = target.getY() + 0.5 - center.y, dz = target.getZ() + 0.5 - center.z;
            return dx * dx + dy * dy + dz * dz;
        }));
        int destroyed = 0;
        for (BlockPos target : candidates) {
            if (destroyed >= METEOR_CRATER_LIMIT) break;
            // The state is read before destruction so the particles show the block that was
            // broken.
            BlockState state = level.getBlockState(target);
            if (!level.destroyBlock(target, false, owner)) continue;
            destroyed++;
            // Only the first 16 broken blocks emit particles, which bounds the packet count on
            // large craters.
            if (destroyed <= 16) level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state), target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5, 2, 0.30, 0.30, 0.30, 0.04);
        }
    }

    /**
     * A random horizontal heading with horizontal components of 0.5–1.1 and upward 0.55–1.1 is
     * normalized and scaled to 0.62. Every piece leaves at 0.62 blocks per tick, and only its
     * direction varies. Lifetime is 14 to 20 ticks.
     */
    private static void sprayDebris(ServerLevel level, ServerPlayer owner, Vec3 center, int count) {
        for (int i = 0; i < count; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            Vec3 velocity = new Vec3(Math.cos(angle) * (0.50 + level.random.nextDouble() * 0.60), 0.55 + level.random.nextDouble() * 0.55, Math.sin(angle) * (0.50 + level.random.nextDouble() * 0.60)).normalize();
            Vec3 start = center.add(0.0, 0.35, 0.0);
            MeteorStone stone = new MeteorStone(NewSpellContent.METEOR_STONE.get(), level);
            stone.configureDebris(owner, start);
            if (level.addFreshEntity(stone)) DEBRIS.add(new Debris(level, owner.getUUID(), stone, velocity.scale(0.62), 14 + level.random.nextInt(7)));
        }
    }

    /**
     * The lifetime is checked with post-decrement, so a life of 14 moves 14 times and is discarded
     * on the 15th tick. Each step uses the velocity before gravity (−0.035 per tick) is applied.
     * Enemy contact is tested before block collision, so a piece touching both damages the enemy.
     * Either ending shows a puff and discards the piece.
     */
    private static void tickDebris(ServerLevel level) {
        Iterator<Debris> iterator = DEBRIS.iterator();
        while (iterator.hasNext()) {
            Debris debris = iterator.next();
            if (debris.level != level) continue;
            if (!(level.getEntity(debris.owner) instanceof ServerPlayer owner) || !owner.isAlive()) { debris.entity.discard(); iterator.remove(); continue; }
            if (debris.life-- <= 0) { debris.entity.discard(); iterator.remove(); continue; }
            Vec3 next = debris.entity.position().add(debris.velocity);
            debris.velocity = debris.velocity.add(0.0, -0.035, 0.0);
            LivingEntity target = null; double best = Double.MAX_VALUE;
            for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, new AABB(next, next).inflate(0.90), entity -> NewSpellSystem.enemy(owner, entity))) {
                // An enemy counts only if the next point lies inside its box grown by 0.3; the
                // smallest box distance wins.
                AABB box = living.getBoundingBox().inflate(0.30); if (!box.contains(next)) continue;
                double distance = box.distanceToSqr(next); if (distance < best) { best = distance; target = living; }
            }
            if (target != null) {
                NewSpellSystem.damage(owner, target, METEOR_DEBRIS_DAMAGE, ElementType.EARTH);
                debrisPuff(level, next); debris.entity.discard(); iterator.remove(); continue;
            }
            if (!level.noCollision(new AABB(next.x - 0.16, next.y - 0.16, next.z - 0.16, next.x + 0.16, next.y + 0.16, next.z + 0.16))) {
                debrisPuff(level, next); debris.entity.discard(); iterator.remove(); continue;
            }
            debris.entity.setPos(next.x, next.y, next.z);
            debris.entity.setDeltaMovement(Vec3.ZERO);
        }
    }

    private static void debrisPuff(ServerLevel level, Vec3 center) { level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()), center.x, center.y, center.z, 6, 0.18, 0.18, 0.18, 0.04); }
    private static void discardRocks(MeteorCharge charge) { for (MeteorRock rock : charge.rocks) rock.entity.discard(); charge.rocks.clear(); }
    /**
     * Smoothstep 3x² − 2x³ on an input clamped to 0–1. Example: 0.25 gives 0.15625, and 0.5 gives
     * 0.5.
     */
    private static double ease(double value) { double x = Math.max(0.0, Math.min(1.0, value)); return x * x * (3.0 - 2.0 * x); }
    private static ResourceLocation id(String path) { return ResourceLocation.fromNamespaceAndPath("dimensional_mana", path); }

    /**
     * Removes everything the player owns across all levels. A pending charge is discarded without
     * throwing and without a cooldown, and an active shell is broken.
     */
    public static void clear(ServerPlayer player) {
        MeteorCharge charge = CHARGES.remove(player.getUUID()); if (charge != null) discardRocks(charge);
        Iterator<MeteorFlight> f = FLIGHTS.iterator(); while (f.hasNext()) { MeteorFlight flight = f.next(); if (flight.owner.equals(player.getUUID())) { flight.entity.discard(); f.remove(); } }
        Iterator<Debris> d = DEBRIS.iterator(); while (d.hasNext()) { Debris debris = d.next(); if (debris.owner.equals(player.getUUID())) { debris.entity.discard(); d.remove(); } }
        SHELL_NOTICE.remove(player.getUUID());
        if (player.hasEffect(NewSpellContent.STONE_SHELL)) breakShell(player, player.level() instanceof ServerLevel level ? level : null);
    }

    /**
     * Discards every tracked entity and empties all maps and lists. Shell pools live in entity
     * data and are not touched here.
     */
    public static void clearAll() {
        for (MeteorCharge charge : CHARGES.values()) discardRocks(charge); CHARGES.clear();
        for (MeteorFlight flight : FLIGHTS) flight.entity.discard(); FLIGHTS.clear();
        for (Debris debris : DEBRIS) debris.entity.discard(); DEBRIS.clear();
        SHELL_NOTICE.clear(); LAST_IMPACT_SOUND.clear();
    }

    /**
     * throwAt is fixed at creation, 240 ticks after born. extras counts only paid stones, not the
     * three base rocks.
     */
    private static final class MeteorCharge {
        private final ServerLevel level; private final UUID owner; private final long born; private long throwAt; private int extras;
        private final List<MeteorRock> rocks = new ArrayList<>();
        private MeteorCharge(ServerLevel level, UUID owner, long born) { this.level = level; this.owner = owner; this.born = born; this.throwAt = born + METEOR_SUMMON_TICKS; }
    }
    /**
     * home is the rock's ground spawn point. angle, radius and height are its fixed orbit slot,
     * and rise counts up to 12 during the lift.
     */
    private static final class MeteorRock {
        private final MeteorStone entity; private final Vec3 home; private final double angle, radius, height; private int rise;
        private MeteorRock(MeteorStone entity, Vec3 home, double angle, double radius, double height) { this.entity = entity; this.home = home; this.angle = angle; this.radius = radius; this.height = height; }
    }
    /**
     * aim changes while homing. target becomes null once the homing target is lost. hit records
     * entities already damaged by this flight.
     */
    private static final class MeteorFlight {
        private final ServerLevel level; private final UUID owner; private final MeteorStone entity; private final long born; private final int duration; private final Vec3 start; private Vec3 aim; private UUID target; private final Set<UUID> hit = new HashSet<>();
        private MeteorFlight(ServerLevel level, UUID owner, MeteorStone entity, long born, int duration, Vec3 start, Vec3 aim, UUID target) { this.level = level; this.owner = owner; this.entity = entity; this.born = born; this.duration = duration; this.start = start; this.aim = aim; this.target = target; }
    }
    /**
     * velocity gains gravity each tick, and life counts down to removal.
     */
    private static final class Debris {
        private final ServerLevel level; private final UUID owner; private final MeteorStone entity; private Vec3 velocity; private int life;
        private Debris(ServerLevel level, UUID owner, MeteorStone entity, Vec3 velocity, int life) { this.level = level; this.owner = owner; this.entity = entity; this.velocity = velocity; this.life = life; }
    }
    private EarthSpells() {}
}
