// Part of the stand-in for the Curios API (NeoForge form): the curio inventory a player carries (Curios
// keeps it in an attachment): Curios' nine slot types, one slot each, worn and cosmetic. A stack put
// in a worn slot is equipped (its curio hooks hear it) and ticks while there; the one it replaces is
// unequipped.
package standin.curios;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosInventory implements ICuriosItemHandler {
    /**
     * Inventories live only in this in-memory map, keyed by entity object; unlike Curios, which
     * saves them with the entity, nothing here is saved, and a new entity object starts with empty
     * slots.
     */
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();
    private static final List<String> SLOT_TYPES = List.of("head", "necklace", "ring", "belt", "body", "charm", "hands", "bracelet", "curio");
    private final LivingEntity wearer;
    private final Map<String, Slots> worn = new LinkedHashMap<>();
    private final Map<String, Slots> cosmetic = new LinkedHashMap<>();

    private CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
        for (String type : SLOT_TYPES) {
            worn.put(type, new Slots(type, false));
            cosmetic.put(type, new Slots(type, true));
        }
    }

    /** Slot modifiers by slot type (permanent ones and those of worn curios' SlotAttributes). */
    private final com.google.common.collect.Multimap<String, net.minecraft.world.entity.ai.attributes.AttributeModifier> slotModifiers =
        com.google.common.collect.LinkedHashMultimap.create();

    @Override
    public java.util.Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return java.util.Optional.ofNullable(getCurios().get(identifier));
    }

    @Override
    public com.google.common.collect.Multimap<String, net.minecraft.world.entity.ai.attributes.AttributeModifier> getModifiers() {
        return slotModifiers;
    }

    @Override
    public void addPermanentSlotModifiers(com.google.common.collect.Multimap<String, net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers) {
        modifiers.forEach((type, modifier) -> {
            removeSlotModifier(type, modifier.id());
            slotModifiers.put(type, modifier);
        });
        modifiers.keySet().forEach(this::resize);
    }

    @Override
    public void removeSlotModifier(String identifier, net.minecraft.resources.ResourceLocation id) {
        slotModifiers.get(identifier).removeIf(modifier -> modifier.id().equals(id));
        resize(identifier);
    }

    @Override
    public void removeSlotModifiers(com.google.common.collect.Multimap<String, net.minecraft.world.entity.ai.attributes.AttributeModifier> modifiers) {
        modifiers.forEach((type, modifier) -> slotModifiers.get(type).removeIf(held -> held.id().equals(modifier.id())));
        modifiers.keySet().forEach(this::resize);
    }

    /** The slot type's size: its base (one for Curios' own types, none for others) plus its modifiers' amounts. */
    private void resize(String type) {
        int base = SLOT_TYPES.contains(type) ? 1 : 0;
        double size = base;
        for (net.minecraft.world.entity.ai.attributes.AttributeModifier modifier : slotModifiers.get(type)) {
            size += modifier.amount();
        }
        int slots = Math.max(0, (int) size);
        worn.computeIfAbsent(type, t -> new Slots(t, false)).resize(slots);
        cosmetic.computeIfAbsent(type, t -> new Slots(t, true)).resize(slots);
    }

    /** The worn stack's attribute modifiers go on (or come off) its wearer; a SlotAttribute's change slot counts. */
    private void applyModifiers(SlotContext context, ItemStack stack, boolean add) {
        if (stack.isEmpty()) {
            return;
        }
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("curios", context.identifier() + "/" + context.index());
        CuriosApi.getCurio(stack.getItem()).ifPresent(curio -> curio.getAttributeModifiers(context, id, stack).forEach((attribute, modifier) -> {
            if (attribute.value() instanceof top.theillusivec4.curios.api.SlotAttribute slot) {
                slotModifiers.get(slot.getIdentifier()).removeIf(held -> held.id().equals(modifier.id()));
                if (add) {
                    slotModifiers.put(slot.getIdentifier(), modifier);
                }
                resize(slot.getIdentifier());
                return;
            }
            net.minecraft.world.entity.ai.attributes.AttributeInstance instance = wearer.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(modifier.id());
                if (add) {
                    instance.addTransientModifier(modifier);
                }
            }
        }));
    }

    public static synchronized CuriosInventory of(LivingEntity entity) {
        return INVENTORIES.computeIfAbsent(entity, CuriosInventory::new);
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
        for (String type : worn.keySet()) {
            curios.put(type, new ICurioStacksHandler() {
                @Override
                public IDynamicStackHandler getStacks() {
                    return worn.get(type);
                }

                @Override
                public IDynamicStackHandler getCosmeticStacks() {
                    return cosmetic.get(type);
                }
            });
        }
        return curios;
    }

    @Override
    public IItemHandlerModifiable getEquippedCurios() {
        // every slot of every type, one after another (a type may have none, or several)
        List<Slots> all = new ArrayList<>();
        List<Integer> index = new ArrayList<>();
        for (Slots slots : worn.values()) {
            for (int i = 0; i < slots.stacks.size(); i++) {
                all.add(slots);
                index.add(i);
            }
        }
        return new Slots("", false) {
            @Override
            public int getSlots() {
                return all.size();
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return all.get(slot).getStackInSlot(index.get(slot));
            }

            @Override
            public void setStackInSlot(int slot, ItemStack stack) {
                all.get(slot).setStackInSlot(index.get(slot), stack);
            }
        };
    }

    /** Whether the wearer may take the stack in the slot off (the host's curio verb asks): here always. */
    public boolean mayTakeOff(String identifier, int index) {
        return true;
    }

    @Override
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        worn.computeIfAbsent(identifier, type -> new Slots(type, false)).setStackInSlot(index, stack);
    }

    @Override
    public java.util.Optional<top.theillusivec4.curios.api.SlotResult> findFirstCurio(java.util.function.Predicate<ItemStack> filter) {
        for (Slots slots : worn.values()) {
            for (int i = 0; i < slots.stacks.size(); i++) {
                if (filter.test(slots.stacks.get(i))) {
                    return java.util.Optional.of(new top.theillusivec4.curios.api.SlotResult(new SlotContext(slots.type, wearer, i, false, true), slots.stacks.get(i)));
                }
            }
        }
        return java.util.Optional.empty();
    }

    @Override
    public java.util.Optional<top.theillusivec4.curios.api.SlotResult> findCurio(String identifier, int index) {
        Slots slots = worn.get(identifier);
        return slots == null || index >= slots.stacks.size() || slots.stacks.get(index).isEmpty() ? java.util.Optional.empty()
            : java.util.Optional.of(new top.theillusivec4.curios.api.SlotResult(new SlotContext(identifier, wearer, index, false, true), slots.stacks.get(index)));
    }

    @Override
    public List<top.theillusivec4.curios.api.SlotResult> findCurios(net.minecraft.world.item.Item item) {
        List<top.theillusivec4.curios.api.SlotResult> found = new ArrayList<>();
        for (Slots slots : worn.values()) {
            for (int i = 0; i < slots.stacks.size(); i++) {
                if (slots.stacks.get(i).is(item)) {
                    found.add(new top.theillusivec4.curios.api.SlotResult(new SlotContext(slots.type, wearer, i, false, true), slots.stacks.get(i)));
                }
            }
        }
        return found;
    }

    /** A tick of the worn curios. */
    public void tick() {
        for (Slots slots : worn.values()) {
            for (int i = 0; i < slots.stacks.size(); i++) {
                ItemStack stack = slots.stacks.get(i);
                SlotContext context = new SlotContext(slots.type, wearer, i, false, true);
                CuriosApi.getCurio(stack.getItem()).ifPresent(curio -> curio.curioTick(context, stack));
            }
        }
    }

    /** The slots of one slot type (one slot, more as stacks are put further on). */
    private class Slots implements IDynamicStackHandler {
        private final String type;
        private final boolean cosmetic;
        private final List<ItemStack> stacks = new ArrayList<>(List.of(ItemStack.EMPTY));

        Slots(String type, boolean cosmetic) {
            this.type = type;
            this.cosmetic = cosmetic;
        }

        @Override
        public int getSlots() {
            return stacks.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks.get(slot);
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            while (stacks.size() <= slot) {
                stacks.add(ItemStack.EMPTY);
            }
            ItemStack old = stacks.set(slot, stack);
            if (!cosmetic && !wearer.level().isClientSide) {
                SlotContext context = new SlotContext(type, wearer, slot, false, true);
                CuriosApi.getCurio(old.getItem()).ifPresent(curio -> curio.onUnequip(context, stack, old));
                applyModifiers(context, old, false);
                CuriosApi.getCurio(stack.getItem()).ifPresent(curio -> curio.onEquip(context, old, stack));
                applyModifiers(context, stack, true);
            }
        }

        /** Makes it that many slots; the stacks of slots that go are unequipped and dropped from the slots. */
        void resize(int size) {
            while (stacks.size() > size) {
                int last = stacks.size() - 1;
                if (!stacks.get(last).isEmpty()) {
                    setStackInSlot(last, ItemStack.EMPTY);
                }
                stacks.remove(last);
            }
            while (stacks.size() < size) {
                stacks.add(ItemStack.EMPTY);
            }
        }

        /** Puts one of the stack into an empty slot. */
        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            if (stack.isEmpty() || !getStackInSlot(slot).isEmpty()) {
                return stack;
            }
            if (!simulate) {
                setStackInSlot(slot, stack.copyWithCount(1));
            }
            return stack.copyWithCount(stack.getCount() - 1);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ItemStack stack = getStackInSlot(slot);
            if (amount <= 0 || stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            if (!simulate) {
                setStackInSlot(slot, ItemStack.EMPTY);
            }
            return stack;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 1;
        }
    }
}
