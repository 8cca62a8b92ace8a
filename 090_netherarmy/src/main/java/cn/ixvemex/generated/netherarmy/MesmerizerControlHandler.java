/*
 * Runs server-side NeoForge event handlers that enforce mesmerizer control and the rebellion
 * effect. Each tick, a player with REBELLION has their hotbar slot locked and their movement
 * driven toward the nearest lava, or else toward the nearest attackable mob, and they swing at
 * that mob when in reach. Lava position and target UUID are cached in three persistent-data keys
 * and refreshed every fifth tick. Controlled non-player entities get a short MESMERIZED effect,
 * particles and their controller's target, while machinery mobs keep hunting on their own.
 * Target-change, damage and attack events are cancelled whenever MesmerizerControl.canAttack
 * refuses the pair.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class MesmerizerControlHandler {
    /**
     * Persistent-data key holding the packed BlockPos of the nearest lava, written every search
     * tick and dropped by getCachedLava once that block holds no lava.
     */
    private static final String REBELLION_LAVA_CACHE = "generated_mod_rebellion_lava";
    /**
     * Persistent-data key holding the UUID of the mob the rebelling player walks toward and
     * attacks.
     */
    private static final String REBELLION_TARGET_CACHE = "generated_mod_rebellion_target";
    /**
     * Persistent-data key holding the hotbar slot recorded on the first rebellion tick, kept until
     * clearRebellionControlState runs.
     */
    private static final String REBELLION_LOCKED_SLOT = "generated_mod_rebellion_locked_slot";
    /**
     * Inflation applied to the player's bounding box, so mobs up to 32 blocks beyond its edges on
     * every axis are searched.
     */
    private static final double REBELLION_AI_TARGET_RANGE = 32.0;
    /**
     * Searches run only on ticks where tickCount is divisible by 5, and the cached results are
     * reused on the four ticks in between.
     */
    private static final int REBELLION_AI_SEARCH_INTERVAL = 5;
    /**
     * With the vertical range below, the lava scan checks 25 x 17 x 25 = 10625 block positions per
     * search.
     */
    private static final int REBELLION_AI_LAVA_HORIZONTAL_RANGE = 12;
    private static final int REBELLION_AI_LAVA_VERTICAL_RANGE = 8;
    /**
     * Horizontal distance in blocks the player is moved per tick by movePlayerToward.
     */
    private static final double REBELLION_AI_MOVE_SPEED = 0.10D;

    private MesmerizerControlHandler() {
    }

    /**
     * The crown advancement is checked first because it needs both the effect and crown
     * protection, and the next step removes the effect from protected players.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) {
            return;
        }
        awardCrownMastery(player);

        // Protected players lose the effect and all cached state, so neither slot locking nor
        // movement control runs for them.
        if (MesmerizerControl.isCrownProtected(player)) {
            player.removeEffect(GeneratedMod.REBELLION);
            clearRebellionControlState(player);
            return;
        }

        // Clearing the keys here means the next rebellion records whatever slot is selected at
        // that time, instead of a stale one.
        if (!player.hasEffect(GeneratedMod.REBELLION)) {
            clearRebellionControlState(player);
            return;
        }

        // The slot is locked before control runs, so any attack made this tick uses the locked
        // slot.
        lockHotbarSlot(player);
        controlRebelliousPlayer(player);
    }

    /**
     * Fires for every living entity, players included. For players it only awards, strips and
     * shows particles, and for other entities it keeps control and the MESMERIZED effect in step.
     */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof LivingEntity target) || target.level().isClientSide()) {
            return;
        }

        // Award runs before the protected player's effect is removed, for the same reason as in
        // onPlayerTick.
        if (target instanceof ServerPlayer player) {
            awardCrownMastery(player);
            if (MesmerizerControl.isCrownProtected(player)) {
                player.removeEffect(GeneratedMod.REBELLION);
            }
            if (player.hasEffect(GeneratedMod.REBELLION)) {
                spawnMesmerizedParticles((ServerLevel) player.level(), player);
            } else {
                clearRebellionControlState(player);
            }
            return;
        }
        // Other players are not handled here.
        if (target instanceof Player) {
            return;
        }

        // A SoulsandFigurine is released and stripped of MESMERIZED on every tick, so it can never
        // stay controlled.
        if (target instanceof SoulsandFigurine) {
            if (MesmerizerControl.isControlled(target)) {
                MesmerizerControl.releaseControl(target);
            }
            target.removeEffect(GeneratedMod.MESMERIZED);
            return;
        }

        // Crown-protected entities are released in the same way, before any controller lookup.
        if (MesmerizerControl.isCrownProtected(target)) {
            if (MesmerizerControl.isControlled(target)) {
                MesmerizerControl.releaseControl(target);
            }
            target.removeEffect(GeneratedMod.MESMERIZED);
            return;
        }

        // Stale control is dropped before the controller is read, so the lookup below sees the
        // result.
        MesmerizerControl.removeStaleControl(target);
        LivingEntity controller = MesmerizerControl.getController(target);

        // Machinery only shows MESMERIZED while it has a controller, but it goes on to
        // keepMachineryHunting either way.
        if (target instanceof Mob mob && isBlueprintMachinery(mob)) {
            if (controller != null) {
                // Ten ticks, amplifier 0, and not ambient, visible or shown as an icon. It is
                // renewed every tick while the controller exists.
                target.addEffect(new MobEffectInstance(
                        GeneratedMod.MESMERIZED,
                        10,
                        0,
                        false,
                        false,
                        false
                ));
                spawnMesmerizedParticles((ServerLevel) target.level(), target);
            } else {
                target.removeEffect(GeneratedMod.MESMERIZED);
            }
            keepMachineryHunting(mob, controller);
            return;
        }

        // Without a controller, the effect is removed at once instead of being left to run out.
        if (controller == null) {
            target.removeEffect(GeneratedMod.MESMERIZED);
            return;
        }

        // Refresh the short-lived effect every tick while the entity stays controlled.
        target.addEffect(new MobEffectInstance(
                GeneratedMod.MESMERIZED,
                10,
                0,
                false,
                false,
                false
        ));
        spawnMesmerizedParticles((ServerLevel) target.level(), target);

        // Only a Mob controller exposes a target. A non-Mob controller, such as a player, yields
        // null, so the controlled mob drops its target.
        if (target instanceof Mob mob) {
            LivingEntity controllerTarget = controller instanceof Mob controllerMob
                    ? controllerMob.getTarget()
                    : null;
            // The controller's target is copied only when canAttack allows this mob to hit it;
            // otherwise the mob is left with no target.
            if (controllerTarget != null && MesmerizerControl.canAttack(target, controllerTarget)) {
                setControlledMobTarget(mob, controllerTarget);
            } else {
                setControlledMobTarget(mob, null);
            }
            // Hostility is cleared after the target is set, so a warden's anger drain also covers
            // any anger raised by the new target.
            clearControlledMobHostility(mob, controller);
        }
    }

    /**
     * Wardens and piglins also keep targets in their brain, so setting only Mob.setTarget would
     * not change whom they chase. Passing null clears the target.
     */
    private static void setControlledMobTarget(Mob mob, LivingEntity target) {
        if (mob instanceof Warden warden) {
            warden.setAttackTarget(target);
            drainWardenAnger(warden);
        } else if (mob instanceof AbstractPiglin) {
            Brain<?> brain = mob.getBrain();
            // Erased on every call, whether the target is set or cleared.
            HackerCountermeasureHandler.eraseRegisteredMemory(mob, MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            if (target != null) {
                // Anger lasts 600 ticks, but it is rewritten each tick while the controller keeps
                // the same target.
                brain.setMemoryWithExpiry(MemoryModuleType.ANGRY_AT, target.getUUID(), 600L);
                brain.setMemory(MemoryModuleType.ATTACK_TARGET, target);
            } else {
                HackerCountermeasureHandler.eraseRegisteredMemory(mob, MemoryModuleType.ANGRY_AT);
                HackerCountermeasureHandler.eraseRegisteredMemory(mob, MemoryModuleType.UNIVERSAL_ANGER);
                HackerCountermeasureHandler.eraseRegisteredMemory(mob, MemoryModuleType.ATTACK_TARGET);
            }
            // The plain Mob target is also set, so it matches the brain memories.
            mob.setTarget(target);
        } else {
            mob.setTarget(target);
        }
    }

    static boolean isBlueprintMachinery(Mob mob) {
        return MachineryLegendCompat.isMachinery(mob);
    }

    /**
     * Priority order: the controller's target if it is legal for this machine, then any target the
     * machine already has, then a fresh nearest search. An existing target is kept here without
     * being rechecked.
     */
    private static void keepMachineryHunting(Mob machine, LivingEntity controller) {
        LivingEntity legionTarget = controller instanceof Mob controllerMob ? controllerMob.getTarget() : null;
        if (legionTarget != null && isMachineryLegalTarget(machine, legionTarget)) {
            if (machine.getTarget() != legionTarget) {
                machine.setTarget(legionTarget);
            }
            return;
        }
        if (machine.getTarget() != null) {
            return;
        }
        retargetMachinery(machine);
    }

    /**
     * Picks the legal candidate with the smallest squared distance inside a box grown by
     * huntRange. If none is found, the current target is left unchanged rather than cleared.
     */
    private static void retargetMachinery(Mob machine) {
        if (!(machine.level() instanceof ServerLevel level)) {
            return;
        }
        AABB box = machine.getBoundingBox().inflate(MachineryLegendCompat.huntRange());
        LivingEntity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : level.getEntitiesOfClass(LivingEntity.class, box, entity -> isMachineryLegalTarget(machine, entity))) {
            double distance = machine.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = candidate;
            }
        }
        if (nearest != null) {
            machine.setTarget(nearest);
        }
    }

    /**
     * All three checks must pass: compatibility, line of sight, and canAttack.
     */
    private static boolean isMachineryLegalTarget(Mob machine, LivingEntity candidate) {
        return MachineryLegendCompat.isCompatibleMachineryTarget(machine, candidate)
                && machine.hasLineOfSight(candidate)
                && MesmerizerControl.canAttack(machine, candidate);
    }

    /**
     * Erases the disturbance location and roar target, then clears the warden's anger at whichever
     * entity it is most angry at, one entity per pass. The loop is capped at 8 passes, so any
     * further suspects are cleared on later ticks.
     */
    private static void drainWardenAnger(Warden warden) {
        Brain<Warden> brain = warden.getBrain();
        brain.eraseMemory(MemoryModuleType.DISTURBANCE_LOCATION);
        brain.eraseMemory(MemoryModuleType.ROAR_TARGET);
        for (int i = 0; i < 8; i++) {
            LivingEntity suspect = warden.getEntityAngryAt().orElse(null);
            if (suspect == null) {
                break;
            }
            warden.clearAnger(suspect);
        }
    }

    /**
     * A warden forgets its anger at the controller and drops the controller as its attack target.
     * An iron golem loses any target that canAttack refuses, and loses persistent anger aimed at
     * the controller.
     */
    private static void clearControlledMobHostility(Mob mob, LivingEntity controller) {
        if (mob instanceof Warden warden) {
            warden.clearAnger(controller);
            if (warden.getTarget() == controller) {
                warden.setAttackTarget(null);
            }
            drainWardenAnger(warden);
        }
        if (mob instanceof IronGolem golem) {
            LivingEntity target = golem.getTarget();
            if (target != null && !MesmerizerControl.canAttack(golem, target)) {
                golem.setTarget(null);
            }
            if (controller != null
                    && golem.getPersistentAngerTarget() != null
                    && golem.getPersistentAngerTarget().equals(controller.getUUID())) {
                golem.setPersistentAngerTarget(null);
                golem.setRemainingPersistentAngerTime(0);
            }
            // An anger target that cannot be resolved in this level gives null and is kept.
            // Because && binds tighter than ||, anger is dropped for a DullahanHead, or for a
            // living entity that canAttack refuses.
            if (golem.getPersistentAngerTarget() != null && golem.level() instanceof ServerLevel level) {
                Entity angerTarget = level.getEntity(golem.getPersistentAngerTarget());
                if (angerTarget instanceof DullahanHead
                        || angerTarget instanceof LivingEntity living && !MesmerizerControl.canAttack(golem, living)) {
                    golem.setPersistentAngerTarget(null);
                    golem.setRemainingPersistentAngerTime(0);
                }
            }
        }
    }

    /**
     * The first call stores the current slot, and later calls force the selection back to it.
     */
    private static void lockHotbarSlot(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(REBELLION_LOCKED_SLOT)) {
            data.putInt(REBELLION_LOCKED_SLOT, player.getInventory().selected);
        }
        // The stored value is clamped to the hotbar range 0 to 8, so a stored 12 becomes 8 and a
        // stored -1 becomes 0.
        int lockedSlot = Math.max(0, Math.min(8, data.getInt(REBELLION_LOCKED_SLOT)));
        if (player.getInventory().selected != lockedSlot) {
            player.getInventory().selected = lockedSlot;
            // The packet makes the client's held slot match the server's forced selection.
            player.connection.send(new ClientboundSetCarriedItemPacket(lockedSlot));
        }
    }

    private static void clearRebellionControlState(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        data.remove(REBELLION_LAVA_CACHE);
        data.remove(REBELLION_TARGET_CACHE);
        data.remove(REBELLION_LOCKED_SLOT);
    }

    /**
     * Awards the criterion on every tick that both conditions hold. A null lookup, when no
     * advancement with that id is loaded, skips the award.
     */
    private static void awardCrownMastery(ServerPlayer player) {
        if (!player.hasEffect(GeneratedMod.REBELLION) || !MesmerizerControl.isCrownProtected(player)) {
            return;
        }
        AdvancementHolder advancement = player.server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("netherarmy", "i_am_my_own_master"));
        if (advancement != null) {
            player.getAdvancements().award(advancement, "wore_crown_in_rebellion");
        }
    }

    /**
     * Zeroes horizontal velocity but keeps the vertical part, so falling continues. Clears input,
     * then teleports the client to the server position so its own movement is overridden.
     */
    private static void stopPlayerMovement(ServerPlayer player) {
        Vec3 movement = player.getDeltaMovement();
        player.setDeltaMovement(0.0D, movement.y, 0.0D);
        player.setPlayerInput(0.0F, 0.0F, false, false);
        player.connection.teleport(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    /**
     * A player already in lava is held still there. Otherwise, cached lava takes priority over a
     * cached mob target, and with neither the player is stopped.
     */
    private static void controlRebelliousPlayer(ServerPlayer player) {
        if (player.isInLava()) {
            stopPlayerMovement(player);
            return;
        }

        CompoundTag data = player.getPersistentData();
        // For example, searches happen on ticks 0, 5, 10 and so on. A failed search removes the
        // key, so the cache never points past its last search.
        if (player.tickCount % REBELLION_AI_SEARCH_INTERVAL == 0) {
            BlockPos lava = findNearestLava(player);
            if (lava == null) {
                data.remove(REBELLION_LAVA_CACHE);
            } else {
                data.putLong(REBELLION_LAVA_CACHE, lava.asLong());
            }
            LivingEntity target = findNearestAiTarget(player);
            if (target == null) {
                data.remove(REBELLION_TARGET_CACHE);
            } else {
                data.putUUID(REBELLION_TARGET_CACHE, target.getUUID());
            }
        }

        // The cache is read back through the getters every tick, and they recheck validity between
        // searches.
        BlockPos lava = getCachedLava(player);
        if (lava != null) {
            movePlayerToward(player, lava.getCenter(), true);
            return;
        }

        LivingEntity target = getCachedAiTarget(player);
        if (target == null) {
            stopPlayerMovement(player);
            return;
        }
        movePlayerToward(player, new Vec3(target.getX(), target.getEyeY(), target.getZ()), false);
        // Reach is 3 blocks plus half the target's width. A 0.6-wide mob gives 3.3, compared
        // squared as 10.89 against the squared distance. The attack only fires once the attack
        // strength is fully recharged.
        double reach = 3.0D + target.getBbWidth() * 0.5D;
        if (player.distanceToSqr(target) <= reach * reach && player.hasLineOfSight(target) && player.getAttackStrengthScale(0.0F) >= 1.0F) {
            player.attack(target);
        }
    }

    /**
     * Returns null and removes the key once the cached position no longer holds lava, for example
     * after it cools or is filled.
     */
    private static BlockPos getCachedLava(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.contains(REBELLION_LAVA_CACHE)) {
            return null;
        }
        BlockPos lava = BlockPos.of(data.getLong(REBELLION_LAVA_CACHE));
        if (!player.level().getFluidState(lava).is(FluidTags.LAVA)) {
            data.remove(REBELLION_LAVA_CACHE);
            return null;
        }
        return lava;
    }

    /**
     * Resolves the UUID in the player's own server level. Anything not found, not a Mob, or no
     * longer valid clears the key.
     */
    private static LivingEntity getCachedAiTarget(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.hasUUID(REBELLION_TARGET_CACHE)) {
            return null;
        }
        var entity = player.serverLevel().getEntity(data.getUUID(REBELLION_TARGET_CACHE));
        if (entity instanceof Mob mob && isValidAiTarget(player, mob)) {
            return mob;
        }
        data.remove(REBELLION_TARGET_CACHE);
        return null;
    }

    /**
     * The player turns to face the destination, then moves along the horizontal component only.
     * The 1.0E-6 squared-length threshold skips normalising a near-zero vector when the player is
     * already above the destination.
     */
    private static void movePlayerToward(ServerPlayer player, Vec3 destination, boolean seekLava) {
        player.lookAt(EntityAnchorArgument.Anchor.EYES, destination);
        Vec3 horizontal = new Vec3(destination.x - player.getX(), 0.0D, destination.z - player.getZ());
        if (horizontal.lengthSqr() > 1.0E-6D) {
            Vec3 aiMovement = horizontal.normalize().scale(REBELLION_AI_MOVE_SPEED);
            player.move(MoverType.PLAYER, aiMovement);
        }
        // Jump only when grounded: always while heading for lava, otherwise only when blocked.
        boolean jump = player.onGround() && (seekLava || player.horizontalCollision);
        player.setPlayerInput(0.0F, 0.0F, jump, false);
        if (jump) {
            player.jumpFromGround();
        }
        // Horizontal velocity is zeroed after the scripted move so no extra momentum carries the
        // player, and the teleport pushes the result to the client.
        player.setDeltaMovement(0.0D, player.getDeltaMovement().y, 0.0D);
        player.connection.teleport(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
    }

    /**
     * Brute-force scan measured to block centres. Because the comparison is strict, equal
     * distances keep the first position found, which is the lowest x, then y, then z offset.
     */
    private static BlockPos findNearestLava(ServerPlayer player) {
        BlockPos origin = player.blockPosition();
        BlockPos nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (int x = -REBELLION_AI_LAVA_HORIZONTAL_RANGE; x <= REBELLION_AI_LAVA_HORIZONTAL_RANGE; x++) {
            for (int y = -REBELLION_AI_LAVA_VERTICAL_RANGE; y <= REBELLION_AI_LAVA_VERTICAL_RANGE; y++) {
                for (int z = -REBELLION_AI_LAVA_HORIZONTAL_RANGE; z <= REBELLION_AI_LAVA_HORIZONTAL_RANGE; z++) {
                    BlockPos candidate = origin.offset(x, y, z);
                    if (!player.level().getFluidState(candidate).is(FluidTags.LAVA)) {
                        continue;
                    }
                    double distance = player.distanceToSqr(candidate.getCenter());
                    if (distance < nearestDistance) {
                        nearest = candidate;
                        nearestDistance = distance;
                    }
                }
            }
        }
        return nearest;
    }

    /**
     * getEntities excludes the player, and the closest valid mob by squared distance wins. Returns
     * null when the box holds none.
     */
    private static LivingEntity findNearestAiTarget(ServerPlayer player) {
        AABB searchBox = player.getBoundingBox().inflate(REBELLION_AI_TARGET_RANGE);
        return player.level()
                .getEntities(player, searchBox, entity -> entity instanceof Mob mob && isValidAiTarget(player, mob))
                .stream()
                .map(entity -> (LivingEntity) entity)
                .min((left, right) -> Double.compare(player.distanceToSqr(left), player.distanceToSqr(right)))
                .orElse(null);
    }

    /**
     * A valid target is alive, not in the wither skeleton faction, not already controlled, and
     * allowed by canAttack.
     */
    private static boolean isValidAiTarget(ServerPlayer player, Mob target) {
        return target.isAlive()
                && !MesmerizerControl.isWitherSkeletonFaction(target)
                && !MesmerizerControl.isControlled(target)
                && MesmerizerControl.canAttack(player, target);
    }

    /**
     * Particles are sent only on even ticks. Twelve of them are spread around the body centre with
     * offsets of 0.55 of the width and half the height.
     */
    private static void spawnMesmerizedParticles(ServerLevel level, LivingEntity entity) {
        if (entity.tickCount % 2 != 0) {
            return;
        }
        int purple = 0xFF8A2BE2;
        var particle = ColorParticleOption.create(
                ParticleTypes.ENTITY_EFFECT,
                purple
        );
        level.sendParticles(
                particle,
                entity.getX(),
                entity.getY() + entity.getBbHeight() * 0.5D,
                entity.getZ(),
                12,
                entity.getBbWidth() * 0.55D,
                entity.getBbHeight() * 0.5D,
                entity.getBbWidth() * 0.55D,
                0.02D
        );
    }

    /**
     * HIGHEST priority lets this run before normal listeners. A null new target, meaning the
     * target is being cleared, is never blocked.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        LivingEntity attacker = event.getEntity();
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (target == null) {
            return;
        }
        if (MesmerizerControl.canAttack(attacker, target)) {
            // Allowed targets picked by wither faction members are passed to notePinnedTarget.
            if (attacker instanceof Mob mob && WitherFactionRoster.isMember(mob)) {
                WitherFactionSupremeHostility.notePinnedTarget(mob, target);
            }
            return;
        }

        event.setCanceled(true);
        if (attacker instanceof Mob mob) {
            if (isBlueprintMachinery(mob)) {
                LivingEntity current = mob.getTarget();
                // For example, machinery already on legal target A that tries to switch to a
                // refused target B stays on A. Otherwise it is cleared and searches afresh.
                if (current != null && current != target && isMachineryLegalTarget(mob, current)) {
                    return;
                }
                mob.setTarget(null);
                retargetMachinery(mob);
            } else {
                mob.setTarget(null);
            }
        }
    }

    /**
     * receiveCanceled means this also runs after another listener cancelled, but it only ever
     * cancels. The wither-skull immunity check comes first. allowsFriendlyFire returning true
     * bypasses the canAttack refusal. Damage with no living source entity is never cancelled here.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (MesmerizerControl.isImmuneToWitherSkull(event.getSource(), victim)) {
            event.setCanceled(true);
            return;
        }
        Entity attacker = event.getSource().getEntity();
        if (attacker instanceof LivingEntity livingAttacker) {
            if (MesmerizerControl.allowsFriendlyFire(livingAttacker, victim)) {
                return;
            }
            if (!MesmerizerControl.canAttack(livingAttacker, victim)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Only rebelling players have their melee attacks filtered. Non-living targets are not
     * affected.
     */
    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent event) {
        Player player = event.getEntity();
        if (!player.hasEffect(GeneratedMod.REBELLION)) {
            return;
        }
        if (!(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        if (!MesmerizerControl.canAttack(player, target)) {
            event.setCanceled(true);
        }
    }

    /**
     * The killer is the source entity if that is a server player, else the direct entity. Player
     * victims and infinite effects are skipped.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        Entity killer = event.getSource().getEntity();
        if (!(killer instanceof ServerPlayer)) {
            killer = event.getSource().getDirectEntity();
        }
        if (!(killer instanceof ServerPlayer player)
                || victim instanceof Player
                || !player.hasEffect(GeneratedMod.REBELLION)) {
            return;
        }

        MobEffectInstance current = player.getEffect(GeneratedMod.REBELLION);
        if (current == null || current.isInfiniteDuration()) {
            return;
        }
        // Clamping before adding 20 avoids int overflow. For example, 100 ticks becomes 120, and
        // Integer.MAX_VALUE becomes MAX_VALUE - 20 + 20.
        int extendedDuration = Math.min(Integer.MAX_VALUE - 20, current.getDuration()) + 20;
        // Re-added with the same amplifier and display flags, so only the duration changes.
        player.addEffect(new MobEffectInstance(
                GeneratedMod.REBELLION,
                extendedDuration,
                current.getAmplifier(),
                current.isAmbient(),
                current.isVisible(),
                current.showIcon()
        ));
    }
}
