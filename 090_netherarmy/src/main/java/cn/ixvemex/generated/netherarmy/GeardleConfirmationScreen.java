/*
 * Yes/no screen whose every exit goes through respond. respond sends the choice and the hand to
 * the server, clears the client's pending hand and closes the screen. The buttons pass true or
 * false through the ConfirmScreen callback, while Esc goes through onClose and counts as no.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 使用物品前的确认界面。
 *
 * <p>玩家的选择会回传给服务端；按 Esc 关闭视为拒绝。
 */
public final class GeardleConfirmationScreen extends ConfirmScreen {
    private final int hand;
    /**
     * Set by onClose so that closing with Esc sends the refusal at most once.
     */
    private boolean responded;

    public GeardleConfirmationScreen(final int hand) {
        super(
            confirmed -> respond(hand, confirmed),
            Component.literal("警告").withStyle(ChatFormatting.RED),
            Component.literal("警告，使用此物品你将如坠深渊，确定吗？").withStyle(ChatFormatting.RED),
            Component.literal("是"),
            Component.literal("否")
        );
        this.hand = hand;
    }

    private static void respond(final int hand, final boolean confirmed) {
        final Minecraft minecraft = Minecraft.getInstance();
        PacketDistributor.sendToServer(new GeardleConfirmationResponsePayload(hand, confirmed),
            new CustomPacketPayload[0]);
        GeardleHandler.CLIENT_PENDING_GEARDLE_HAND = -1;
        // Closes only if a screen of this type is still showing, so a screen opened in the
        // meantime is left alone.
        if (minecraft.screen instanceof GeardleConfirmationScreen) {
            minecraft.setScreen(null);
        }
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public void onClose() {
        // Does not call the parent close; the screen closes inside respond.
        if (!responded) {
            responded = true;
            respond(hand, false);
        }
    }

    public static void open(final int hand) {
        Minecraft.getInstance().setScreen(new GeardleConfirmationScreen(hand));
    }
}
