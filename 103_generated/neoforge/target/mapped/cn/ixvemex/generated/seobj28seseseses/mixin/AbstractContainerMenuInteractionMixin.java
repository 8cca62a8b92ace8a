package cn.ixvemex.generated.seobj28seseseses.mixin;

import cn.ixvemex.generated.seobj28seseseses.logic.VirtualMainHandContext;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wraps every slot click on a container menu in a virtual main-hand interaction, opened at the
 * head and closed on return.
 */
@Mixin(AbstractContainerMenu.class)
public abstract class AbstractContainerMenuInteractionMixin {
    @Unique
    private static final ThreadLocal<Deque<AutoCloseable>> SWORD_CABINET$INTERACTIONS =
            ThreadLocal.withInitial(ArrayDeque::new);

    @Inject(
            method = "clicked",
            at = @At("HEAD"),
            remap = false
    )
    private void swordCabinet$beginInventoryInteraction(
            int slotId,
            int button,
            ClickType clickType,
            Player player,
            CallbackInfo ci
    ) {
        // The returned handle is pushed even if the same player already has one open; each return
        // pops exactly one.
        SWORD_CABINET$INTERACTIONS.get().push(VirtualMainHandContext.beginInventoryInteraction(player));
    }

    @Inject(
            method = "clicked",
            at = @At("RETURN"),
            remap = false
    )
    private void swordCabinet$endInventoryInteraction(
            int slotId,
            int button,
            ClickType clickType,
            Player player,
            CallbackInfo ci
    ) {
        Deque<AutoCloseable> interactions = SWORD_CABINET$INTERACTIONS.get();

        // A return with nothing open still clears the thread-local so an empty deque is not kept
        // alive.
        if (interactions.isEmpty()) {
            SWORD_CABINET$INTERACTIONS.remove();
            return;
        }

        try {
            // A failing close is swallowed so the click still returns and the stack still shrinks
            // by one.
            interactions.pop().close();
        } catch (Exception ignored) {
            // Best effort restore.
        }

        if (interactions.isEmpty()) {
            SWORD_CABINET$INTERACTIONS.remove();
        }
    }
}
