/*
 * Implements the arcane codex as both a usable item and a curio that can be worn in any slot.
 * Using it on the server plays a page-turn sound and sends an OpenCodexGuidePayload to that
 * player. The static helpers let other code check whether a player may open the guide, by carrying
 * or wearing the codex, or has it equipped.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** 魔法典籍：右键翻开指南，也可作为饰品佩戴。 */
public final class ArcaneCodexItem extends Item implements ICurioItem {
    /**
     * Registers this item as its own curio behaviour, so the overrides below apply when it is
     * worn.
     */
    public ArcaneCodexItem(Properties properties) { super(properties); CuriosApi.registerCurio(this, this); }

    @Override
    public boolean canEquip(SlotContext slot, ItemStack stack) { return true; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // A null player argument makes the sound audible to the user as well; the pitch varies
            // between 0.96 and 1.04.
            level.playSound(null, player.blockPosition(), GeneratedMod.CODEX_PAGE_TURN.get(), SoundSource.PLAYERS, 0.8F, 0.96F + level.random.nextFloat() * 0.08F);
            PacketDistributor.sendToPlayer(serverPlayer, new OpenCodexGuidePayload(true));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The open hint embeds the key bound to opening the codex, so the tooltip follows the
        // player's current binding.
        tooltip.add(Component.translatable("tooltip.dimensional_mana.arcane_codex.open", Component.keybind("key.dimensional_mana.open_codex")).withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.dimensional_mana.arcane_codex.guide").withStyle(ChatFormatting.GRAY));
    }

    /** 典籍在背包中或装备在饰品栏时都允许开书。 */
    public static boolean hasAccess(Player player) {
        Item codex = GeneratedMod.MOD_ITEMS.get("arcane_codex").get();
        // Checks the ordinary inventory first and falls back to the curios inventory only when no
        // codex is found there.
        if (player.getInventory().contains(stack -> stack.is(codex))) return true;
        // orElse(false) covers entities that have no curios inventory.
        return CuriosApi.getCuriosInventory(player).map(inventory -> inventory.isEquipped(codex)).orElse(false);
    }

    /** 典籍是否装备在饰品栏中。 */
    public static boolean isEquipped(LivingEntity entity) {
        Item codex = GeneratedMod.MOD_ITEMS.get("arcane_codex").get();
        return CuriosApi.getCuriosInventory(entity).map(inventory -> inventory.isEquipped(codex)).orElse(false);
    }
}
