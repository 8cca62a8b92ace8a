/*
 * Keeps each player's count of completed scenes in the overworld DilemmaWorldData and gives items
 * at 3, 5 and 10 completions, after which the stored count wraps to 0. creditNearbyPlayers runs
 * when a scene finishes, and showProgress answers the progress command from the same counts.
 */
package cn.ixvemex.generated.mode539c988.dilemma;

import cn.ixvemex.generated.mode539c988.GeneratedMod;
import cn.ixvemex.generated.mode539c988.advancement.TrolleyAdvancements;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class DilemmaRewards {
    private static final double REWARD_RADIUS_SQR = 32.0D * 32.0D;

    private DilemmaRewards() {
    }

    public static void creditNearbyPlayers(final ServerLevel level, final DilemmaWorldData data,
            final DilemmaWorldData.Scenario scene, final int survivors) {
        // Rewards are always stored in the overworld data, whichever level the scene was in.
        DilemmaWorldData rewardData = DilemmaWorldData.get(level.getServer().overworld());
        Vec3 center = Vec3.atCenterOf(scene.origin);
        for (ServerPlayer player : level.players()) {
            // Only non-spectators within 32 blocks of the scene origin are credited.
            if (player.isSpectator() || player.distanceToSqr(center) > REWARD_RADIUS_SQR) {
                continue;
            }
            // For example, a stored 9 gives completed 10: the stored value resets to 0, but
            // advancements and the prize message still receive 10.
            int completed = progress(rewardData, player) + 1;
            rewardData.rewardProgress.put(player.getUUID(), completed == 10 ? 0 : completed);
            rewardData.setDirty();
            TrolleyAdvancements.onCompleted(player, scene.variant, scene.leftSelected, survivors, completed);
            Item prize = completed == 10 ? GeneratedMod.WILD_LEVER.get()
                    : completed == 5 ? GeneratedMod.TROLLEY_LEVER.get()
                    : completed == 3 ? GeneratedMod.TROLLEY_STEERING_WHEEL.get() : null;
            if (prize != null) {
                ItemStack stack = new ItemStack(prize);
                // The name is read before add, which can empty the stack once it is stored.
                Component prizeName = stack.getHoverName();
                // When the inventory cannot take the item, it is dropped at the player.
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
                player.sendSystemMessage(Component.translatable(completed == 10
                        ? "message.mod_e539c988.dilemma_reward_cycle"
                        : "message.mod_e539c988.dilemma_reward", completed, prizeName));
                level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 1.0F, 1.1F);
            } else {
                player.sendSystemMessage(Component.translatable("message.mod_e539c988.dilemma_progress",
                        completed, nextRewardAt(completed) - completed));
            }
        }
    }

    public static void showProgress(final ServerPlayer player, final DilemmaWorldData data) {
        int completed = progress(data, player);
        player.sendSystemMessage(Component.translatable("message.mod_e539c988.dilemma_progress_status",
                completed, nextRewardAt(completed), nextRewardAt(completed) - completed));
    }

    private static int progress(final DilemmaWorldData data, final ServerPlayer player) {
        // floorMod keeps the result in 0 to 9 even for a stored value that is negative or 10 or
        // more.
        return Math.floorMod(data.rewardProgress.getOrDefault(player.getUUID(), 0), 10);
    }

    private static int nextRewardAt(final int completed) {
        // The thresholds are 3, 5 and 10; from 5 through 9 the next one is 10.
        return completed < 3 ? 3 : completed < 5 ? 5 : 10;
    }
}
