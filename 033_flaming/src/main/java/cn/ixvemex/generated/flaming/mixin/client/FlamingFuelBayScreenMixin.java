/*
 * Draws extra slot frames, indicators and lock marks over furnace-style screens after their
 * background is done. The hook reads the screen origin and menu through the screen-access
 * interface and chooses a layout from the menu's recipe type. The three-way layout covers four
 * vanilla frames with the erase patch, draws two rows of three frames and redraws the flame and
 * progress bar. Otherwise, two frames are added beside the fuel slot. Both paths end by marking
 * slots 3 and 4.
 */
package cn.ixvemex.generated.flaming.mixin.client;

import cn.ixvemex.generated.flaming.FlamingFurnaceMenuAccess;
import cn.ixvemex.generated.flaming.FlamingHandledScreenAccess;
import cn.ixvemex.generated.flaming.client.FlamingLockMarks;

import net.minecraft.class_1703;
import net.minecraft.class_1720;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3956;
import net.minecraft.class_489;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 客户端 Mixin：在熔炉类界面的 renderBg 末尾，把额外的槽框和原版风格的指示图
 * （火焰 + 进度条）叠画到 GUI 纹理上。
 * <p>
 * 高炉 / 烟熏炉使用 3 路布局：擦掉原版槽框后，上排画 3 个输入框、下排画 3 个框，
 * 再重画火焰和进度条；其余情况只在燃料槽右侧补画两个槽框。</p>
 */
@Mixin(class_489.class)
public abstract class FlamingFuelBayScreenMixin {

    /**
     * Screen texture; every overlay draw below copies its regions from this same sheet.
     */
    @Shadow private class_2960 field_18975;

    @Inject(method = "renderBg", at = @At("TAIL"))
    private void flaming$drawFuelBayFrames(class_332 graphics, float delta, int mouseX, int mouseY, CallbackInfo ci) {
        // Catching Throwable means a failure partway leaves only a partial overlay instead of
        // propagating out of renderBg.
        try {
            flaming$drawFrames(graphics);
        } catch (Throwable t) {
            // Rendering errors must not crash the client.
        }
    }

    private void flaming$drawFrames(class_332 graphics) {
        FlamingHandledScreenAccess self = (FlamingHandledScreenAccess) this;
        int left = self.flaming$getGuiLeft();
        int top = self.flaming$getGuiTop();

        boolean triple = isTripleLayout(self);
        if (!triple) {
            // Non-triple layout: two extra slot frames to the right of the fuel slot.
            int fuelFrameX = 55, fuelFrameY = 52;
            // i runs 1 and 2, copying the fuel frame at (55,52) to x offsets 73 and 91.
            for (int i = 1; i < 3; i++) {
                graphics.method_25302(field_18975,
                        left + fuelFrameX + i * 18, top + fuelFrameY, 55, 52, 18, 18);
            }
            flaming$drawCampfireBarriers(self, graphics, left, top);
            return;
        }

        // TRIPLE 布局：用纹理 (97,57) 的 18×18 区域擦掉原版背景里的槽框（x,y 成对）。
        int[] eraseFrames = {55, 16, 55, 52, 115, 34, 55, 36};
        // Reads x,y pairs, so four frames are covered: (55,16), (55,52), (115,34), (55,36); an odd
        // trailing value would be skipped.
        for (int i = 0; i + 1 < eraseFrames.length; i += 2) {
            graphics.method_25302(field_18975,
                    left + eraseFrames[i], top + eraseFrames[i + 1],
                    97, 57, 18, 18);
        }

        // 上排 3 个输入槽框，坐标 = 槽坐标 -1。
        int[] inputXs = new int[]{44, 62, 80};
        for (int inputX : inputXs) {
            graphics.method_25302(field_18975,
                    left + inputX - 1, top + 17 - 1,
                    55, 16, 18, 18);
        }
        // 下排 3 个槽框。
        for (int i = 0; i < 3; i++) {
            // Bottom frames land at x 43, 61, 79 and y 52, reusing the fuel-frame region.
            graphics.method_25302(field_18975,
                    left + 44 - 1 + i * 18, top + 53 - 1,
                    55, 52, 18, 18);
        }

        class_1703 menu = self.flaming$getMenu();
        // The (55,36) erase overlaps the flame area, so the indicators are redrawn, but only when
        // the menu is this furnace menu type.
        if (menu instanceof class_1720 furnaceMenu) {
            drawVanillaIndicators(graphics, left, top, furnaceMenu);
        }
        flaming$drawCampfireBarriers(self, graphics, left, top);
    }

    /**
     * 在被锁定的槽（索引 3、4）上画锁定标记。
     */
    private void flaming$drawCampfireBarriers(FlamingHandledScreenAccess self, class_332 graphics,
                                              int left, int top) {
        // This catch keeps a lock-mark failure local; menus without the furnace-menu access
        // interface get no marks.
        try {
            class_1703 menu = self.flaming$getMenu();
            if (!(menu instanceof FlamingFurnaceMenuAccess access)) {
                return;
            }
            FlamingLockMarks.drawLockBarriers(graphics, menu, left, top, access.flaming$getFurnaceContainer(), 3, 4);
        } catch (Throwable t) {
            // 渲染异常绝不崩客户端。
        }
    }

    /**
     * 按原版熔炉界面的纹理坐标重画火焰和进度条。
     */
    private void drawVanillaIndicators(class_332 graphics, int left, int top, class_1720 menu) {
        // 火焰底图，燃烧时按剩余燃料从下往上叠画亮火焰。
        graphics.method_25302(field_18975,
                left + 62, top + 36, 56, 36, 14, 14);
        if (menu.method_17365()) {
            // Example: a lit value of 12 gives offset 0 and a 13-pixel flame from the top; a value
            // of 0 gives offset 12 and a single bottom row.
            int flameOffset = 12 - menu.method_17364();
            graphics.method_25302(field_18975,
                    left + 62, top + 36 + flameOffset, 176, flameOffset, 14, menu.method_17364() + 1);
        }

        // 进度条。
        graphics.method_25302(field_18975,
                left + 79, top + 34, 176, 14, menu.method_17363() + 1, 16);
    }

    private static boolean isTripleLayout(FlamingHandledScreenAccess screen) {
        try {
            if (!(screen.flaming$getMenu() instanceof FlamingFurnaceMenuAccess menuAccess)) {
                return false;
            }
            // 通过 menu 取配方类型：高炉和烟熏炉走 3 路布局。
            class_3956<?> type = menuAccess.flaming$getRecipeType();
            // Only these two recipe types select the three-way layout; any exception falls back to
            // the two-frame layout.
            return class_3956.field_17547.equals(type)
                    || class_3956.field_17548.equals(type);
        } catch (Throwable ignored) {
            return false;
        }
    }
}
