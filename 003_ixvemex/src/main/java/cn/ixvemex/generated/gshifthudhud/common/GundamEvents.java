/*
 * Hooks game events that bind a rider to the gundam entity and enforce the down and stun states.
 * Mounting clears fall state. Dismounting is refused while the gundam forbids it and otherwise
 * ends with slow falling, and riders cannot drop items, swap hands or take fall damage. Players
 * who cannot act lose attacks, clicks and item use, downed entities ignore damage and knockback,
 * and each entity tick advances both timers before freezing downed entities. A periodic overworld
 * check spawns a trader near villages, and login, respawn, dimension change and player ticks keep
 * lock-on data current.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.AeCompanyTraderEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class GundamEvents {
    @SubscribeEvent
    public static void onEntityMount(EntityMountEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntityBeingMounted() instanceof XiGundamEntity gundam)) {
            return;
        }

        // Clearing fall distance and downward speed on mounting stops a fall built up before
        // boarding from counting.
        if (event.isMounting()) {
            resetFallState(event.getEntityMounting());
            return;
        }

        // Dead or removed riders are let off even when the gundam forbids dismounting, so the
        // gundam is not left holding such a passenger.
        if (event.isDismounting() && !gundam.allowsDismount() && event.getEntityMounting().isAlive() && !event.getEntityMounting().isRemoved()) {
            event.setCanceled(true);
            return;
        }

        if (event.isDismounting()) {
            softLanding(event.getEntityMounting());
        }
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        if (event.getPlayer().getVehicle() instanceof XiGundamEntity) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        if (event.getEntity().getVehicle() instanceof XiGundamEntity) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onFriendlyTagInteract(PlayerInteractEvent.EntityInteract event) {
        // On the server the friendly tag's entity interaction is always cancelled: it reports
        // SUCCESS normally and FAIL while the player cannot act, so the target's own interaction
        // is skipped.
        if (!event.getItemStack().is(ModItems.FRIENDLY_TAG.get()) || event.getLevel().isClientSide()) {
            return;
        }

        if (StunSystem.cannotAct(event.getEntity())) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onDisabledAttack(AttackEntityEvent event) {
        // A player who cannot act loses melee attacks, and the handlers below block item and block
        // clicks and item use in the same way.
        if (StunSystem.cannotAct(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDisabledRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (StunSystem.cannotAct(event.getEntity())) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDisabledRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (StunSystem.cannotAct(event.getEntity())) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDisabledLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (StunSystem.cannotAct(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onDisabledUseItem(LivingEntityUseItemEvent.Start event) {
        if (StunSystem.cannotAct(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // A rider's fall damage is cancelled and its fall state cleared, so landing the gundam
        // does not hurt the pilot.
        if (event.getEntity() instanceof Player player
                && player.getVehicle() instanceof XiGundamEntity
                && event.getSource().is(DamageTypeTags.IS_FALL)) {
            resetFallState(player);
            event.setCanceled(true);
            return;
        }

        // Downed targets take no damage, and damage whose source entity is stunned is dropped.
        if (DownSystem.isDown(event.getEntity()) || StunSystem.isStunned(event.getSource().getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onKnockBack(LivingKnockBackEvent event) {
        if (DownSystem.isDown(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        Entity entity = event.getEntity();
        // Down is ticked before stun, and an entity still down after this tick is frozen again, so
        // the freeze is reapplied on every tick of the down.
        DownSystem.tick(entity);
        StunSystem.tick(entity);
        if (DownSystem.isDown(entity)) {
            StunSystem.freeze(entity);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Runs only on the server overworld, once every 200 game ticks (10 seconds).
        if (!(event.getLevel() instanceof ServerLevel level)
                || level.dimension() != Level.OVERWORLD
                || level.getGameTime() % 200L != 0L) {
            return;
        }

        for (ServerPlayer player : level.players()) {
            BlockPos center = player.blockPosition();
            // Each player near a village with no trader within 96 blocks gets a 1 in 12 chance per
            // check.
            if (!level.isCloseToVillage(center, 3)) {
                continue;
            }

            AABB search = new AABB(center).inflate(96.0D);
            if (!level.getEntitiesOfClass(AeCompanyTraderEntity.class, search).isEmpty()) {
                continue;
            }

            if (level.random.nextInt(12) != 0) {
                continue;
            }

            // Up to 24 random columns within 24 blocks each way are tried. A spot must be inside a
            // village and have no collision shape at surface height.
            for (int attempt = 0; attempt < 24; attempt++) {
                int x = center.getX() + level.random.nextInt(49) - 24;
                int z = center.getZ() + level.random.nextInt(49) - 24;
                int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos spawn = new BlockPos(x, y, z);
                if (!level.isVillage(spawn) || !level.getBlockState(spawn).getCollisionShape(level, spawn).isEmpty()) {
                    continue;
                }

                AeCompanyTraderEntity trader = ModEntities.AE_COMPANY_TRADER.get().spawn(level, spawn, MobSpawnType.EVENT);
                if (trader != null) {
                    // The trader is kept within 32 blocks of where it appeared.
                    trader.restrictTo(spawn, 32);
                    // Returning after the first spawn limits each check to one trader across all
                    // players.
                    return;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (!event.getEntity().level().isClientSide()
                && event.getEntity() instanceof ServerPlayer player
                && player.getVehicle() instanceof XiGundamEntity gundam) {
            // A dying rider is released and its fall cleared so the gundam does not keep a dead
            // passenger.
            gundam.forceReleasePassengers();
            resetFallState(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LockOnSystem.sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // A respawned player who is still riding is unmounted, through the gundam's own release if
        // it rides the gundam. Its motion and fall state are then cleared before lock-on data is
        // sent again.
        if (player.getVehicle() instanceof XiGundamEntity gundam) {
            gundam.forceReleasePassengers();
        } else if (player.getVehicle() != null) {
            player.stopRiding();
        }
        player.setDeltaMovement(Vec3.ZERO);
        resetFallState(player);
        LockOnSystem.sync(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LockOnSystem.validateCurrentTarget(player);
            LockOnSystem.sync(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player instanceof ServerPlayer serverPlayer) {
            // Each server tick rechecks the lock-on target, while pilot safety runs on both sides.
            LockOnSystem.validateCurrentTarget(serverPlayer);
        }
        PilotSafetySystem.tick(player);

        ItemStack pilotHelmet = player.getItemBySlot(EquipmentSlot.HEAD);
        // Either pilot helmet renews a 100-tick night vision every server tick, so it does not run
        // out while worn, and shows it without particles.
        if (!player.level().isClientSide()
                && (pilotHelmet.is(ModItems.UC_PILOT_HELMET.get()) || pilotHelmet.is(ModItems.PENELOPE_PILOT_HELMET.get()))) {
            player.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 100, 0, false, false));
        }

        if (!(player.getVehicle() instanceof XiGundamEntity gundam)) {
            return;
        }

        // While riding, motion, fall distance and walk-bob values are zeroed every tick and the
        // rider is re-placed by the gundam, so the player cannot drift or show a walking bob.
        player.setDeltaMovement(Vec3.ZERO);
        player.resetFallDistance();
        player.walkDist = 0.0F;
        player.walkDistO = 0.0F;
        player.bob = 0.0F;
        player.oBob = 0.0F;
        gundam.positionRider(player);
    }

    private static void softLanding(Entity passenger) {
        resetFallState(passenger);
        if (passenger instanceof Player player && player.level() instanceof ServerLevel) {
            // 240 ticks (12 seconds) of slow falling cover the drop after leaving the gundam,
            // applied only on the server.
            player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 240, 0, false, false, true));
        }
    }

    private static void resetFallState(Entity entity) {
        entity.resetFallDistance();
        Vec3 movement = entity.getDeltaMovement();
        // Only downward speed is removed, while upward and horizontal motion stay.
        if (movement.y < 0.0D) {
            entity.setDeltaMovement(movement.x, 0.0D, movement.z);
        }
    }

    private GundamEvents() {
    }
}
