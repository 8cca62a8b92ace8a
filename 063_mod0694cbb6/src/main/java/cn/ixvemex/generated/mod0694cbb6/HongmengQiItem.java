/*
 * A consumable item that, on the server, turns one of itself into a random slash art or special
 * effect reward. Use builds a pool of every registered art and effect not excluded by the config
 * or removal checks, picks one at random and asks createReward for the matching stack. The item is
 * consumed only after a non-empty reward exists. The reward stack carries the chosen id in its
 * NBT.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.ArrayList;
import java.util.List;

import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.SlashBladeItems;
import mods.flammpfeil.slashblade.registry.SpecialEffectsRegistry;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemHandlerHelper;

public final class HongmengQiItem extends Item {
    private record Choice(ResourceLocation id, boolean art) {
    }

    public HongmengQiItem() {
        // Stacks to 64 and shows epic rarity.
        super(new Properties().m_41487_(64).m_41497_(Rarity.EPIC));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Always shows the enchantment glint.
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        if (world.f_46443_) {
            // The client only reports success; the server does the rolling and the inventory
            // change.
            return InteractionResultHolder.m_19092_(held, true);
        }
        if (QiBanService.isSilenced(player)) {
            return InteractionResultHolder.m_19100_(held);
        }

        List<Choice> choices = new ArrayList<>();
        for (ResourceLocation id : SlashArtsRegistry.REGISTRY.get().getKeys()) {
            // Skips the NONE art and removed arts; the mod's own arts are only included while
            // enabled in the config.
            if (!id.equals(SlashArtsRegistry.NONE.getId()) && !GameEvents.isRemovedArt(id)
                    && (!GameEvents.isOwnArt(id) || AbilityConfig.saEnabled(id))) {
                choices.add(new Choice(id, true));
            }
        }
        for (ResourceLocation id : SpecialEffectsRegistry.REGISTRY.get().getKeys()) {
            // Skips effects whose id path is "none" and two fixed effect ids; the mod's own
            // effects must be enabled.
            if (!"none".equals(id.m_135815_()) && !id.equals(GeneratedMod.ABSOLUTE_RETENTION)
                    && !id.equals(GeneratedMod.SLASH_ONE) && (!AbilityConfig.isOwnSe(id) || AddonData.effectEnabled(id))) {
                choices.add(new Choice(id, false));
            }
        }
        // An empty pool fails the use with an action-bar message and leaves the item in place.
        if (choices.isEmpty()) {
            player.m_5661_(Component.m_237113_("没有可用的SA或SE，鸿蒙紫气未消耗。"), true);
            return InteractionResultHolder.m_19100_(held);
        }

        // Uniform pick: with 12 choices, nextInt(12) gives an index from 0 to 11, each equally
        // likely.
        Choice choice = choices.get(player.m_217043_().m_188503_(choices.size()));
        ItemStack reward = createReward(choice.id, choice.art);
        if (reward.m_41619_()) {
            player.m_5661_(Component.m_237113_("奖励生成失败，鸿蒙紫气未消耗。"), true);
            return InteractionResultHolder.m_19100_(held);
        }

        // Shrinks only after the reward is known to be non-empty, so a failed roll never consumes
        // the item.
        held.m_41774_(1);
        if (held.m_41619_()) {
            // If the last item was used, the reward goes straight into the emptied hand; otherwise
            // it goes to the inventory, or is dropped when the inventory is full.
            player.m_21008_(hand, reward);
        } else {
            ItemHandlerHelper.giveItemToPlayer(player, reward);
        }
        player.m_150109_().m_6596_();
        // Syncs the changed inventory to the client at once.
        player.f_36096_.m_38946_();
        player.m_5661_(Component.m_237113_("鸿蒙紫气化为" + (choice.art ? "SA" : "SE") + "结晶：" + choice.id), true);
        // Returns the hand's current stack, which is the reward when the last item was used.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), false);
    }

    /**
     * Picks the base stack by kind, and effects from other mods get a plain proud soul crystal,
     * then tags it with the id. An empty base stack yields the empty stack, which the caller
     * treats as a failure.
     */
    static ItemStack createReward(ResourceLocation id, boolean art) {
        ItemStack reward;
        if (art) {
            reward = GeneratedMod.slashArtStack(id);
        } else if (AbilityConfig.isOwnSe(id)) {
            reward = GeneratedMod.specialEffectStack(id);
        } else {
            reward = new ItemStack(SlashBladeItems.PROUDSOUL_CRYSTAL.get());
        }
        if (reward.m_41619_()) {
            return ItemStack.f_41583_;
        }

        reward.m_41784_().m_128359_(art ? "SpecialAttackType" : "SpecialEffectType", id.toString());
        if (!art) {
            // Effect rewards are tagged at level 1; art rewards get no level tag.
            reward.m_41784_().m_128405_("SpecialEffectTypeLevel", 1);
        }
        return reward;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.slashblade_brainhole_sa_se.hongmeng_qi"));
    }
}
