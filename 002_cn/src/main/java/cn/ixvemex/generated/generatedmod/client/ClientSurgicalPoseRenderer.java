/*
 * Each call scans every player in the client level. A player next to an occupied surgical table
 * they are lying on is aligned to it and held in the swimming pose. SURGICAL_POSE_PLAYERS keeps
 * the ids from the previous call. A player listed there who is no longer on a table and is still
 * swimming is set back to standing, so only players this class posed get reset.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.GeneratedMod;
import cn.ixvemex.generated.generatedmod.SurgicalTableBlock;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public final class ClientSurgicalPoseRenderer {
    private static final Set<Integer> SURGICAL_POSE_PLAYERS = new HashSet<>();

    private ClientSurgicalPoseRenderer() {
    }

    public static void maintainPlayerPoses() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            // No level means no players to track, so the remembered ids are dropped.
            SURGICAL_POSE_PLAYERS.clear();
            return;
        }
        Set<Integer> nextPlayers = new HashSet<>();
        for (Player player : minecraft.level.players()) {
            BlockPos foot = findTableFoot(player);
            if (foot != null) {
                nextPlayers.add(player.getId());
                SurgicalTableBlock.alignPlayerToTable(player, foot);
                if (player.getPose() != Pose.SWIMMING) {
                    player.setPose(Pose.SWIMMING);
                }
                continue;
            }
            // Only players that were posed on the previous call are reset. Players swimming for
            // any other reason are left alone.
            if (SURGICAL_POSE_PLAYERS.contains(player.getId()) && player.hasPose(Pose.SWIMMING)) {
                player.setPose(Pose.STANDING);
            }
        }
        // The set is replaced rather than merged, so a player who left a table is reset at most
        // once.
        SURGICAL_POSE_PLAYERS.clear();
        SURGICAL_POSE_PLAYERS.addAll(nextPlayers);
    }

    /**
     * Checks the 27 blocks of the 3x3x3 cube around the player's block position. It returns the
     * foot position of the first occupied table the player is on, in betweenClosed order, or null
     * if none matches.
     */
    private static BlockPos findTableFoot(Player player) {
        BlockPos center = player.blockPosition();
        for (BlockPos candidate : BlockPos.betweenClosed(center.offset(-1, -1, -1), center.offset(1, 1, 1))) {
            BlockState state = player.level().getBlockState(candidate);
            if (!state.is(GeneratedMod.SURGICAL_TABLE.get())
                    || !state.getValue(SurgicalTableBlock.OCCUPIED)) {
                continue;
            }
            BlockPos foot = SurgicalTableBlock.getFootPosition(candidate, state);
            if (SurgicalTableBlock.isOnSurgicalTable(player, foot)) {
                return foot;
            }
        }
        return null;
    }
}
