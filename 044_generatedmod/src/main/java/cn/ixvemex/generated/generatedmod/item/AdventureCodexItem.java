/*
 * Makes a codex item that, when used where the level's f_46443_ is false, sends the player four
 * translated lines: the story title, then the chapter and objective for their current
 * StoryProgress stage, then a hint.
 */
package cn.ixvemex.generated.generatedmod.item;

import cn.ixvemex.generated.generatedmod.story.StoryProgress;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class AdventureCodexItem extends Item {
    public AdventureCodexItem(final Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            final int stage = StoryProgress.stage(player);
            player.m_5661_(Component.m_237115_("story.custom_world_planner.title").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);
            // The chapter and objective keys append the stage number, so stage 2 reads
            // story.custom_world_planner.chapter_2 and objective_2, and each stage needs both keys
            // translated.
            player.m_5661_(Component.m_237115_("story.custom_world_planner.chapter_" + stage).m_130940_(ChatFormatting.LIGHT_PURPLE), false);
            player.m_5661_(Component.m_237115_("story.custom_world_planner.objective_" + stage).m_130940_(ChatFormatting.GRAY), false);
            player.m_5661_(Component.m_237115_("story.custom_world_planner.hint").m_130940_(ChatFormatting.DARK_GRAY), false);
        }
        // The same stack is returned on both sides, with f_46443_ passed through as the flag.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public boolean m_5812_(final ItemStack stack) {
        // Returns true for every stack, whatever its contents.
        return true;
    }
}
