/*
 * Medical kit item that, when used by a player who has the serious-injury effect, removes that
 * effect on the server, spends one point of durability and reports the remaining uses through a
 * HUD message. A player without the effect gets a notice and the use fails. Durability serves as
 * the use counter, and the tooltip reads it the same way.
 */
package cn.ixvemex.generated.modid2324worseexpe.item;

import cn.ixvemex.generated.modid2324worseexpe.HudMessages;
import cn.ixvemex.generated.modid2324worseexpe.ModEffects;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * 医疗包。
 * 右键：若处于「重伤」，移除之（恢复正常）；否则提示未受伤。
 * 耐久即使用次数，用完自动损毁。
 */
public class MedicalKitItem extends Item {
    public MedicalKitItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Checked on both sides; only the server instance can send the HUD notice.
        if (!player.hasEffect(ModEffects.SERIOUS_INJURY)) {
            if (player instanceof ServerPlayer sp) {
                HudMessages.send(sp, "worse_experience.hud.medkit_not_hurt", 0xBFBFBF, 60);
            }
            return InteractionResultHolder.fail(stack);
        }

        if (!level.isClientSide()) {
            player.removeEffect(ModEffects.SERIOUS_INJURY);
            EquipmentSlot slot = hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
            // Remaining uses are read before damaging, since the stack may break and empty. For
            // example, max 3 and damage 1 give usesLeft 2 and left 1, while damage 2 gives left 0
            // and the empty message.
            int left = usesLeft(stack) - 1;
            // The slot lets the break be attributed to the hand holding the kit.
            stack.hurtAndBreak(1, player, slot);

            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.6F, 1.3F);
            if (player instanceof ServerPlayer sp) {
                if (left > 0) {
                    HudMessages.send(sp, "worse_experience.hud.medkit_healed",
                            String.valueOf(left), 0x55FF55, 100);
                } else {
                    HudMessages.send(sp, "worse_experience.hud.medkit_empty", 0x55FF55, 100);
                }
            }
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /**
     * Durability left is max damage minus damage taken; an item with no durability yields 0.
     */
    private static int usesLeft(ItemStack stack) {
        return stack.getMaxDamage() - stack.getDamageValue();
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("worse_experience.tooltip.medical_kit.use")
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("worse_experience.tooltip.medical_kit.uses", usesLeft(stack))
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
