/*
 * Two handlers react to My Locket: one scales incoming damage down to 5% while it is worn, and one
 * shows a title and plays a sound when it goes onto the chest slot, then shows an action-bar note
 * when it comes off.
 */
package cn.ixvemex.generated.mod1a6ab6ac.event;

import cn.ixvemex.generated.mod1a6ab6ac.item.MyLocketItem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * My Locket 的事件：穿戴时减伤，穿上/取下时提示。
 */
public final class LocketEvents {

    private static final String MSG = "message.mod_1a6ab6ac.";

    private LocketEvents() { }

    /** 穿戴时所有伤害减免 95%。 */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // Only server players are affected.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!MyLocketItem.isWorn(player)) return;
        // Zero and negative amounts are left unchanged.
        if (event.getAmount() <= 0f) return;
        // For example, 20 damage becomes 1.
        event.setAmount(event.getAmount() * 0.05f);
    }

    /** 胸甲格穿上 My Locket 时显示标题并播放音效，取下时提示。 */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Changes in any slot other than the chest are ignored.
        if (event.getSlot() != EquipmentSlot.CHEST) return;
        boolean nowLocket = event.getTo().getItem() instanceof MyLocketItem;
        boolean wasLocket = event.getFrom().getItem() instanceof MyLocketItem;
        // Both the old and new items are checked, so replacing one locket with another triggers
        // neither message.
        if (nowLocket && !wasLocket) {
            // Title timings are in ticks: 8 to fade in, 60 to stay, 12 to fade out.
            player.connection.send(new ClientboundSetTitlesAnimationPacket(8, 60, 12));
            player.connection.send(new ClientboundSetTitleTextPacket(
                    Component.translatable(MSG + "determination")
                            .withStyle(ChatFormatting.RED, ChatFormatting.BOLD)));
            player.connection.send(new ClientboundSetSubtitleTextPacket(
                    Component.translatable(MSG + "locket_on").withStyle(ChatFormatting.LIGHT_PURPLE)));
            // The low pitch of 0.6 deepens the click sound.
            player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 1f, 0.6f);
        } else if (wasLocket && !nowLocket) {
            // The true argument shows the text on the action bar instead of in chat.
            player.displayClientMessage(Component.translatable(MSG + "locket_off")
                    .withStyle(ChatFormatting.GRAY), true);
        }
    }
}
