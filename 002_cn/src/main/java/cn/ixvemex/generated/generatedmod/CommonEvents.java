/*
 * Server-side NeoForge event handlers for players with implants. Damage and melee events resolve
 * the attacking player and pass attacker and victim to `DroneEntity` so owners' drones can react.
 * The post-tick handler keeps or releases players lying on a surgical table, keeps any
 * remote-piloted drone in step, ticks the implant managers, and refreshes implant potion effects
 * every 100 ticks. Clone and logout clear each manager's per-player entries.
 */
package cn.ixvemex.generated.generatedmod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class CommonEvents {
    private CommonEvents() {
    }

    /**
     * Both notifications can fire for one event, for example when one player hits another.
     */
    public static void onPlayerIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        Player attacker = resolvePlayerAttacker(event.getSource());
        if (attacker != null && attacker.isAlive() && !attacker.isSpectator()) {
            DroneEntity.notifyOwnerAttacked(attacker, event.getEntity());
        }
        if (event.getEntity() instanceof Player victim && victim.isAlive() && !victim.isSpectator()) {
            DroneEntity.notifyOwnerDamaged(victim, event.getSource());
        }
    }

    /**
     * Resolves the player in three steps: a player causing entity first, then the owner of a
     * projectile that caused the damage, then the owner of the direct projectile. It returns null
     * for mobs, environmental damage and projectiles without a player owner.
     */
    private static Player resolvePlayerAttacker(DamageSource source) {
        if (source.getEntity() instanceof Player player) {
            return player;
        }
        if (source.getEntity() instanceof Projectile projectile && projectile.getOwner() instanceof Player player) {
            return player;
        }
        if (source.getDirectEntity() instanceof Projectile projectile && projectile.getOwner() instanceof Player player) {
            return player;
        }
        return null;
    }

    public static void onPlayerAttackEntity(AttackEntityEvent event) {
        Player attacker = event.getEntity();
        if (!attacker.level().isClientSide() && !attacker.isSpectator() && attacker.isAlive()) {
            DroneEntity.notifyOwnerAttacked(attacker, event.getTarget());
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) {
            return;
        }
        // Any failed check releases the player and returns at once, so that tick skips drone
        // upkeep, manager ticks and effect refresh.
        if (ImplantData.isLying(player)) {
            BlockPos tablePos = ImplantData.tablePos(player).orElse(null);
            BlockState tableState = tablePos == null ? null : player.level().getBlockState(tablePos);
            if (tablePos == null
                    || tableState == null
                    || !tableState.is(GeneratedMod.SURGICAL_TABLE.get())
                    || !player.isAlive()
                    || player.isSpectator()
                    || player.isShiftKeyDown()
                    || !SurgicalTableBlock.isOnSurgicalTable(player, tablePos)) {
                SurgicalTableBlock.releasePlayer(player, true);
                return;
            } else {
                SurgicalTableBlock.maintainLyingPose(player, tablePos);
                // Cycles 0..3, holding each phase for 12 game ticks. At game time 50, 50 / 12 = 4
                // and 4 % 4 = 0. The block is rewritten only when the occupied flag or the phase
                // differs.
                int desiredPhase = (int) ((player.level().getGameTime() / 12L) % 4L);
                if (!tableState.getValue(SurgicalTableBlock.OCCUPIED)
                        || tableState.getValue(SurgicalTableBlock.SCAN_PHASE) != desiredPhase) {
                    SurgicalTableBlock.setOccupied(player.level(), tablePos, true, desiredPhase);
                }
            }
        }
        // A drone found as remote-piloted by this player is kept synchronised with its pilot every
        // tick.
        if (player instanceof ServerPlayer serverRemoteDriver) {
            DroneEntity controlledDrone = DroneEntity.findRemoteControlledBy(serverRemoteDriver);
            if (controlledDrone != null) {
                controlledDrone.maintainRemotePilot(serverRemoteDriver);
            }
        }
        // Each manager handles its own installed and usable checks. `BladeArmManager.tick`, for
        // example, drops its state once the arm is gone.
        if (player instanceof ServerPlayer serverPlayer) {
            LaserManager.tick(serverPlayer);
            FlightManager.tick(serverPlayer);
            PalmCannonManager.syncArmState(serverPlayer);
            BladeArmManager.tick(serverPlayer);
        }
        // Effects last 220 ticks (night vision 320) and are refreshed every 100, so they never
        // lapse while implants are usable.
        if (player.tickCount % 100 == 0) {
            applyImplantEffects(player);
        }
    }

    private static void applyImplantEffects(Player player) {
        // Unusable implants remove only the effects applied by implants (ambient, no particles);
        // effects from other sources are kept.
        if (!ImplantData.canUseImplants(player)) {
            removeImplantEffect(player, MobEffects.NIGHT_VISION);
            removeImplantEffect(player, MobEffects.DIG_SPEED);
            removeImplantEffect(player, MobEffects.REGENERATION);
            removeImplantEffect(player, MobEffects.DAMAGE_RESISTANCE);
            removeImplantEffect(player, MobEffects.DAMAGE_BOOST);
            removeImplantEffect(player, MobEffects.MOVEMENT_SPEED);
            removeImplantEffect(player, MobEffects.JUMP);
            return;
        }
        // Each implant slot grants its effect only while implants are usable. An arm implant gives
        // strength, and a leg implant gives speed and jump boost.
        if (ImplantData.hasImplant(player, ImplantSlotType.EYE)) {
            addHiddenEffect(player, MobEffects.NIGHT_VISION);
        }
        if (ImplantData.hasImplant(player, ImplantSlotType.HEAD)) {
            addHiddenEffect(player, MobEffects.DIG_SPEED);
        }
        if (ImplantData.hasImplant(player, ImplantSlotType.SPINE)) {
            addHiddenEffect(player, MobEffects.DAMAGE_RESISTANCE);
        }
        if (ImplantData.hasImplant(player, ImplantSlotType.ARM)) {
            addHiddenEffect(player, MobEffects.DAMAGE_BOOST);
        }
        if (ImplantData.hasImplant(player, ImplantSlotType.LEG)) {
            addHiddenEffect(player, MobEffects.MOVEMENT_SPEED);
            addHiddenEffect(player, MobEffects.JUMP);
        }
    }

    /**
     * Only instances that are ambient and hidden match what `addHiddenEffect` creates. A visible
     * potion of the same type is left alone.
     */
    private static void removeImplantEffect(Player player, Holder<MobEffect> effect) {
        MobEffectInstance instance = player.getEffect(effect);
        if (instance != null && instance.isAmbient() && !instance.isVisible()) {
            player.removeEffect(effect);
        }
    }

    private static void addHiddenEffect(Player player, Holder<MobEffect> effect) {
        // Level 0, ambient, no particles, icon shown. Night vision stays above 200 ticks between
        // refreshes so it does not flicker.
        int duration = effect == MobEffects.NIGHT_VISION ? 320 : 220;
        player.addEffect(new MobEffectInstance(effect, duration, 0, true, false, true));
    }

    /**
     * Implants are copied to the new entity. The managers' entries for the old player are dropped,
     * so the new entity starts with fresh per-player state.
     */
    public static void onPlayerClone(PlayerEvent.Clone event) {
        ImplantData.copyImplants(event.getOriginal(), event.getEntity());
        if (event.getOriginal() instanceof ServerPlayer oldPlayer) {
            LaserManager.forget(oldPlayer);
            FlightManager.forget(oldPlayer);
            PalmCannonManager.forget(oldPlayer);
            BladeArmManager.forget(oldPlayer);
            ShieldManager.forget(oldPlayer);
        }
    }

    /**
     * Clears the manager maps on logout, then takes a lying player off the surgical table.
     */
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            LaserManager.forget(player);
            FlightManager.forget(player);
            PalmCannonManager.forget(player);
            BladeArmManager.forget(player);
            ShieldManager.forget(player);
        }
        if (ImplantData.isLying(event.getEntity())) {
            SurgicalTableBlock.releasePlayer(event.getEntity(), false);
        }
    }
}
