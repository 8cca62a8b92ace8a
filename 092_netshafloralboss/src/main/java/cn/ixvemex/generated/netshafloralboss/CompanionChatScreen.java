/*
 * A chat screen that prints Netsha's messages and then rows of clickable choices into the chat
 * log, and turns clicks into numbered actions. `receive` shows the message and, unless the view is
 * passive, opens or retargets this screen and lists page 0. Each choice carries a `netsha-choice`
 * token holding the companion id, action and bloom revision. `m_5561_` checks that token against
 * the current view, handles paging and closing locally, and forwards actions 0 to 19 through
 * `LiberatedNetwork.action`.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

final class CompanionChatScreen extends ChatScreen {
        /**
         * Not final, so `receive` can point an already open screen at a newer view instead of
         * opening another.
         */
        private LiberatedNetwork.View view;

        CompanionChatScreen(LiberatedNetwork.View view) {
                super("");
                this.view = view;
        }

        static void receive(LiberatedNetwork.View view) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ == null || mc.f_91073_ == null || !mc.f_91074_.m_6084_())
                        return;
                mc.f_91065_.m_93076_().m_93785_(Component.m_237113_("Netsha · " + view.number() + " > ")
                                .m_130938_(s -> s.m_178520_(0xE3C88B))
                                .m_7220_(ModText.component(view.text())));
                if (view.passive())
                        return;
                // Any other kind of open screen is left alone, and the choices are not printed.
                if (mc.f_91080_ != null && !(mc.f_91080_ instanceof ChatScreen) && !(mc.f_91080_ instanceof LiberatedScreen))
                        return;
                // An open companion screen is reused. A plain chat screen is kept and gets no
                // options. A `LiberatedScreen`, or no screen at all, is replaced by a new
                // companion screen.
                if (mc.f_91080_ instanceof CompanionChatScreen current)
                        current.view = view;
                else if (mc.f_91080_ instanceof ChatScreen)
                        return;
                else
                        mc.m_91152_(new CompanionChatScreen(view));
                options(view, 0);
        }

        private static void options(LiberatedNetwork.View v, int page) {
                Minecraft mc = Minecraft.m_91087_();
                mc.f_91065_.m_93076_().m_93785_(ModText.component("对话选项").m_130938_(s -> s.m_178520_(0x92B5A5)));
                // While a bloom is pending, only two choices appear: confirm (action 17 at stage
                // 1, 18 at stage 2) or cancel (19). Paging is not offered.
                if (v.bloomStage() > 0) {
                        row(v, new String[] {
                                        v.bloomStage() == 1 ? "第二次确认开花" : "第三次确认：告别并留下种子",
                                        "取消开花，继续陪伴"
                        }, new int[] { 16 + v.bloomStage(), 19 });
                        return;
                }
                if (page == 0) {
                        row(v, new String[] { "聊聊天", "我想多了解你一点。", "讲讲你的来处吧。" }, new int[] { 0, 100, 15 });
                        row(v, new String[] { v.following() ? "原地等我" : "跟随我",
                                        "替我疗伤",
                                        v.breaking() ? "撞碎方块：开" : "撞碎方块：关" },
                                        new int[] { 1, 2, 3 });
                        row(v, new String[] { "我们的编号", "第一次确认：让她开花", "先聊到这里吧。" }, new int[] { 4, 16, 99 });
                } else {
                        // This pairs `QUESTIONS[0..9]` into five rows mapped to actions 5 to 14,
                        // so `QUESTIONS` must hold at least ten entries. Example: i = 2 gives
                        // actions 7 and 8.
                        for (int i = 0; i < 10; i += 2)
                                row(v, new String[] { SeedPersonality.QUESTIONS[i], SeedPersonality.QUESTIONS[i + 1] },
                                                new int[] { 5 + i, 6 + i });
                        row(v, new String[] { "还有呢？", "先聊到这里吧。" }, new int[] { 101, 99 });
                }
        }

        private static void row(LiberatedNetwork.View v, String[] labels, int[] actions) {
                MutableComponent line = Component.m_237119_();
                for (int i = 0; i < labels.length; i++) {
                        // Click token: prefix, companion id, action, bloom revision
                        String token = "netsha-choice:" + v.entity() + ":" + actions[i] + ":" + v.bloomRevision();
                        line.m_7220_(Component.m_237113_("[ ").m_7220_(ModText.component(labels[i]))
                                        .m_130946_(" ]  ").m_130938_(s -> s.m_178520_(0xA9DFBF)
                                                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, token))));
                }
                Minecraft.m_91087_().f_91065_.m_93076_().m_93785_(line);
        }

        @Override
        public boolean m_5561_(Style style) {
                // Styles without a `netsha-choice` click value fall through to the normal chat
                // handling.
                if (style == null || style.m_131182_() == null
                                || !style.m_131182_().m_130623_().startsWith("netsha-choice:"))
                        return super.m_5561_(style);
                String[] parts = style.m_131182_().m_130623_().split(":");
                try {
                        // Tokens for another companion or an older bloom revision are swallowed,
                        // so choice lines left from earlier prompts do nothing.
                        if (parts.length != 4 || !UUID.fromString(parts[1]).equals(view.entity())
                                        || Long.parseLong(parts[3]) != view.bloomRevision())
                                return true;
                        int action = Integer.parseInt(parts[2]);
                        if (action == 100) {
                                options(view, 1);
                                return true;
                        }
                        if (action == 101) {
                                options(view, 0);
                                return true;
                        }
                        if (action == 99) {
                                this.m_7379_();
                                return true;
                        }
                        // Codes outside 0 to 19 are ignored. Parse failures end up in the catch,
                        // since `NumberFormatException` is an `IllegalArgumentException`, as is a
                        // bad UUID.
                        if (action >= 0 && action <= 19)
                                LiberatedNetwork.action(view.entity(), action, view.bloomRevision());
                } catch (IllegalArgumentException ignored) {
                }
                // Every `netsha-choice` click reports itself handled, so the token text never
                // reaches the superclass handler.
                return true;
        }
}
