/*
 * Wraps the event post inside ForgeHooks.onAnvilChange so that each anvil update runs under
 * DomainService.installing for the event's player, and then checks the output. After listeners
 * run, the blade state of the output is compared with that of the left input through
 * DomainService.validChange. If that check fails, or DomainService.installationDenied reports a
 * denial, the output is set to ItemStack.f_41583_ and the event is canceled.
 */
package cn.ixvemex.generated.mod0694cbb6.mixin;

import cn.ixvemex.generated.mod0694cbb6.BladeCompat;
import cn.ixvemex.generated.mod0694cbb6.DomainService;

import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = ForgeHooks.class, remap = false)
public abstract class DomainAnvilMixin {
    @Redirect(method = "onAnvilChange", at = @At(value = "INVOKE",
            target = "Lnet/minecraftforge/eventbus/api/IEventBus;post(Lnet/minecraftforge/eventbus/api/Event;)Z"))
    private static boolean brainhole$anvilInstaller(IEventBus bus, Event event) {
        if (event instanceof AnvilUpdateEvent anvil) {
            return DomainService.installing(anvil.getPlayer(), () -> {
                boolean canceled = bus.post(event);
                ISlashBladeState after = BladeCompat.state(anvil.getOutput()).orElse(null);
                // invalid stays false when the output has no blade state, so outputs that are not
                // blades pass this check; the left input's state may be null when it is handed to
                // validChange.
                boolean invalid = after != null && !DomainService.validChange(BladeCompat.state(anvil.getLeft()).orElse(null), after, anvil.getPlayer());
                // Clear the result when the install is denied or the blade change is not allowed
                if (DomainService.installationDenied() || invalid) {
                    anvil.setOutput(ItemStack.f_41583_);
                    anvil.setCanceled(true);
                    return true;
                }
                // When nothing was rejected, the result still reports a cancel made either by the
                // post or by a listener on the event object.
                return canceled || anvil.isCanceled();
            });
        }
        // Events of any other type are posted unchanged.
        return bus.post(event);
    }
}
