/*
 * Hooks the button handler shared by every menu, but acts only on button 42 in menus that carry
 * FlamingFurnaceMenuAccess with one of the two triple recipe types. Other buttons and menus fall
 * through to vanilla.
 */
package cn.ixvemex.generated.flaming.mixin;

import cn.ixvemex.generated.flaming.FlamingFurnaceMenuAccess;
import cn.ixvemex.generated.flaming.FlamingStorageMenuProvider;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_3956;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Opens the storage menu when menu button 42 is clicked in a triple-input furnace menu. */
@Mixin(class_1703.class)
public abstract class FlamingFurnaceStorageButtonMixin {
    @Inject(method = "clickMenuButton", at = @At("HEAD"), cancellable = true)
    private void flaming$openStorage(class_1657 player, int buttonId, CallbackInfoReturnable<Boolean> cir) {
        if (buttonId != 42 || !(this instanceof FlamingFurnaceMenuAccess furnaceMenu)) return;
        class_3956<?> type = furnaceMenu.flaming$getRecipeType();
        if (!class_3956.field_17547.equals(type) && !class_3956.field_17548.equals(type)) return;
        // Setting true cancels vanilla and accepts the click, even on the client, where no menu is
        // opened.
        cir.setReturnValue(true);
        class_1263 container = furnaceMenu.flaming$getFurnaceContainer();
        // The storage menu opens only for a server player whose furnace container is a block
        // entity; its position identifies the furnace for the provider.
        if (player instanceof class_3222 serverPlayer && container instanceof class_2586 blockEntity) {
            class_2338 pos = blockEntity.method_11016();
            serverPlayer.method_17355(new FlamingStorageMenuProvider(pos));
        }
    }
}
