package cn.ixvemex.generated.slashbladecasket.compat;

import cn.ixvemex.generated.slashbladecasket.ModItems;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/** Every Curios type call is isolated here and only loaded after ModList confirms Curios. */
public final class CuriosCompat {
    /**
     * Fixed slot index for the cabinet.
     */
    public static final int CABINET_SLOT = 41;
    public record Equipped(ItemStack stack, boolean visible) {}

    public static boolean loaded() { return ModList.get().isLoaded("curios"); }

    public static List<Equipped> cabinets(Player player) {
        // The player check and the Curios check come before Access is touched, so Curios classes
        // load only when the mod is present.
        return loaded() && player != null ? Access.cabinets(player) : List.of();
    }

    /**
     * With several back slots holding cabinets, the first one found wins; none gives
     * ItemStack.EMPTY.
     */
    public static ItemStack findCabinet(Player player) {
        var all = cabinets(player);
        return all.isEmpty() ? ItemStack.EMPTY : all.get(0).stack();
    }

    public static void sync(Player player, ItemStack cabinet) {
        if (loaded() && !cabinet.isEmpty()) Access.sync(player, cabinet);
    }

    private static final class Access {
        static List<Equipped> cabinets(Player player) {
            // Only the "back" slot type is searched, and each match keeps its slot's visibility
            // flag.
            return CuriosApi.getCuriosInventory(player).map(handler -> handler.findCurios("back").stream()
                    .filter(r -> r.stack().is(ModItems.SWORD_CABINET.get()))
                    .map(r -> new Equipped(r.stack(), r.slotContext().visible())).toList()).orElseGet(List::of);
        }

        static void sync(Player player, ItemStack cabinet) {
            CuriosApi.getCuriosInventory(player).ifPresent(handler -> {
                // Identity comparison: only the exact stack instance held in a slot is written
                // back, not an equal copy.
                for (SlotResult result : handler.findCurios("back")) if (result.stack() == cabinet) {
                    handler.setEquippedCurio("back", result.slotContext().index(), cabinet);
                    // Stops after the first matching slot.
                    return;
                }
            });
        }
    }

    private CuriosCompat() {}
}
