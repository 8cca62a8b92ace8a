/*
 * Holds the direct Curios API use. registerSingularity attaches the curio behaviour and a slot
 * predicate to the singularity item. findSingularity searches a player's curio slots for a
 * singularity that is not depleted. The result is wrapped as a SingularityCarrier that remembers
 * the slot rather than the stack, so later reads and replacements go back through the curio
 * inventory.
 */
package cn.ixvemex.generated.touhoumaidbell;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * Optional Curios integration: registers the singularity as a curio and finds a usable one in a
 * player's curio slots.
 */
public final class CuriosCompat {
    /** Id of the curio predicate that accepts only the singularity. */
    public static final ResourceLocation SINGULARITY_VALIDATOR = ResourceLocation.fromNamespaceAndPath(
            "touhou_maid_bell", "bell_singularity");

    private CuriosCompat() {}

    public static boolean isLoaded() {
        return ModList.get().isLoaded("curios");
    }

    public static void registerSingularity(Item item) {
        CuriosApi.registerCurio(item, new BellSingularityCurio());
        // The predicate registered under SINGULARITY_VALIDATOR accepts a slot result only when its
        // stack is this exact item.
        CuriosApi.registerCurioPredicate(SINGULARITY_VALIDATOR, result -> result.stack().is(item));
    }

    public static SingularityCarrier findSingularity(Player player) {
        Optional<ICuriosItemHandler> inventory = CuriosApi.getCuriosInventory(player);
        // A player without a curio inventory yields null, the same as when no usable singularity
        // is found.
        if (inventory.isEmpty()) return null;
        return inventory.get().findFirstCurio(CuriosCompat::isUsableSingularity)
                .map(result -> (SingularityCarrier) new CurioCarrier(inventory.get(), result.slotContext()))
                .orElse(null);
    }

    private static boolean isUsableSingularity(ItemStack stack) {
        // Depleted singularities fail this test, so a spent one in an earlier slot does not hide a
        // usable one later.
        return stack.is(ModContent.BELL_SINGULARITY.get()) && !BellSingularityItem.isDepleted(stack);
    }

    private record CurioCarrier(ICuriosItemHandler inventory, SlotContext context) implements SingularityCarrier {
        @Override
        public ItemStack stack() {
            // Looks the slot up again on each call, so it returns whatever is equipped there now,
            // or EMPTY when that slot cannot be found.
            return inventory.findCurio(context.identifier(), context.index())
                    .map(SlotResult::stack)
                    .orElse(ItemStack.EMPTY);
        }

        @Override
        public void replace(ItemStack newStack) {
            // Writes straight into the remembered slot identifier and index.
            inventory.setEquippedCurio(context.identifier(), context.index(), newStack);
        }
    }
}
