/*
 * Changes ender dragon combat. On every fourth aiStep, a dragon tagged
 * abyssal_trials:dragon_phase_one or abyssal_trials:dragon_phase_two that is charging is
 * retargeted at the nearest player within 120 blocks. For any dragon, player contact in hurt
 * becomes a fixed 20 damage plus a custom launch, and knockBack leaves players out so they are not
 * pushed twice. Tagged dragons also skip the crystal healing check.
 */
package cn.ixvemex.generated.abyssaltrials.mixin;

import cn.ixvemex.generated.abyssaltrials.GeneratedMod;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.DragonChargePlayerPhase;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EnderDragon.class)
public abstract class EnderDragonEntityMixin {
    @Unique private static final float ABYSSAL$CHARGE_DAMAGE = 20.0F;
    @Unique private static final double ABYSSAL$LAUNCH_HORIZONTAL = 0.8D;
    @Unique private static final double ABYSSAL$LAUNCH_UP = 0.45D;
    @Unique private static final int ABYSSAL$REAIM_EVERY_TICKS = 4;
    /** 重锁冲刺目标时搜索最近玩家的半径。 */
    @Unique private static final double ABYSSAL$REAIM_RADIUS = 120.0D;

    /**
     * A counter for each dragon, incremented before the server check, so the retarget runs when it
     * reaches 4, 8, 12 and so on.
     */
    @Unique private int abyssal$reaimTickCounter;

    /** 每 4 tick 把正在进行的冲刺阶段目标重新对准最近的玩家。 */
    @Inject(method = "aiStep", at = @At("HEAD"))
    private void abyssal$homeActiveCharge(CallbackInfo ci) {
        if (++this.abyssal$reaimTickCounter % ABYSSAL$REAIM_EVERY_TICKS != 0) {
            return;
        }
        EnderDragon dragon = (EnderDragon) (Object) this;
        if (!(dragon.level() instanceof ServerLevel)) {
            return;
        }
        Set<String> tags = dragon.entityTags();
        if (!tags.contains("abyssal_trials:dragon_phase_one")
                && !tags.contains("abyssal_trials:dragon_phase_two")) {
            return;
        }
        if (dragon.getPhaseManager().getCurrentPhase() instanceof DragonChargePlayerPhase charge) {
            ServerPlayer nearest = GeneratedMod.nearestPlayer(dragon, ABYSSAL$REAIM_RADIUS);
            if (nearest != null) {
                // Aims 1.5 blocks above the player's feet.
                charge.setTarget(new Vec3(nearest.getX(), nearest.getY() + 1.5D, nearest.getZ()));
            }
        }
    }

    @Inject(method = "hurt(Lnet/minecraft/server/level/ServerLevel;Ljava/util/List;)V", at = @At("HEAD"), cancellable = true)
    private void abyssal$replacePlayerContactDamage(ServerLevel world, List<Entity> entities, CallbackInfo ci) {
        EnderDragon dragon = (EnderDragon) (Object) this;
        boolean sawPlayer = false;
        boolean onlyPlayers = true;
        // Each player is damaged separately, and only a hit that lands triggers the launch.
        for (Entity entity : entities) {
            if (entity instanceof ServerPlayer player) {
                sawPlayer = true;
                if (player.hurtServer(world, world.damageSources().mobAttack(dragon), ABYSSAL$CHARGE_DAMAGE)) {
                    this.abyssal$launchPlayer(dragon, player);
                }
            } else {
                onlyPlayers = false;
            }
        }
        if (!sawPlayer) {
            return;
        }
        // With only players, the base method has nothing left to do and is cancelled. With a mix,
        // players are removed from an ArrayList so the base method still hits the others. Any
        // other list type cancels the base method outright, since removeIf may be unsupported
        // there.
        if (onlyPlayers) {
            ci.cancel();
        } else if (entities instanceof ArrayList<?>) {
            entities.removeIf(candidate -> candidate instanceof Player);
        } else {
            ci.cancel();
        }
    }

    /**
     * Mirrors the player filtering of the hurt hook, so abyssal$launchPlayer is the only push
     * players get.
     */
    @Inject(method = "knockBack(Lnet/minecraft/server/level/ServerLevel;Ljava/util/List;)V", at = @At("HEAD"), cancellable = true)
    private void abyssal$skipVanillaPlayerLaunch(ServerLevel world, List<Entity> entities, CallbackInfo ci) {
        boolean sawPlayer = false;
        boolean onlyPlayers = true;
        for (Entity entity : entities) {
            if (entity instanceof Player) {
                sawPlayer = true;
            } else {
                onlyPlayers = false;
            }
        }
        if (!sawPlayer) {
            return;
        }
        if (onlyPlayers) {
            ci.cancel();
        } else if (entities instanceof ArrayList<?>) {
            entities.removeIf(candidate -> candidate instanceof Player);
        } else {
            ci.cancel();
        }
    }

    /** 带阶段标签的龙不再吃末影水晶回血。 */
    @Inject(method = "checkCrystals", at = @At("HEAD"), cancellable = true)
    private void abyssal$denyCrystalHealing(CallbackInfo ci) {
        EnderDragon dragon = (EnderDragon) (Object) this;
        Set<String> tags = dragon.entityTags();
        if (tags.contains("abyssal_trials:dragon_phase_one")
                || tags.contains("abyssal_trials:dragon_phase_two")) {
            dragon.nearestCrystal = null; // 清掉已锁定的水晶
            // Cancelling at the start of the method skips the search for a new crystal.
            ci.cancel();
        }
    }

    @Unique
    private void abyssal$launchPlayer(EnderDragon dragon, ServerPlayer player) {
        // Pushes the player horizontally away from the dragon at 0.8 with 0.45 upward; an offset
        // of (3, 4) has length 5 and gives (0.48, 0.45, 0.64).
        double dx = player.getX() - dragon.getX();
        double dz = player.getZ() - dragon.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        // A player almost straight above or below has no usable direction, so the reverse of the
        // dragon's head look is used, and +X if that is vertical too.
        if (length < 0.001D) {
            Vec3 facing = dragon.getHeadLookVector(1.0F);
            dx = -facing.x;
            dz = -facing.z;
            length = Math.sqrt(dx * dx + dz * dz);
            if (length < 0.001D) {
                dx = 1.0D;
                dz = 0.0D;
                length = 1.0D;
            }
        }
        player.setDeltaMovement(dx / length * ABYSSAL$LAUNCH_HORIZONTAL, ABYSSAL$LAUNCH_UP,
                dz / length * ABYSSAL$LAUNCH_HORIZONTAL);
        player.syncVelocity = true;
    }
}
