/*
 * Keeps a player's story stage and a one-time codex flag in the player's persistent data tag,
 * under the two keys below. Reads clamp the stage to 0..FINAL_STAGE. Advances only move the stage
 * forward, and each one announces the new chapter with two messages and a sound.
 * copyPersistentProgress carries both values onto a replacement player object.
 */
package cn.ixvemex.generated.generatedmod.story;

import cn.ixvemex.generated.generatedmod.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Persistent, per-player story progression. */
public final class StoryProgress {
    private static final String STAGE = "CustomWorldPlannerStoryStage";
    private static final String CODEX_GIVEN = "CustomWorldPlannerCodexGiven";
    public static final int FINAL_STAGE = 4;

    private StoryProgress() {}

    public static int stage(Player player) {
        // Clamps whatever is stored, so a raw value of 9 reads as 4 and a negative one reads as 0.
        return Math.max(0, Math.min(FINAL_STAGE, player.getPersistentData().m_128451_(STAGE)));
    }

    public static void advance(ServerPlayer player, int desiredStage) {
        int current = stage(player);
        // The stage never moves backward. From stage 2, a desired 7 yields min(4, 7) = 4 and
        // advances, while a desired 1 yields 2 and returns early with no messages.
        int next = Math.max(current, Math.min(FINAL_STAGE, desiredStage));
        if (next == current) return;
        player.getPersistentData().m_128405_(STAGE, next);
        player.m_5661_(Component.m_237110_("story.custom_world_planner.advanced", new Object[]{next})
            .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
        player.m_5661_(Component.m_237115_("story.custom_world_planner.chapter_" + next)
            .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        // Pitch rises with the stage, e.g. 1.0 + 3 * 0.08 = 1.24 at stage 3.
        player.m_6330_(SoundEvents.f_12275_, SoundSource.PLAYERS, 0.9F, 1.0F + next * 0.08F);
    }

    public static void giveCodexIfNeeded(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(CODEX_GIVEN)) return;
        // Set before the item is handed out, so any later call returns at the check above.
        data.m_128379_(CODEX_GIVEN, true);
        ItemStack codex = new ItemStack(ModItems.ADVENTURE_CODEX.get());
        // When the inventory add reports failure, the stack is dropped instead.
        if (!player.m_150109_().m_36054_(codex)) player.m_36176_(codex, false);
        player.m_5661_(Component.m_237115_("story.custom_world_planner.codex_received")
            .m_130940_(ChatFormatting.GOLD), false);
    }

    /** Copies the story stage and codex flag from one player to another. */
    public static void copyPersistentProgress(Player original, Player clone) {
        CompoundTag source = original.getPersistentData();
        CompoundTag target = clone.getPersistentData();
        // Copied raw, without clamping; stage() clamps on later reads.
        target.m_128405_(STAGE, source.m_128451_(STAGE));
        target.m_128379_(CODEX_GIVEN, source.m_128471_(CODEX_GIVEN));
    }
}
