/*
 * Wires the client events that drive TooltipLore. On start it reloads the entry table. A
 * left-click hook is added to every screen: it presses the topmost popup, or opens an entry from
 * clicked chat text, or closes all popups. Chat and game messages are passed through
 * EntryFormatter.decorate. A client tick hook hands off to WindowManager. The static helpers turn
 * a "ttentry <word>" command into an entry popup, but only when EntryRegistry knows the word.
 */
package cn.ixvemex.generated.tooltiplore.client;

import cn.ixvemex.generated.tooltiplore.mixin.ChatScreenAccessor;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_5251;

/**
 * TooltipLore 客户端入口：注册屏幕点击、聊天消息与客户端 tick 事件。
 */
public final class TooltipLoreClient implements ClientModInitializer {

    /**
     * The trailing space is part of the prefix, so "ttentry foo" yields the word "foo" while
     * "ttentryfoo" does not match.
     */
    public static final String COMMAND_PREFIX = "ttentry ";

    @Override
    public void onInitializeClient() {
        // A failed load is swallowed so client start-up still goes on; the tick hook's reload gets
        // another chance later.
        try { EntryRegistry.forceReload(); } catch (Throwable ignored) {}

        // A fresh click hook is attached each time a screen initialises; in this hook, returning
        // false consumes the click and true lets the screen handle it.
        ScreenEvents.AFTER_INIT.register((client, screen, sw, sh) ->
            ScreenMouseEvents.allowMouseClick(screen).register((s, x, y, button) -> {
                try {
                    // Only button 0 is handled; every other button passes straight through.
                    if (button != 0) return true;

                    // 点到已有浮窗：置顶并开始按下，不再向下传递
                    PopupWindow hit = WindowManager.peekTopAt(x, y);
                    if (hit != null) {
                        WindowManager.beginPress(hit, x, y);
                        return false;
                    }

                    // 原生聊天界面中点击词条文本打开词条浮窗（装有 chat-plus 时不处理）
                    if (s instanceof class_408 cs && !ChatCompat.chatPlus()) {
                        // The accessor returns the text style under the cursor; a null style makes
                        // tryOpenFromStyle return false.
                        class_2583 style = ((ChatScreenAccessor) cs).tooltipLore$getTextStyleAt(x, y);
                        if (tryOpenFromStyle(style, x, y)) return false;
                    }

                    // 点在浮窗之外时关闭全部浮窗
                    if (WindowManager.hasWindows() && !AdvLore.overWindow(x, y)) {
                        // The click still falls through to the screen afterwards, because the
                        // handler ends by returning true.
                        WindowManager.closeAll();
                    }
                } catch (Throwable ignored) {}
                return true;
            })
        );

        // 聊天消息经词条着色后改由本模组加入聊天栏
        ClientReceiveMessageEvents.ALLOW_CHAT.register((decorated, signed, sender, params, ts) -> {
            try {
                class_2561 out = EntryFormatter.decorate(decorated);
                // An unchanged instance means no entry was coloured, so vanilla handling goes on;
                // otherwise the decorated copy is added to the chat HUD and the original is
                // cancelled so the message appears only once.
                if (out == decorated) return true;
                class_310.method_1551().field_1705.method_1743().method_1812(out);
                return false;
            } catch (Throwable ignored) {
                return true;
            }
        });

        // 游戏消息的词条着色
        ClientReceiveMessageEvents.MODIFY_GAME.register((message, overlay) -> {
            try {
                return EntryFormatter.decorate(message);
            } catch (Throwable ignored) {
                return message;
            }
        });

        // tick：词条表热重载，退出世界时关闭浮窗
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            try { WindowManager.clientTick(client); } catch (Throwable ignored) {}
        });
    }

    /** 从文本样式的点击事件打开词条浮窗；成功返回 true。 */
    public static boolean tryOpenFromStyle(class_2583 style, double x, double y) {
        if (style == null) return false;
        class_2558 ce = style.method_10970();
        // Only one specific click-event action counts; any other action, or no click event, makes
        // this return false.
        if (ce == null || ce.method_10845() != class_2558.class_2559.field_11750) return false;
        String word = entryWordOf(ce.method_10844());
        if (word == null) return false;
        class_5251 tc = style.method_10973();
        // A style without a colour falls back to 0xFFFFFF for the popup title.
        WindowManager.openEntry(word, x, y, tc == null ? 0xFFFFFF : tc.method_27716());
        return true;
    }

    /**
     * 若命令文本为 ttentry 前缀且词条存在，返回词条名，否则返回 null。
     */
    public static String entryWordOf(String command) {
        if (command == null || !command.startsWith(COMMAND_PREFIX)) return null;
        String word = command.substring(COMMAND_PREFIX.length());
        // The word must exist in the registry, so an unknown word yields null even when the prefix
        // matches.
        return EntryRegistry.get(word) == null ? null : word;
    }

    /** 拦截词条命令并在光标处打开浮窗。返回 true 表示已接管。 */
    public static boolean interceptEntryCommand(String messageOrCommand) {
        String word = entryWordOf(messageOrCommand);
        if (word == null) return false;
        // No click position is available here, so the popup is placed at the current cursor,
        // scaled to GUI coordinates.
        WindowManager.openEntry(word, WindowManager.scaledMouseX(), WindowManager.scaledMouseY(), 0xFFFFFF);
        return true;
    }
}
