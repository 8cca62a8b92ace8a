// Stand-in for the Curios API's CuriosApi: the curio inventory of an entity. Each player tick the worn curios tick;
// a dead player's drop.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.LazyOptional;
import standin.curios.CuriosInventory;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    static {
        // Curios ticks its wearers' worn curios: here a player's, at the end of its tick on the server
        top.theillusivec4.curios.common.event.CuriosEventHandler handler = new top.theillusivec4.curios.common.event.CuriosEventHandler();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.TickEvent.PlayerTickEvent event) -> {
            if (event.phase == net.minecraftforge.event.TickEvent.Phase.END && !event.player.level().isClientSide) {
                handler.tick(new net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent(event.player));
            }
        });
        // and drops a dead player's worn curios with its drops, as DropRulesEvent's overrides leave them
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.NORMAL, false,
            net.minecraftforge.event.entity.living.LivingDropsEvent.class, handler::dropRules);
    }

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

    /** The attribute modifiers the stack gives in the slot: its item's, when it is a curio, else its curio capability's (a mod attached). */
    public static com.google.common.collect.Multimap<net.minecraft.world.entity.ai.attributes.Attribute, net.minecraft.world.entity.ai.attributes.AttributeModifier>
            getAttributeModifiers(SlotContext context, java.util.UUID uuid, net.minecraft.world.item.ItemStack stack) {
        if (stack.getItem() instanceof top.theillusivec4.curios.api.type.capability.ICurioItem curio) {
            return curio.getAttributeModifiers(context, uuid, stack);
        }
        return stack.getCapability(CuriosCapability.ITEM).map(curio -> curio.getAttributeModifiers(context, uuid))
            .orElse(com.google.common.collect.ImmutableMultimap.of());
    }

    // ---- slot types ----
    public static java.util.Optional<top.theillusivec4.curios.api.type.ISlotType> getSlot(String identifier) {
        return java.util.Optional.ofNullable(standin.curios.CuriosInventory.slotTypes().get(identifier));
    }

    public static java.util.Map<String, top.theillusivec4.curios.api.type.ISlotType> getSlots() {
        return standin.curios.CuriosInventory.slotTypes();
    }

    /** The slot types on that side (the stand-in's two sides share them). */
    public static java.util.Map<String, top.theillusivec4.curios.api.type.ISlotType> getSlots(boolean client) {
        return getSlots();
    }

    public static java.util.Map<String, top.theillusivec4.curios.api.type.ISlotType> getSlots(net.minecraft.world.level.Level level) {
        return getSlots();
    }

    /** The slot types an entity type has: players have them all, other entities none. */
    public static java.util.Map<String, top.theillusivec4.curios.api.type.ISlotType> getEntitySlots(net.minecraft.world.entity.EntityType<?> type) {
        return type == net.minecraft.world.entity.EntityType.PLAYER ? getSlots() : java.util.Map.of();
    }

    public static java.util.Map<String, top.theillusivec4.curios.api.type.ISlotType> getEntitySlots(net.minecraft.world.entity.EntityType<?> type, boolean client) {
        return getEntitySlots(type);
    }

    public static java.util.Map<String, top.theillusivec4.curios.api.type.ISlotType> getEntitySlots(net.minecraft.world.entity.EntityType<?> type,
            net.minecraft.world.level.Level level) {
        return getEntitySlots(type);
    }

    public static top.theillusivec4.curios.api.type.ISlotHelper getSlotHelper() {
        return new top.theillusivec4.curios.api.type.ISlotHelper() {
            @Override
            public int getSlotsForType(LivingEntity entity, String identifier) {
                return standin.curios.CuriosInventory.of(entity).slotCount(identifier);
            }

            @Override
            public void setSlotsForType(String identifier, LivingEntity entity, int amount) {
                standin.curios.CuriosInventory.of(entity).setSlotCount(identifier, amount);
            }
        };
    }

    /** Whether the stack may go into the slot: the item is tagged curios:<slot> (or curios:curio) and, a curio item, agrees. */
    public static boolean isStackValid(SlotContext context, net.minecraft.world.item.ItemStack stack) {
        boolean tagged = stack.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                new net.minecraft.resources.ResourceLocation("curios", context.identifier())))
                || stack.is(net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                new net.minecraft.resources.ResourceLocation("curios", "curio")));
        return tagged && (!(stack.getItem() instanceof top.theillusivec4.curios.api.type.capability.ICurioItem curio) || curio.canEquip(context, stack));
    }

    /** The slot types the stack may go into. */
    public static java.util.Map<String, top.theillusivec4.curios.api.type.ISlotType> getItemStackSlots(net.minecraft.world.item.ItemStack stack, boolean client) {
        java.util.Map<String, top.theillusivec4.curios.api.type.ISlotType> valid = new java.util.LinkedHashMap<>();
        getSlots().forEach((id, type) -> {
            if (isStackValid(new SlotContext(id, null, 0, false, true), stack)) {
                valid.put(id, type);
            }
        });
        return valid;
    }
}
