/*
 * Passes the StyleButton itself to click handlers in place of the base Button type, and maps an
 * opacity percentage to alpha.
 */
package cn.ixvemex.generated.mod654b0a3c.client;

import cn.ixvemex.generated.mod654b0a3c.UiSettings;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * 原版 Button 的薄封装：点击回调直接拿到 {@link StyleButton} 本身，并可按百分比设置透明度。
 */
public class StyleButton extends Button {

    public StyleButton(int x, int y, int w, int h, Component message, Consumer<StyleButton> action) {
        super(x, y, w, h, message,
                b -> {
                    // Button hands its press handler the base type, so the pattern match recovers
                    // the subclass; a null action makes clicks do nothing.
                    if (action != null && b instanceof StyleButton sb) action.accept(sb);
                },
                DEFAULT_NARRATION);
    }

    /** 按百分比设置按钮透明度，由 {@link UiSettings#alphaFrac} 换算。 */
    public void setAlphaPct(int pct) {
        this.setAlpha(UiSettings.alphaFrac(pct));
    }

}
