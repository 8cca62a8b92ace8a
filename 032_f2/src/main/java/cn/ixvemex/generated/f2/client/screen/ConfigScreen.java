/*
 * A settings screen that edits a shared F2Config in place through three stacked buttons. Two
 * buttons flip booleans and one steps the feedback mode string through a fixed cycle. Each click
 * changes the config first and then rebuilds that button's own label from the new value. Closing
 * the screen saves the config and returns to the parent screen, while rendering adds a title, the
 * current hotkey and a note.
 */
package cn.ixvemex.generated.f2.client.screen;

import cn.ixvemex.generated.f2.F2ClientMod;
import cn.ixvemex.generated.f2.F2Config;

import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ConfigScreen extends class_437 {
    private final class_437 parent;
    private final F2Config config;

    public ConfigScreen(class_437 parent, F2Config config) {
        super(class_2561.method_43471("screen.f2.title"));
        this.parent = parent;
        this.config = config;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        // The start row sits 62 above the vertical centre, and the buttons are 26 apart. For a
        // height of 240, they sit at rows 58, 84 and 110, so the last button ends at 130, clear of
        // the hotkey text drawn at 144.
        int y = this.field_22790 / 2 - 62;

        class_4185 copyButton = class_4185.method_46430(cycleText("screen.f2.copy", config.copyToClipboard), button -> {
            // The label is built only once at creation, so it must be reset after each toggle or
            // it would show the old value.
            config.copyToClipboard = !config.copyToClipboard;
            button.method_25355(cycleText("screen.f2.copy", config.copyToClipboard));
        }).method_46434(cx - 100, y, 200, 20).method_46431();

        class_4185 keepButton = class_4185.method_46430(cycleText("screen.f2.keep", config.keepOriginalFile), button -> {
            config.keepOriginalFile = !config.keepOriginalFile;
            button.method_25355(cycleText("screen.f2.keep", config.keepOriginalFile));
        }).method_46434(cx - 100, y + 26, 200, 20).method_46431();

        class_4185 feedbackButton = class_4185.method_46430(feedbackLabel(config.feedbackMode), button -> {
            // An unrecognised stored mode is shown as BOTH by feedbackLabel, but the first click
            // moves it to NONE.
            config.feedbackMode = nextMode(config.feedbackMode);
            button.method_25355(feedbackLabel(config.feedbackMode));
        }).method_46434(cx - 100, y + 52, 200, 20).method_46431();

        method_37063(copyButton);
        method_37063(keepButton);
        method_37063(feedbackButton);
    }

    @Override
    public void method_25419() {
        // The config is saved only here, so changes made on this screen are written when it
        // closes.
        config.save();
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The base render runs first so the text below is drawn over it.
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 20, 0xFFFFFF);
        class_304 copyKey = F2ClientMod.copyKey();
        // Falls back to the "auto" text when no key exists or method_1415 reports true.
        String hotkey = copyKey == null || copyKey.method_1415()
                ? class_2561.method_43471("screen.f2.hotkey.auto").getString()
                : copyKey.method_16007().getString();
        context.method_27534(
                field_22793,
                class_2561.method_43471("screen.f2.hotkey").method_27693(": ").method_27693(hotkey),
                field_22789 / 2,
                field_22790 / 2 + 24,
                0xA0A0A0
        );
        context.method_27534(field_22793, class_2561.method_43471("screen.f2.note"), field_22789 / 2, field_22790 / 2 + 40, 0x808080);
    }

    private static class_2561 cycleText(String key, boolean on) {
        return class_2561.method_43471(key).method_27693(": ").method_10852(class_2561.method_43471(on ? "screen.f2.enabled" : "screen.f2.disabled"));
    }

    private static class_2561 feedbackLabel(String mode) {
        String key = switch (mode) {
            case "NONE" -> "screen.f2.mode.none";
            case "CHAT" -> "screen.f2.mode.chat";
            case "SOUND" -> "screen.f2.mode.sound";
            default -> "screen.f2.mode.both";
        };
        return class_2561.method_43471("screen.f2.feedback").method_27693(": ").method_10852(class_2561.method_43471(key));
    }

    // Cycles NONE -> CHAT -> SOUND -> BOTH -> NONE
    private static String nextMode(String mode) {
        return switch (mode) {
            case "NONE" -> "CHAT";
            case "CHAT" -> "SOUND";
            case "SOUND" -> "BOTH";
            default -> "NONE";
        };
    }
}
