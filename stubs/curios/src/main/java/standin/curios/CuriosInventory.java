// Part of the stand-in for the Curios API: the curio inventory an entity carries (Curios keeps it
// in a capability). It has Curios' nine own slot types, one slot each, and the slot types that
// data/<ns>/curios/entities/*.json on the class path give players, with the size their
// data/<ns>/curios/slots/<id>.json sets (1 when none); another slot type comes into being with the
// first stack put into it. Slot modifiers (ADDITION) add to a slot type's number of slots. A worn
// stack's attribute modifiers are on its wearer while worn (CuriosApi ticks worn curios).
package standin.curios;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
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
    /** Slot type -> size, for the slot types the data give players. */
    private static final Map<String, Integer> DATA_SLOTS = dataSlots();
    private final Map<String, List<ItemStack>> stacks = new LinkedHashMap<>();
    /** Slot type -> modifier id -> slots it adds. */
    private final Map<String, Map<UUID, Double>> modifiers = new HashMap<>();

    private CuriosInventory(LivingEntity wearer) {
        this.wearer = wearer;
        for (String type : SLOT_TYPES) {
            stacks.put(type, new ArrayList<>(List.of(ItemStack.EMPTY)));
        }
        DATA_SLOTS.forEach((type, size) -> stacks.put(type, new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY))));
    }

    private static Map<String, Integer> dataSlots() {
        Map<String, Integer> slots = new LinkedHashMap<>();
        for (JsonObject entities : readData("entities").values()) {
            JsonArray targets = entities.getAsJsonArray("entities");
            if (targets.contains(new JsonPrimitive("player")) || targets.contains(new JsonPrimitive("minecraft:player"))) {
                for (JsonElement slot : entities.getAsJsonArray("slots")) {
                    slots.put(slot.getAsString(), 1);
                }
            }
        }
        readData("slots").forEach((file, slot) -> slots.computeIfPresent(file.substring(file.indexOf(':') + 1),
            (id, size) -> slot.has("size") ? slot.get("size").getAsInt() : size));
        return slots;
    }

    /** The files data/<ns>/curios/<kind>/<name>.json on the class path, by <ns>:<name>. */
    private static Map<String, JsonObject> readData(String kind) {
        Map<String, JsonObject> files = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("data"))) {
                boolean jar = url.getProtocol().equals("jar");
                try (FileSystem fs = jar ? FileSystems.newFileSystem(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())) : null;
                     Stream<Path> walk = Files.walk(jar ? fs.getPath("data") : Path.of(url.toURI()))) {
                    for (Path file : (Iterable<Path>) walk::iterator) {
                        int n = file.getNameCount();
                        String name = file.getFileName().toString();
                        if (n > 3 && file.getName(n - 3).toString().equals("curios") && file.getName(n - 2).toString().equals(kind) && name.endsWith(".json")) {
                            files.put(file.getName(n - 4) + ":" + name.substring(0, name.length() - 5), JsonParser.parseString(Files.readString(file)).getAsJsonObject());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }

    /** The slot types players have, by identifier: Curios' own (one slot) and those the data give. */
    public static Map<String, top.theillusivec4.curios.api.type.ISlotType> slotTypes() {
        Map<String, top.theillusivec4.curios.api.type.ISlotType> types = new LinkedHashMap<>();
        int order = 0;
        for (String type : SLOT_TYPES) {
            types.put(type, new SlotType(type, 1, order++));
        }
        for (Map.Entry<String, Integer> type : DATA_SLOTS.entrySet()) {
            types.put(type.getKey(), new SlotType(type.getKey(), type.getValue(), order++));
        }
        return types;
    }

    /** A slot type: its identifier, base size and order; shown, not locked. */
    private record SlotType(String getIdentifier, int getSize, int getOrder) implements top.theillusivec4.curios.api.type.ISlotType {
    }

    /** The number of slots of the slot type the entity has now. */
    public int slotCount(String identifier) {
        return stacks.containsKey(identifier) ? slots(identifier) : 0;
    }

    /** Sets the slot type's number of slots (a slot type not there yet comes into being). */
    public void setSlotCount(String identifier, int amount) {
        List<ItemStack> slots = stacks.computeIfAbsent(identifier, id -> new ArrayList<>());
        modifiers.remove(identifier);
        while (slots.size() < amount) {
            slots.add(ItemStack.EMPTY);
        }
        while (slots.size() > amount) {
            slots.remove(slots.size() - 1);
        }
    }

    public static synchronized CuriosInventory of(LivingEntity entity) {
        return INVENTORIES.computeIfAbsent(entity, CuriosInventory::new);
    }

    @Override
    public Map<String, ICurioStacksHandler> getCurios() {
        Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
        for (String identifier : stacks.keySet()) {
            curios.put(identifier, new ICurioStacksHandler() {
                @Override
                public top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler getStacks() {
                    return new top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler() {
                        @Override
                        public int getSlots() {
                            return slots(identifier);
                        }

                        @Override
                        public ItemStack getStackInSlot(int slot) {
                            List<ItemStack> worn = stacks.get(identifier);
                            return slot < worn.size() ? worn.get(slot) : ItemStack.EMPTY;
                        }

                        @Override
                        public void setStackInSlot(int slot, ItemStack stack) {
                            setEquippedCurio(identifier, slot, stack);
                        }
                    };
                }

                @Override
                public Map<UUID, AttributeModifier> getModifiers() {
                    Map<UUID, AttributeModifier> result = new LinkedHashMap<>();
                    modifiers.getOrDefault(identifier, Map.of()).forEach((uuid, amount) ->
                        result.put(uuid, new AttributeModifier(uuid, identifier, amount, AttributeModifier.Operation.ADDITION)));
                    return result;
                }
            });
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
        ItemStack old = slots.set(index, stack);
        if (!wearer.level().isClientSide) {
            wear(identifier, index, old, false);
            wear(identifier, index, stack, true);
        }
    }

    /**
     * Whether the wearer may take the stack in the slot off, as Curios' slot asks before it lets go of it:
     * unless CurioUnequipEvent's result is DENY (the host's verb asks no curio item's canUnequip).
     */
    public boolean mayTakeOff(String identifier, int index) {
        List<ItemStack> slots = stacks.getOrDefault(identifier, List.of());
        ItemStack stack = index < slots.size() ? slots.get(index) : ItemStack.EMPTY;
        if (stack.isEmpty()) {
            return true;
        }
        SlotContext context = new SlotContext(identifier, wearer, index, false, true);
        top.theillusivec4.curios.api.event.CurioUnequipEvent event = new top.theillusivec4.curios.api.event.CurioUnequipEvent(stack, context);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() != net.minecraftforge.eventbus.api.Event.Result.DENY;
    }

    /** A worn stack's attribute modifiers (those of the slot's UUID) go on its wearer, or come off as it is taken out. */
    private void wear(String identifier, int index, ItemStack stack, boolean on) {
        SlotContext context = new SlotContext(identifier, wearer, index, false, true);
        top.theillusivec4.curios.api.CuriosApi.getAttributeModifiers(context, top.theillusivec4.curios.api.CuriosApi.getSlotUuid(context), stack).forEach((attribute, modifier) -> {
            net.minecraft.world.entity.ai.attributes.AttributeInstance instance = wearer.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(modifier.getId());
                if (on) {
                    instance.addTransientModifier(modifier);
                }
            }
        });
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
