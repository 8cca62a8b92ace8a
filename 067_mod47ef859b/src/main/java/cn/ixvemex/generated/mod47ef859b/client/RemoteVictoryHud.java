/*
 * Draws a small two-line status box in the bottom-right corner after the game GUI renders, using
 * the unlock, toggle and cooldown state from RemoteVictoryClientState. Nothing is drawn when there
 * is no player, when the GUI is hidden, when the ability is not both unlocked and enabled, or
 * while any of four cinematic states reports that the local player is casting. The first line
 * shows either the remaining cooldown or the toggle key. The second line summarizes the held item
 * through RemoteVictoryCaster and RemoteVictoryStrength, and its colour follows the item's cost
 * category.
 */
package cn.ixvemex.generated.mod47ef859b.client;

import cn.ixvemex.generated.mod47ef859b.RemoteVictoryCaster;
import cn.ixvemex.generated.mod47ef859b.RemoteVictoryStrength;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * 屏幕右下角常驻的小方框 HUD：显示永久·遙遠的勝利之劍的状态与冷却，
 * 下方一行显示当前手持媒介的品级与耐久代价。
 *
 * <p>仅在已解锁且已开启、且本地玩家未在施放任何宝具时渲染；冷却期用不同配色区分。
 */
@EventBusSubscriber(modid = "mod_47ef859b", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class RemoteVictoryHud {
    /** HUD 整体缩放（0.76 = 缩小 24%） */
    private static final float HUD_SCALE = 0.76F;

    private RemoteVictoryHud() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null || minecraft.options.hideGui
                || !RemoteVictoryClientState.isUnlocked()
                || !RemoteVictoryClientState.isEnabled()) {
            return;
        }
        if (ClientRemoteVictoryCinematicState.isLocalPlayerCasting()
                || ClientRhongomyniadState.isLocalPlayerCasting()
                || ClientEaCinematicState.isLocalPlayerCasting()
                || ClientExcaliburCinematicState.isLocalPlayerCasting()) {
            return;
        }
        GuiGraphics g = event.getGuiGraphics();
        Font font = minecraft.font;

        String key = EaKeyBindings.REMOTE_VICTORY_TOGGLE.getTranslatedKeyMessage().getString();
        // The cooldown is in ticks and is divided by 20 for display; for example, 30 ticks shows
        // as 1.5s.
        int cooldown = RemoteVictoryClientState.cooldownTicks();
        String line1;
        if (cooldown > 0) {
            line1 = String.format("✦ 遙遠勝利之劍 · 冷卻 %.1fs [%s]", cooldown / 20.0F, key);
        } else {
            line1 = "✦ 遙遠勝利之劍 ON [" + key + "關閉]";
        }

        // 第二行：手持媒介概览——评分/品级 + 耐久代价；不符合释放条件时显示提示
        ItemStack held = player.getMainHandItem().isEmpty()
                ? player.getOffhandItem() : player.getMainHandItem();
        String line2;
        int line2Color;
        // held is the main-hand item unless that is empty, in which case the offhand item is used.
        // An ineligible item gets a hint line, with one text for an empty hand and another for
        // anything else.
        boolean eligible = RemoteVictoryCaster.isEligibleMedium(held);
        if (!eligible) {
            line2 = held.isEmpty() ? "請手持任意物品右鍵解放" : "專屬寶具（使用自身技能）";
            line2Color = 0xFFB8B0A6;
        } else {
            var profile = RemoteVictoryStrength.profile(held);
            String swordTag = profile.isSword() ? "▲" : "";
            String costTag;
            // The branches are checked in order, so exempt takes priority over destroysOnCast.
            // Only the remaining case shows a numeric durability cost, and its colour differs for
            // swords.
            if (profile.exempt()) {
                costTag = "不損壞";
                line2Color = 0xFF9EE8FF;
            } else if (profile.destroysOnCast()) {
                costTag = "施放碎裂";
                line2Color = 0xFFFF7A66;
            } else {
                costTag = "耗耐久 " + profile.durabilityCost();
                line2Color = profile.isSword() ? 0xFFFFE47A : 0xFFFFCA74;
            }
            // The score prints as a whole percentage; for example, a score of 0.734 rounds to 73%.
            line2 = String.format("%s %d%%%s · %s",
                    profile.tierName(), Math.round(profile.score() * 100), swordTag, costTag);
        }

        // 常驻屏幕右下，宽度按两行中最长计算，四周留 6px 边距
        int rawW = Math.max(font.width(line1), font.width(line2)) + 10;
        // The raw sizes are unscaled units for drawing inside the scaled pose, and the scaled
        // copies position the box. For example, rawW 150 scales to 114, so x is guiWidth minus
        // 120, and rawH 22 scales to 17.
        int rawH = 22;
        int scaledW = Math.round(rawW * HUD_SCALE);
        int scaledH = Math.round(rawH * HUD_SCALE);
        int x = g.guiWidth() - scaledW - 6;
        int y = g.guiHeight() - scaledH - 6;
        // The push/pop pair limits the translate and scale to this box, so later GUI drawing is
        // not shifted.
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(HUD_SCALE, HUD_SCALE, 1.0F);
        g.fill(0, 0, rawW, rawH, 0x56100905);
        // The 2-pixel strip on the left edge and the first line's text colour both switch on
        // whether a cooldown is running.
        g.fill(0, 0, 2, rawH, cooldown > 0 ? 0xCCFF8C72 : 0xCCFFD45A);
        g.drawString(font, line1, 6, 3, cooldown > 0 ? 0xFFFF9880 : 0xFFFFD864, true);
        g.drawString(font, line2, 6, 12, line2Color, true);
        g.pose().popPose();
    }
}
