/*
 * Draws a small panel near the bottom centre of the screen after the GUI renders. It shows the
 * Gate of Babylon tier, the gate count and key hints while the local player holds the gate tool or
 * has a session. The panel steps aside while any listed cinematic has the local player casting.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.GateOfBabylonAbility;
import cn.ixvemex.generated.mod47ef859b.GateOfBabylonData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** 常驻 HUD：持门工具或有 session 时显示档位名、数量与操作提示。 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class GateOfBabylonHud {
    /** HUD 整体缩放（相对 1.0）。 */
    private static final float HUD_SCALE = 0.78F;
    private static final int PANEL_BG = 0x52100806;
    private static final int TITLE_COLOR = 0xFFFFD45A;
    private static final int HINT_COLOR = 0xFFEFE4CC;

    private GateOfBabylonHud() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        // Nothing is drawn without a player or when the GUI is hidden.
        if (player == null || minecraft.options.hideGui) {
            return;
        }
        // 各宝具演出独占时 HUD 让位。
        if (ClientRemoteVictoryCinematicState.isLocalPlayerCasting()
            || ClientRhongomyniadState.isLocalPlayerCasting()
            || ClientEaCinematicState.isLocalPlayerCasting()
            || ClientExcaliburCinematicState.isLocalPlayerCasting()
            || ClientBabylonDominionState.isLocalPlayerCasting()
            || ClientLionKingRhongomyniadState.isLocalPlayerCasting()
            || ClientIshtarVenusState.isLocalPlayerCasting()
            || ClientCaladbolgState.isLocalPlayerCasting()
            || ClientUbwState.isLocalPlayerInCutscene()) {
            return;
        }
        boolean holding = GateOfBabylonAbility.holdsGateTool(player);
        GateOfBabylonClientState.Session session = GateOfBabylonClientState.get(player.getUUID());
        // Either condition is enough, so the panel stays up during a session even after the tool
        // is put away.
        if (!holding && session == null) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        Font font = minecraft.font;
        // A live session shows its own volley; otherwise the tier chosen with the cycle keys is
        // shown.
        GateOfBabylonData.Volley tier = session != null ? session.volley
            : GateOfBabylonClientState.localTier();
        boolean isDominion = tier.isDominion();
        String tierName = Component.translatable(tier.translationKey()).getString();
        // Dominion always shows its maximum. A session shows the exact count. With no session, the
        // tier's min~max range is shown.
        String countStr = isDominion
            ? tier.maximum() + "具\u00b7終極"
            : (session != null ? session.count + "具" : tier.minimum() + "~" + tier.maximum());

        String keyUse = EaKeyBindings.GATE_OF_BABYLON.getTranslatedKeyMessage().getString();
        String keyPrev = EaKeyBindings.GATE_VOLLEY_PREV.getTranslatedKeyMessage().getString();
        String keyNext = EaKeyBindings.GATE_VOLLEY_NEXT.getTranslatedKeyMessage().getString();
        // 状态感知操作提示。
        String action = isDominion
            ? "[" + keyUse + "]解放終極大招 [" + keyPrev + "/" + keyNext + "]切檔"
            : (session == null
                ? "[" + keyUse + "]展開 [" + keyPrev + "/" + keyNext + "]切檔"
                : (session.phase == 2
                    ? "寶具齊射中…"
                    : "[" + keyUse + "]齊射 [" + keyPrev + "/" + keyNext + "]切檔"));

        String prefix = (isDominion ? "✦ 王之財寶 · " : "王之財寶 · ")
            + tierName + "(" + countStr + ")  ";
        int prefixW = font.width(prefix);
        int actionW = font.width(action);
        // 12 adds the 6-pixel left text inset plus matching space on the right.
        int rawW = prefixW + actionW + 12;
        int rawH = 14;

        // Width and height are scaled first so the panel can be centred, and lifted 52 GUI pixels
        // above the bottom, at its on-screen size.
        int scaledW = Math.round(rawW * HUD_SCALE);
        int scaledH = Math.round(rawH * HUD_SCALE);
        int left = (graphics.guiWidth() - scaledW) / 2;
        int top = graphics.guiHeight() - scaledH - 52;

        // The pose push and pop keep the translate and scale on this panel only; drawing below
        // uses unscaled coordinates.
        graphics.pose().pushPose();
        graphics.pose().translate(left, top, 0F);
        graphics.pose().scale(HUD_SCALE, HUD_SCALE, 1F);

        // Dominion gets a warmer background and a bottom rule as well as the top rule.
        graphics.fill(0, 0, rawW, rawH, isDominion ? 0x7A241404 : PANEL_BG);
        graphics.fill(0, 0, rawW, 1, isDominion ? 0xFFFFE67A : 0xAAFFD45A);
        if (isDominion) {
            graphics.fill(0, rawH - 1, rawW, rawH, 0xCCFFAE24);
        }
        graphics.drawString(font, prefix, 6, 3,
            isDominion ? 0xFFFFEA8A : TITLE_COLOR, true);
        graphics.drawString(font, action, 6 + prefixW, 3, HINT_COLOR, true);

        graphics.pose().popPose();
    }
}
