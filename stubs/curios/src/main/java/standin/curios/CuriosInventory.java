// Part of the stand-in for the Curios API: the curio inventory an entity carries (Curios keeps it
// in a capability). A slot type comes into being with the first stack put into it; slot types
// from configuration are not modelled.
package standin.curios;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosInventory implements ICuriosItemHandler {
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();
    private final LivingEntity wearer;
    private final Map<String, List<ItemStack>> stacks = new LinkedHashMap<>();

    private CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
    }

    public static synchronized CuriosInventory of(LivingEntity entity) {
        return INVENTORIES.computeIfAbsent(entity, CuriosInventory::new);
    }

    @Override
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        List<ItemStack> slots = stacks.computeIfAbsent(identifier, id -> new ArrayList<>());
        while (slots.size() <= index) {
            slots.add(ItemStack.EMPTY);
        }
        slots.set(index, stack);
    }

    @Override
    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        for (Map.Entry<String, List<ItemStack>> type : stacks.entrySet()) {
            for (int i = 0; i < type.getValue().size(); i++) {
                ItemStack stack = type.getValue().get(i);
                if (!stack.isEmpty() && filter.test(stack)) {
                    return Optional.of(new SlotResult(new SlotContext(type.getKey(), wearer, i, false, true), stack));
                }
            }
        }
        return Optional.empty();
    }
}
