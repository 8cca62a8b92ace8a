package cn.ixvemex.generated.commandaccess6363;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2540;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;

/**
 * Client entry point: registers the panel keybind (default K, rebindable under
 * Controls) and listens for the state payload. Opening the panel is harmless on
 * its own — only a toggle packet, which the SERVER re-validates against the
 * player's admin status, ever changes anything.
 * 客户端主类：注册面板按键、接收状态包并发出开关请求
 */
public final class CommandModificationClient implements ClientModInitializer {

    /**
     * Set once in onInitializeClient and polled every client tick.
     */
    private static class_304 openPanelKey;

    @Override
    public void onInitializeClient() {
        // 【注册面板快捷键】默认 K 键（GLFW 键码 75），可在设置中重绑
        openPanelKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.command_modification.open_panel",
            class_3675.class_307.field_1668,
            75,
            "key.categories.gameplay"
        ));

        // 【注册客户端权限状态包】读取服务器发送的权限状态与开关镜像
        ClientPlayNetworking.registerGlobalReceiver(CommandAccessPayloads.STATE_ID, (client, handler, buf, responseSender) -> {
            // Runs once per state packet; reading fewer or more than COUNT booleans would misalign
            // with the server writer.
            CommandAccessConfig.clientIsAdmin = buf.readBoolean();
            for (int i = 0; i < CommandAccessConfig.COUNT; i++) {
                CommandAccessConfig.CLIENT_MIRROR[i] = buf.readBoolean();
            }
            class_437 current = client.field_1755;
            // Only an open panel is relabelled; a panel opened later builds its labels from the
            // mirror anyway.
            if (current instanceof CommandPanelScreen commandPanel) {
                commandPanel.refreshLabels();
            }
        });

        // 【触发快捷键】在游戏内且为管理员才允许打开面板，结果仍由服务端重新校验
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every queued press, so several quick presses in one tick are all
            // handled.
            while (openPanelKey.method_1436()) {
                // Ignored outside a world or while any other screen is open.
                if (client.field_1724 != null && client.field_1755 == null) {
                    if (CommandAccessConfig.clientIsAdmin) {
                        client.method_1507(new CommandPanelScreen());
                    } else {
                        // The second argument shows the message above the hotbar instead of in
                        // chat.
                        client.field_1705.method_1758(
                            class_2561.method_43471("command_modification.panel.no_admin"), true
                        );
                    }
                }
            }
        });
    }

    /** Ask the server to flip one command's switch. The edit is rejected
     *  server-side unless this player really is an admin. 校验编号后把开关请求发给服务端。 */// 【请求权限变更】
    public static void requestToggle(int index, boolean enabled) {
        // Local early-outs only spare a pointless packet; the server repeats both the range and
        // the admin checks.
        if (index < 0 || index >= CommandAccessConfig.COUNT || !CommandAccessConfig.clientIsAdmin) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) {
            return;
        }
        class_2540 buf = PacketByteBufs.create();
        // Sent as a single byte, which holds indices 0 to 3 (and any value up to 127 unchanged).
        buf.writeByte(index);
        buf.writeBoolean(enabled);
        ClientPlayNetworking.send(CommandAccessPayloads.TOGGLE_ID, buf);
    }
}
