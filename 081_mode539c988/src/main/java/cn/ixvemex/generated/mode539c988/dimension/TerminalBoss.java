/*
 * Runs a boss encounter around the fixed ARENA position, keeping boss state in TerminalWorldData
 * and trial state in DilemmaWorldData. tick spawns a boss train when a non-spectator is near, the
 * arena can be ensured, and no live boss is found under the stored UUID. defeated sets the flag
 * that makes tick return at once from then on. startTrial builds a dilemma scenario beside the
 * arena. trialFinished reports whether the scenario at a given origin has reached state 3.
 */
package cn.ixvemex.generated.mode539c988.dimension;

import cn.ixvemex.generated.mode539c988.dilemma.DilemmaStructures;
import cn.ixvemex.generated.mode539c988.dilemma.DilemmaVariant;
import cn.ixvemex.generated.mode539c988.dilemma.DilemmaWorldData;
import cn.ixvemex.generated.mode539c988.entity.TrainEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class TerminalBoss {
    public static final BlockPos ARENA = new BlockPos(0, 1, 256);

    private TerminalBoss() {
    }

    public static void tick(ServerLevel level, TerminalWorldData data) {
        if (data.bossDefeated) {
            return;
        }
        boolean playerNear = false;
        for (ServerPlayer player : level.players()) {
            // Squared distances avoid a square root; the radius is 74 blocks, so the limit is
            // 5476.
            if (!player.isSpectator() && player.distanceToSqr(Vec3.atCenterOf(ARENA)) < 74.0 * 74.0) {
                playerNear = true;
                break;
            }
        }
        // The arena is only ensured once a player is near, so nothing is built or spawned while
        // nobody is close.
        if (!playerNear || !TerminalStructures.ensureBossArena(level, data)) {
            return;
        }
        // When the UUID is unset, resolves to no entity, or resolves to a removed or non-boss
        // train, the code falls through and spawns a new boss.
        if (data.bossId != null && level.getEntity(data.bossId) instanceof TrainEntity train
            && train.isBossTrain() && !train.isRemoved()) {
            // The boss is already alive.
            return;
        }

        // Spawns at the arena's bottom centre, raised 0.12 blocks.
        TrainEntity train = TrainEntity.createBoss(level, Vec3.atBottomCenterOf(ARENA).add(0.0, 0.12, 0.0));
        if (!level.addFreshEntity(train)) {
            // Leave the saved state untouched when the spawn is refused.
            return;
        }
        data.bossId = train.getUUID();
        // Marks the data dirty only after a successful spawn, so the new UUID is saved.
        data.setDirty();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(train) < 100.0 * 100.0) {
                player.sendSystemMessage(Component.translatable("message.mod_e539c988.boss_appears"));
            }
        }
    }

    public static BlockPos startTrial(ServerLevel level, int phase) {
        // Phase 1 is placed west of the arena, later phases east.
        int x = phase == 1 ? -25 : 25;
        DilemmaWorldData data = DilemmaWorldData.get(level);
        DilemmaWorldData.Scenario request = new DilemmaWorldData.Scenario(
            new BlockPos(x, 1, 256), Direction.SOUTH.get2DDataValue(), DilemmaVariant.random(level.random));
        // resolveSite may move the site or reject it. When it is rejected, nothing is built and
        // null is returned, which trialFinished treats as finished.
        DilemmaWorldData.Scenario scene = DilemmaStructures.resolveSite(level, request, true);
        if (scene == null) {
            return null;
        }
        DilemmaStructures.build(level, scene);
        // Stored with state 1 and a 300 tick counter; trialFinished waits for state 3.
        scene.state = 1;
        scene.ticks = 300;
        data.scenarios.add(scene);
        data.setDirty();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(Vec3.atCenterOf(ARENA)) < 95.0 * 95.0) {
                player.sendSystemMessage(Component.translatable(
                    "message.mod_e539c988.boss_trial", phase, scene.origin.getX(), scene.origin.getZ()));
            }
        }
        return scene.origin;
    }

    public static boolean trialFinished(ServerLevel level, BlockPos pos) {
        // A missing position or an unknown scenario counts as finished.
        if (pos == null) {
            return true;
        }
        for (DilemmaWorldData.Scenario scene : DilemmaWorldData.get(level).scenarios) {
            if (pos.equals(scene.origin)) {
                // The first scenario with a matching origin decides the result.
                return scene.state == 3;
            }
        }
        return true;
    }

    public static void defeated(ServerLevel level, TrainEntity train) {
        TerminalWorldData data = TerminalWorldData.get(level);
        // This guard makes repeated calls do nothing, so the message is sent once and tick stops
        // spawning.
        if (data.bossDefeated) {
            return;
        }
        data.bossDefeated = true;
        data.bossId = null;
        data.setDirty();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(train) < 110.0 * 110.0) {
                player.sendSystemMessage(Component.translatable("message.mod_e539c988.boss_defeated"));
            }
        }
    }
}
