package cn.ixvemex.generated.commandaccess6363;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The panel: four ON/OFF toggle buttons plus a close button, built from
 * vanilla widgets only.
 *
 * Clicking a toggle does two things:
 *
 *   1. flips CommandAccessConfig.CLIENT_MIRROR (a display flag);
 *   2. asks CommandModificationClient.requestToggle() to send a C2S request.
 *
 * The server re-checks the player's admin status before changing
 * CommandAccessConfig.SERVER_ENABLED, and then sends the state back, which
 * updates CLIENT_MIRROR.
 * 面板：按钮只改镜像并请求服务端切换
 */
public final class CommandPanelScreen extends class_437 {

    private static final String[] COMMAND_LABELS = {"/tp", "/time", "/weather", "/kill"};

    /**
     * Layout: each toggle takes 26 px (20 + 6 gap), so four toggles span 104 px before the close
     * button.
     */
    private static final int BUTTON_WIDTH = 160;
    private static final int BUTTON_HEIGHT = 20;
    private static final int GAP = 6;

    private final class_4185[] toggles = new class_4185[CommandAccessConfig.COUNT];

    public CommandPanelScreen() {
        super(class_2561.method_43471("command_modification.panel.title"));
    }

    @Override
    protected void method_25426() {
        // 【创建面板开关按钮】
        int x = (this.field_22789 - BUTTON_WIDTH) / 2;
        // Starting 46 px above centre keeps the 104 px toggle block, 8 px spacer and close button
        // roughly centred vertically.
        int y = this.field_22790 / 2 - 46;

        for (int i = 0; i < CommandAccessConfig.COUNT; i++) {
            final int index = i;
            toggles[i] = this.method_37063(class_4185.method_46430(label(index), button -> {
                // The mirror flips optimistically; if the server rejects the request, the next
                // state packet does not arrive, so the label stays flipped until a later sync.
                boolean next = !CommandAccessConfig.CLIENT_MIRROR[index];
                CommandAccessConfig.CLIENT_MIRROR[index] = next;
                refreshLabels();
                //【修改权限:请求】向服务端发送开关请求，由服务端决定是否生效。
                CommandModificationClient.requestToggle(index, next);
            }).method_46434(x, y + i * (BUTTON_HEIGHT + GAP), BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
        }

        // The close button sits 8 px below the last toggle: y + 4 * 26 + 8.
        this.method_37063(class_4185.method_46430(
            class_2561.method_43471("command_modification.panel.close"),
            button -> this.method_25419()
        ).method_46434(x, y + CommandAccessConfig.COUNT * (BUTTON_HEIGHT + GAP) + 8, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
    }

    /** "/tp  ON" / "/tp  OFF": white command name followed by a green or red
     *  state word. 按钮显示镜像开关. */// 【客户端镜像】
    private class_2561 label(int index) {
        // Labels read the mirror, not the server state, so they show what this client was last
        // told or last clicked.
        boolean on = CommandAccessConfig.CLIENT_MIRROR[index];
        return class_2561.method_43470(COMMAND_LABELS[index] + "  ")
            .method_27692(class_124.field_1068)
            .method_10852(class_2561.method_43471(on ? "command_modification.panel.on" : "command_modification.panel.off")
                .method_27692(on ? class_124.field_1060 : class_124.field_1061));
    }

    /** 刷新面板按钮文本。 */// 【刷新面板按钮】
    public void refreshLabels() {
        for (int i = 0; i < toggles.length; i++) {
            // Null-safe because refreshLabels can be called by the state packet before
            // method_25426 has built the buttons.
            if (toggles[i] != null) {
                toggles[i].method_25355(label(i));
            }
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // 【渲染面板】先画背景，再画按钮和居中的标题。
        this.method_25420(context);
        // The background is drawn first so the widgets drawn by super and the title appear on top.
        super.method_25394(context, mouseX, mouseY, delta);
        // The title sits 72 px above centre, 26 px above the first toggle.
        context.method_27534(
            this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 72, 0xFFD869
        );
    }
}
