// Stand-in for Sophisticated Backpacks' PlayerInventoryProvider: where a player's backpacks may be,
// as named handlers scanned in order: "main" (the 36 inventory slots), "offhand", then "curios"
// (every curio slot type). A mod's handler goes last, or first when asked.
package net.p3pp3rf1y.sophisticatedbackpacks.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.compat.curios.CuriosCompat;
import top.theillusivec4.curios.api.CuriosApi;

public class PlayerInventoryProvider {
    private static final PlayerInventoryProvider INSTANCE = new PlayerInventoryProvider();
    private final Map<String, PlayerInventoryHandler> handlers = new LinkedHashMap<>();

    public PlayerInventoryProvider() {
        addPlayerInventoryHandler("main", player -> Set.of(""), (player, identifier) -> player.getInventory().items.size(),
                (player, identifier, slot) -> player.getInventory().items.get(slot), true, false, false, false);
        addPlayerInventoryHandler("offhand", player -> Set.of(""), (player, identifier) -> 1,
                (player, identifier, slot) -> player.getOffhandItem(), false, false, false, false);
        addPlayerInventoryHandler("curios", player -> CuriosApi.getCuriosInventory(player).map(inventory -> inventory.getCurios().keySet()).orElse(Set.of()),
                (player, identifier) -> CuriosCompat.getFromCuriosSlotStackHandler(player, identifier, stacks -> stacks.getStacks().getSlots(), 0),
                (player, identifier, slot) -> CuriosCompat.getFromCuriosSlotStackHandler(player, identifier, stacks -> stacks.getStacks().getStackInSlot(slot), ItemStack.EMPTY),
                false, true, false, false);
    }

    public static PlayerInventoryProvider get() {
        return INSTANCE;
    }

    public void addPlayerInventoryHandler(String name, Function<Player, Set<String>> identifiersGetter, BiFunction<Player, String, Integer> slotCountGetter,
            StackInSlotFunction stackGetter, boolean visibleInGui, boolean rendered, boolean ownRenderer, boolean addFirst) {
        // In this stub the handler keeps only its three getters, and visibleInGui, rendered and
        // ownRenderer are dropped, unlike Sophisticated Backpacks, whose handlers keep these flags
        // and use them to decide whether a backpack is listed in GUIs and drawn on the player.
        PlayerInventoryHandler handler = new PlayerInventoryHandler(identifiersGetter, slotCountGetter, stackGetter);
        if (addFirst) {
            Map<String, PlayerInventoryHandler> rest = new LinkedHashMap<>(handlers);
            handlers.clear();
            handlers.put(name, handler);
            rest.forEach(handlers::putIfAbsent);
        } else {
            handlers.put(name, handler);
        }
    }

    public PlayerInventoryHandler getPlayerInventoryHandler(String name) {
        return handlers.get(name);
    }

    /** Calls the consumer with each backpack in scan order until it returns true. */
    public void runOnBackpacks(Player player, BackpackInventorySlotConsumer backpackInventorySlotConsumer) {
        for (Map.Entry<String, PlayerInventoryHandler> entry : new ArrayList<>(handlers.entrySet())) {
            PlayerInventoryHandler handler = entry.getValue();
            for (String identifier : handler.identifiersGetter().apply(player)) {
                int slots = handler.slotCountGetter().apply(player, identifier);
                for (int slot = 0; slot < slots; slot++) {
                    ItemStack stack = handler.stackGetter().getStack(player, identifier, slot);
                    if (stack.getItem() instanceof BackpackItem && backpackInventorySlotConsumer.accept(stack, entry.getKey(), identifier, slot)) {
                        return;
                    }
                }
            }
        }
    }

    public record PlayerInventoryHandler(Function<Player, Set<String>> identifiersGetter, BiFunction<Player, String, Integer> slotCountGetter,
            StackInSlotFunction stackGetter) {
    }

    public interface StackInSlotFunction {
        ItemStack getStack(Player player, String identifier, int slot);
    }

    public interface BackpackInventorySlotConsumer {
        boolean accept(ItemStack backpack, String inventoryHandlerName, String identifier, int slot);
    }
}
