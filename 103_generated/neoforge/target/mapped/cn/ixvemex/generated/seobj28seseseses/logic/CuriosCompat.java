package cn.ixvemex.generated.seobj28seseseses.logic;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;

/**
 * Reflective access to the Curios API. The API methods are bound once when Curios is
 * loaded; if any of them cannot be found, the integration stays disabled.
 */
public final class CuriosCompat {
    /**
     * Slot number used to mark a cabinet held in a Curios slot rather than in a normal inventory
     * slot.
     */
    public static final int CABINET_SLOT = -2;

    private static final boolean LOADED = ModList.get().isLoaded("curios");
    /**
     * Curios classes are touched only when the mod is loaded, so without it none of its classes
     * are ever loaded.
     */
    private static final Access ACCESS = LOADED ? loadAccess() : null;

    /**
     * True only if Curios is loaded and every method in Access was found.
     */
    public static boolean isLoaded() { return ACCESS != null; }

    /** Returns the cabinet worn in a Curios slot, or an empty stack. */
    public static ItemStack findCabinet(Player player) {
        Located located = locate(player, CabinetLogic::isCabinetStack);
        return located == null ? ItemStack.EMPTY : located.stack();
    }

    /** Writes {@code cabinet} back into the Curios slot that currently holds it. */
    public static void syncIfEquipped(Player player, ItemStack cabinet) {
        if (cabinet.isEmpty()) return;
        // Compares by identity, so only the exact stack object already worn matches, not an equal
        // copy.
        Located located = locate(player, stack -> stack == cabinet);
        if (located == null) return;
        try {
            // The slot identifier and index are read from the found slot, so the stack is written
            // back to the same slot it came from.
            Object slotContext = ACCESS.slotContext().invoke(located.slotResult());
            String identifier = (String) ACCESS.identifier().invoke(slotContext);
            int index = (Integer) ACCESS.index().invoke(slotContext);
            ACCESS.setEquipped().invoke(located.handler(), identifier, index, cabinet);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            // Incompatible Curios internals: the slot is left as it is.
        }
    }

    /**
     * Returns null when Curios is off, the player is null, the capability is absent, nothing
     * matches or any reflective step fails.
     */
    private static Located locate(Player player, java.util.function.Predicate<ItemStack> filter) {
        if (ACCESS == null || player == null) return null;
        try {
            Object lazy = ACCESS.getInventory().invoke(null, player);
            // getCuriosInventory returns a LazyOptional; a missing capability resolves to empty
            // and ends the search.
            if (!(lazy instanceof LazyOptional<?> lazyOptional)) return null;
            Object handler = lazyOptional.resolve().orElse(null);
            if (handler == null) return null;
            Object result = ACCESS.findFirst().invoke(handler, filter);
            if (!(result instanceof Optional<?> optional) || optional.isEmpty()) return null;
            Object slotResult = optional.get();
            Object stack = ACCESS.stack().invoke(slotResult);
            return stack instanceof ItemStack itemStack ? new Located(handler, slotResult, itemStack) : null;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    private static Access loadAccess() {
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            Class<?> handler = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            Class<?> slotResult = Class.forName("top.theillusivec4.curios.api.SlotResult");
            Class<?> slotContext = Class.forName("top.theillusivec4.curios.api.SlotContext");
            // If any one method is missing, Access stays null and the whole integration is turned
            // off.
            return new Access(
                    api.getMethod("getCuriosInventory", LivingEntity.class),
                    handler.getMethod("findFirstCurio", java.util.function.Predicate.class),
                    handler.getMethod("setEquippedCurio", String.class, int.class, ItemStack.class),
                    slotResult.getMethod("stack"),
                    slotResult.getMethod("slotContext"),
                    slotContext.getMethod("identifier"),
                    slotContext.getMethod("index")
            );
        } catch (ReflectiveOperationException | LinkageError | RuntimeException ignored) {
            return null;
        }
    }

    private record Access(Method getInventory, Method findFirst, Method setEquipped,
                          Method stack, Method slotContext, Method identifier, Method index) {}

    private record Located(Object handler, Object slotResult, ItemStack stack) {}

    private CuriosCompat() {}
}
