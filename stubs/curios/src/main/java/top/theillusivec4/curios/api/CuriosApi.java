// Stand-in for the Curios API's CuriosApi: the curio inventory of an entity.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.LazyOptional;
import standin.curios.CuriosInventory;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private CuriosApi() {
    }

    /**
     * Players have curio slots (as Curios gives them by default); other entities have none. The
     * client's player sees what its player on the server wears (Curios syncs the slots).
     */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
        if (entity instanceof net.minecraft.client.player.LocalPlayer && client.getSingleplayerServer() != null) {
            LivingEntity onServer = client.getSingleplayerServer().getPlayerList().getPlayer(entity.getUUID());
            if (onServer != null) {
                return getCuriosInventory(onServer);
            }
        }
        return entity instanceof Player ? LazyOptional.of(() -> CuriosInventory.of(entity)) : LazyOptional.empty();
    }

    /** The older way to the same inventory (Curios 5 on Forge 1.20). */
    public static top.theillusivec4.curios.api.type.util.ICuriosHelper getCuriosHelper() {
        return CuriosApi::getCuriosInventory;
    }

    private static final java.util.Map<net.minecraft.resources.ResourceLocation, java.util.function.Predicate<SlotResult>> PREDICATES = new java.util.LinkedHashMap<>();

    /** Registers a slot validator by id, that slot types name in their "validators". */
    public static void registerCurioPredicate(net.minecraft.resources.ResourceLocation id, java.util.function.Predicate<SlotResult> predicate) {
        PREDICATES.put(id, predicate);
    }

    public static java.util.Optional<java.util.function.Predicate<SlotResult>> getCurioPredicate(net.minecraft.resources.ResourceLocation id) {
        return java.util.Optional.ofNullable(PREDICATES.get(id));
    }

    /** The id a slot's attribute modifiers are keyed by: from its slot type and index. */
    public static java.util.UUID getSlotUuid(SlotContext context) {
        return java.util.UUID.nameUUIDFromBytes((context.identifier() + context.index()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The attribute modifiers the stack gives in the slot: its item's, when it is a curio. */
    public static com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier>
            getAttributeModifiers(SlotContext context, java.util.UUID uuid, net.minecraft.world.item.ItemStack stack) {
        if (stack.getItem() instanceof top.theillusivec4.curios.api.type.capability.ICurioItem curio) {
            return curio.getAttributeModifiers(context, uuid, stack);
        }
        return com.google.common.collect.ImmutableMultimap.of();
    }
}
