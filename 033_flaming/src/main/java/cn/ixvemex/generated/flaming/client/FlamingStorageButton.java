/*
 * An 18 by 18 button that sits 115 pixels right of and 34 pixels below the furnace screen's GUI
 * origin, and draws an item icon one pixel inside its top-left corner. The position is recomputed
 * in the constructor, before each render and before each click test, so the button follows the
 * screen if the origin moves. If reading the origin throws, the button keeps its last position.
 */
package cn.ixvemex.generated.flaming.client;

import cn.ixvemex.generated.flaming.FlamingHandledScreenAccess;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_489;

/**
 * Storage button on furnace screens. Its position is re-synced from the
 * screen's GUI origin on every render and click.
 */
public final class FlamingStorageButton extends class_4185 {
    /**
     * Screen read for its GUI origin; unless it can be cast to FlamingHandledScreenAccess,
     * syncPosition leaves the position unchanged.
     */
    private final class_489<?> screen;

    public FlamingStorageButton(class_489<?> screen, class_4185.class_4241 onPress) {
        super(0, 0, 18, 18, class_2561.method_43473(), onPress, field_40754);
        this.screen = screen;
        syncPosition();
    }

    private void syncPosition() {
        try {
            FlamingHandledScreenAccess self = (FlamingHandledScreenAccess) screen;
            method_46421(self.flaming$getGuiLeft() + 115);
            method_46419(self.flaming$getGuiTop() + 34);
        } catch (Throwable ignored) {
            // keep the previous position
        }
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
        syncPosition();
        try {
            super.method_48579(graphics, mouseX, mouseY, delta);
            graphics.method_51427(new class_1799(class_1802.field_8106),
                    method_46426() + 1, method_46427() + 1);
        } catch (Throwable ignored) {
            // button rendering is cosmetic
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Resyncing before the superclass hit test keeps the clickable area at the same position
        // as the last draw.
        syncPosition();
        return super.method_25402(mouseX, mouseY, button);
    }
}
