// Stand-in for the Curios API's CuriosApi (NeoForge form): items registered as curios, and the curio
// inventory of an entity (players have one). Each player tick the worn curios tick.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import standin.curios.CuriosInventory;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<Item, ICurioItem> CURIOS = new HashMap<>();

    static {
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
            if (!event.getEntity().level().isClientSide) {
                CuriosInventory.of(event.getEntity()).tick();
            }
        });
    }

    private CuriosApi() {
    }

    /** The item's curio hooks are the handler's. */
    public static void registerCurio(Item item, ICurioItem curio) {
        CURIOS.put(item, curio);
    }

    /** The curio hooks of an item: those registered for it, else its own if it is an ICurioItem. */
    public static Optional<ICurioItem> getCurio(Item item) {
        return Optional.ofNullable(CURIOS.get(item)).or(() -> Optional.ofNullable(item instanceof ICurioItem curio ? curio : null));
    }

    /** Slot validators by id: which stacks a slot that names one accepts. */
    private static final Map<net.minecraft.resources.ResourceLocation, java.util.function.Predicate<SlotResult>> PREDICATES = new HashMap<>();

    /**
     * The predicate is only stored: no slot in this stub tests it, unlike Curios, which checks a
     * slot's validators before accepting a stack.
     */
    public static void registerCurioPredicate(net.minecraft.resources.ResourceLocation id, java.util.function.Predicate<SlotResult> predicate) {
        PREDICATES.put(id, predicate);
    }

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return entity instanceof Player ? Optional.of(CuriosInventory.of(entity)) : Optional.empty();
    }

    /** Adds to an item's modifiers one of the slot type's size (id, amount, operation): worn, it adds or takes slots of that type. */
    public static void addSlotModifier(com.google.common.collect.Multimap<net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute>, net.minecraft.world.entity.ai.attributes.AttributeModifier> map,
            String identifier, net.minecraft.resources.ResourceLocation id, double amount, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation operation) {
        map.put(SlotAttribute.getOrCreate(identifier), new net.minecraft.world.entity.ai.attributes.AttributeModifier(id, amount, operation));
    }
}
