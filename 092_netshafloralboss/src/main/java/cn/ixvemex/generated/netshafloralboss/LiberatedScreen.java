/*
 * Client side of the companion panel. A static liberated flag is set from State packets and
 * cleared on logout. The screen draws a framed panel with the companion's line, a health bar and
 * action buttons, each of which sends an Action with the view's entity UUID and bloom revision. A
 * passive view shows only the text and a single close button in a shorter panel.
 */
package cn.ixvemex.generated.netshafloralboss;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss", value = Dist.CLIENT)
public final class LiberatedScreen extends Screen {
    public static boolean liberated;
    private LiberatedNetwork.View view; private int left, top, width;
    LiberatedScreen(LiberatedNetwork.View view) { super(ModText.component("Netsha · " + view.number())); this.view = view; }
    /**
     * View packets are routed to CompanionChatScreen instead of opening this screen.
     */
    static void receive(LiberatedNetwork.View view) { CompanionChatScreen.receive(view); }
    /**
     * The nightmare client receives a zeroed Effect only when the flag changes from false to true,
     * not on repeated true states.
     */
    static void state(boolean value) { boolean newly = liberated != value; liberated = value; if (newly && value) NightmareClient.receive(new NightmareNetwork.Effect(0, 0, 0, "")); }
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { liberated = false; }
    /**
     * The panel is at most 320 wide, leaves at least 8 pixels spare on each side and is centred.
     * Its top centres a 222-pixel block but stays at least 4 from the edge; for example, on a
     * 400x300 screen this gives width 320, left 40 and top 39.
     */
    @Override protected void m_7856_() { width = Math.min(320, f_96543_ - 16); left = (f_96543_ - width) / 2; top = Math.max(4, (f_96544_ - 222) / 2);
        if (!view.passive()) { button("聊聊天", 0, 0); button(view.following() ? "原地等我" : "跟随我", 1, 1); button("替我疗伤", 2, 2); button(view.breaking() ? "撞碎方块：开" : "撞碎方块：关", 3, 3); button("我们的编号", 4, 4); }
        // The close button sits lower (top+188) when the action buttons are shown, and at top+125
        // in the shorter passive panel.
        m_142416_(Button.m_253074_(ModText.component(view.passive() ? "我听到了" : "一会儿见"), b -> m_7379_()).m_252987_(left + 12, top + (view.passive() ? 125 : 188), width - 24, 20).m_253136_());
    }
    /**
     * Buttons sit in two columns (width-28)/2 wide with a 4-pixel gap, in 24-pixel rows starting
     * at top+114, and index 4 spans the full width. With width 320, each column is 146 wide, so
     * index 3 lands at left+162, top+138.
     */
    private void button(String label, int action, int index) { int w = (width - 28) / 2; m_142416_(Button.m_253074_(ModText.component(label), b -> LiberatedNetwork.action(view.entity(), action, view.bloomRevision())).m_252987_(left + 12 + (index % 2) * (w + 4), top + 114 + (index / 2) * 24, index == 4 ? width - 24 : w, 20).m_253136_()); }
    @Override public boolean m_7043_() { return false; }
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        m_280273_(graphics); int h = top + (view.passive() ? 156 : 220); graphics.m_280509_(left - 1, top - 1, left + width + 1, h + 1, 0xFFB89F62); graphics.m_280509_(left, top, left + width, h, 0xF018302B); graphics.m_280653_(this.f_96547_, this.f_96539_, f_96543_ / 2, top + 13, 0xFFEFE4BB);
        Component line = Component.m_237113_(LocalPresence.text(view.text(), true)); float scale = 1.0F; int textHeight = view.passive() ? 82 : 46;
        // shrink the dialogue text until it fits the available height
        while (scale > 0.55F && f_96547_.m_92923_(line, (int) ((width - 28) / scale)).size() * 11 * scale > textHeight) scale -= 0.05F;
        graphics.m_280168_().m_85836_(); graphics.m_280168_().m_252880_(left + 14, top + 36, 0); graphics.m_280168_().m_85841_(scale, scale, 1); int yy = 0; for (FormattedCharSequence row : f_96547_.m_92923_(line, (int) ((width - 28) / scale))) { graphics.m_280649_(this.f_96547_, row, 0, yy, 0xFFD6EEE3, false); yy += 11; } graphics.m_280168_().m_85849_();
        // Live health from the matching NetshaEntity in the client level is preferred over the
        // packet's snapshot. The fill fraction is clamped to 0..1, and max is floored at 1 so it
        // is never divided by zero; for example, 30 of 60 on a 292-pixel bar fills 146 pixels.
        if (!view.passive()) { float health = view.health(); float max = view.maxHealth(); Minecraft mc = Minecraft.m_91087_(); if (mc.f_91073_ != null) for (Entity candidate : mc.f_91073_.m_104735_()) if (candidate.m_20148_().equals(view.entity()) && candidate instanceof NetshaEntity netsha) { health = netsha.m_21223_(); max = netsha.m_21233_(); break; } int barWidth = width - 28; graphics.m_280509_(left + 14, top + 86, left + 14 + barWidth, top + 93, 0xFF10211E); graphics.m_280509_(left + 14, top + 86, left + 14 + (int) (barWidth * Math.max(0.0F, Math.min(1.0F, health / Math.max(1.0F, max)))), top + 93, 0xFF79C9A0); graphics.m_280137_(this.f_96547_, ModText.text("生命 ") + Math.round(health) + " / " + Math.round(max) + ModText.text(" · 靠近时持续治疗"), f_96543_ / 2, top + 98, 0xFFB3D5C5); }
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }
}
