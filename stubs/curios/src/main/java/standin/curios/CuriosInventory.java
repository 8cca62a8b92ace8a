// Part of the stand-in for the Curios API: the curio inventory an entity carries (Curios keeps it
// in a capability). It has Curios' nine own slot types, one slot each; another slot type comes into
// being with the first stack put into it; slot types from data packs are not modelled. Slot
// modifiers (ADDITION) add to a slot type's number of slots.
package standin.curios;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public final class CuriosInventory implements ICuriosItemHandler {
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();
    private final LivingEntity wearer;
    private static final List<String> SLOT_TYPES = List.of("head", "necklace", "ring", "belt", "body", "charm", "hands", "bracelet", "curio");
    private final Map<String, List<ItemStack>> stacks = new LinkedHashMap<>();
    /** Slot type -> modifier id -> slots it adds. */
    private final Map<String, Map<UUID, Double>> modifiers = new HashMap<>();

    private CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
        for (String type : SLOT_TYPES) {
            stacks.put(type, new ArrayList<>(List.of(ItemStack.EMPTY)));
        }
    }

    public static synchronized CuriosInventory of(LivingEntity entity) {
        return INVENTORIES.computeIfAbsent(entity, CuriosInventory::new);
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
        for (String identifier : stacks.keySet()) {
            curios.put(identifier, () -> () -> slots(identifier));
        }
        return curios;
    }

    @Override
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(getCurios().get(identifier));
    }

    @Override
    public void addPermanentSlotModifier(String identifier, UUID uuid, String name, double amount, AttributeModifier.Operation operation) {
        if (operation == AttributeModifier.Operation.ADDITION) {
            modifiers.computeIfAbsent(identifier, id -> new HashMap<>()).put(uuid, amount);
        }
    }

    @Override
    public void removeSlotModifier(String identifier, UUID uuid) {
        modifiers.getOrDefault(identifier, new HashMap<>()).remove(uuid);
    }

    private int slots(String identifier) {
        double added = modifiers.getOrDefault(identifier, Map.of()).values().stream().mapToDouble(Double::doubleValue).sum();
        return Math.max(0, stacks.get(identifier).size() + (int) added);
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
