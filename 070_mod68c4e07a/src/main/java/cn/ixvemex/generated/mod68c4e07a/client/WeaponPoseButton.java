/*
 * Draws a 9×9 button with no label from a single texture and runs the given press action. Hovering
 * switches the drawn area from the top half to the bottom half of the 9×18 image.
 */
package cn.ixvemex.generated.mod68c4e07a.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 「挂姿态」入口按钮：9×9 自绘贴图按钮，悬停时换用贴图下半部分。
 */
public final class WeaponPoseButton extends Button {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("mod_68c4e07a", "textures/gui/weapon_pose_button.png");

    public WeaponPoseButton(int x, int y, OnPress onPress) {
        super(x, y, 9, 9, Component.m_237119_(), onPress, Button.f_252438_);
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // 贴图 9×18：上 9（默认态） / 下 9（悬停态）
        g.m_280163_(TEXTURE, m_252754_(), m_252907_(), 0.0F, m_198029_() ? 9.0F : 0.0F, 9, 9, 9, 18);
    }
}
