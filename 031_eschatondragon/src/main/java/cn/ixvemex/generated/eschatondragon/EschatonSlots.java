/*
 * Resizes a Curios slot group to follow the ward state, and grants standard Curios slots to a
 * fixed set of items. Every twentieth tick on the server, a player tick handler asks
 * EschatonPassives whether the ward is active. It then sets the group's size through one permanent
 * slot modifier, ejecting the group's contents before it shrinks to zero. isWearing reads equipped
 * curio items through a per-player snapshot that is reused for one tick. slotModifiers and
 * stripReversalSlot share the item-to-slot table and the "/<slot>_slot" id suffix, so the
 * modifiers one builds are the ones the other matches.
 */
package cn.ixvemex.generated.eschatondragon;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotAttribute;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class EschatonSlots {
    public static final String SLOT_ID = "eschaton_slot";
    public static final int SLOT_COUNT = 14;
    private static final String RING = "ring";
    private static final String CHARM = "charm";
    private static final String NECKLACE = "necklace";
    private static final String HANDS = "hands";
    private static final String HEAD = "head";
    private static final ResourceLocation SIZE_MODIFIER =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "eschaton_slot_size");
    /**
     * Ticks between sync checks: a player is checked at tickCount 0, 20, 40 and so on.
     */
    private static final int CHECK_INTERVAL = 20;

    /**
     * Null until the first reversalSlots call fills it.
     */
    private static Map<Item, String> REVERSAL_SLOTS;

    private EschatonSlots() {}

    public static void register() {
        NeoForge.EVENT_BUS.register(new EschatonSlots());
    }

    /**
     * Weak keys let an entry go once its player object is unreachable. The synchronized wrapper
     * serialises each single get and put.
     */
    private static final Map<Player, Snapshot> WORN_CACHE =
            Collections.synchronizedMap(new WeakHashMap<Player, Snapshot>());

    /**
     * Items equipped as of one tickCount; a snapshot counts only while the player's tickCount
     * still equals it.
     */
    private static record Snapshot(int tick, Set<Item> items) {}

    public static boolean isWearing(Player player, Item item) {
        if (player == null || item == null) return false;
        return wornItems(player).contains(item);
    }

    private static Set<Item> wornItems(Player player) {
        Snapshot cached = WORN_CACHE.get(player);
        // A snapshot taken at tick 100 answers every call during tick 100 and is rebuilt on the
        // first call at tick 101.
        if (cached != null && cached.tick() == player.tickCount) return cached.items();
        Set<Item> items = new HashSet<Item>();
        // With no Curios inventory the empty set is cached and returned, so isWearing is false.
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            IItemHandlerModifiable equipped = inv.getEquippedCurios();
            for (int i = 0; i < equipped.getSlots(); i++) {
                ItemStack stack = equipped.getStackInSlot(i);
                if (!stack.isEmpty()) items.add(stack.getItem());
            }
        });
        // Later callers in the same tick receive this same set object.
        WORN_CACHE.put(player, new Snapshot(player.tickCount, items));
        return items;
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        if (serverPlayer.tickCount % CHECK_INTERVAL != 0) return;
        boolean dragon = EschatonPassives.isWardActive(serverPlayer);
        sync(serverPlayer, dragon);
    }

    /**
     * Players without the slots are left alone when the ward is off (their stored size is already
     * 0), so nobody gets a pointless removal pass.
     */
    private static void sync(ServerPlayer player, boolean dragon) {
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> {
            double wantAmount = dragon ? SLOT_COUNT : 0.0;
            // A stable state costs one modifier lookup. With the ward active and 14.0 stored it
            // returns; with the ward off and 14.0 stored it goes on with a target of 0.0.
            if (!changed(inv, SLOT_ID, SIZE_MODIFIER, wantAmount)) return;
            // Stacks in the group are moved to the player before its size drops to zero.
            if (!dragon) ejectAll(player);
            Multimap<String, AttributeModifier> modifiers = HashMultimap.create();
            // put first removes the modifier with this id, so the new amount replaces the old one.
            put(modifiers, inv, SLOT_ID, SIZE_MODIFIER, wantAmount);
            inv.addPermanentSlotModifiers(modifiers);
        });
    }

    /**
     * Returns a single +1 modifier on the slot type the item maps to. For example, LIFE_REVERSAL
     * with id ns:x yields ns:x/ring_slot on "ring". Unmapped items yield an empty multimap.
     */
    public static Multimap<Holder<Attribute>, AttributeModifier> slotModifiers(
            ItemStack stack,
            ResourceLocation id) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        String slot = reversalSlots().get(stack.getItem());
        if (slot == null) return modifiers;
        modifiers.put(SlotAttribute.getOrCreate(slot),
                new AttributeModifier(id.withSuffix("/" + slot + "_slot"), 1.0, AttributeModifier.Operation.ADD_VALUE));
        return modifiers;
    }

    private static void put(Multimap<String, AttributeModifier> out, ICuriosItemHandler inv, String slot,
            ResourceLocation id, double amount) {
        inv.removeSlotModifier(slot, id);
        out.put(slot, new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    private static boolean changed(ICuriosItemHandler inv, String slot, ResourceLocation id, double wantAmount) {
        // Exact double comparison holds because this class only ever writes 14.0 or 0.0 under this
        // id.
        return currentAmount(inv, slot, id) != wantAmount;
    }

    /**
     * Takes the first modifier with this id on the slot type; if none is present, the amount is
     * 0.0.
     */
    private static double currentAmount(ICuriosItemHandler inv, String slot, ResourceLocation id) {
        return inv.getModifiers().get(slot).stream()
                .filter(mod -> mod.id().equals(id))
                .mapToDouble(AttributeModifier::amount)
                .findFirst()
                .orElse(0.0);
    }

    /**
     * The check and set are not locked, so concurrent first calls may each build a map; the
     * contents are the same and the last write is kept.
     */
    private static Map<Item, String> reversalSlots() {
        Map<Item, String> map = REVERSAL_SLOTS;
        if (map == null) {
            map = new HashMap<Item, String>();
            map.put(GeneratedMod.ARROGANCE_REVERSAL.get(), HEAD);
            map.put(GeneratedMod.SUNLIGHT_SIGIL.get(), HEAD);
            map.put(GeneratedMod.SLUMBER_SIGIL.get(), HEAD);
            map.put(GeneratedMod.BOND_SIGIL.get(), HANDS);
            map.put(GeneratedMod.HOARD_SIGIL.get(), HANDS);
            map.put(GeneratedMod.SWIFT_SIGIL.get(), HANDS);
            map.put(GeneratedMod.LIFE_REVERSAL.get(), RING);
            map.put(GeneratedMod.ABUNDANCE_SIGIL.get(), RING);
            map.put(GeneratedMod.ENDURING_SIGIL.get(), RING);
            map.put(GeneratedMod.EXPULSION_REVERSAL.get(), NECKLACE);
            map.put(GeneratedMod.DIVINITY_REPAIR.get(), NECKLACE);
            map.put(GeneratedMod.RETURN_SIGIL.get(), NECKLACE);
            map.put(GeneratedMod.IMMORTAL_RUNE.get(), CHARM);
            map.put(GeneratedMod.TRUST_SIGIL.get(), CHARM);
            REVERSAL_SLOTS = map;
        }
        return map;
    }

    public static void ejectAll(Player player) {
        // Does nothing unless the player has a Curios inventory with a handler for SLOT_ID.
        CuriosApi.getCuriosInventory(player).ifPresent(inv -> inv.getStacksHandler(SLOT_ID).ifPresent(handler -> {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                if (stack.isEmpty()) continue;
                // Copied before the slot is cleared, so the stack is held only by the copy that is
                // handed to the player.
                ItemStack taken = stack.copy();
                stacks.setStackInSlot(i, ItemStack.EMPTY);
                // Takes away the extra slot the item granted, as it leaves.
                stripReversalSlot(inv, taken);
                // Whatever Inventory.add cannot place is dropped near the player.
                if (!player.getInventory().add(taken)) {
                    player.drop(taken, false);
                }
            }
        }));
    }

    private static void stripReversalSlot(ICuriosItemHandler inv, ItemStack stack) {
        String slot = reversalSlots().get(stack.getItem());
        if (slot == null) return;
        Multimap<String, AttributeModifier> removals = HashMultimap.create();
        // Iterates over a copy of the slot type's modifiers. Removal is batched after the loop.
        for (AttributeModifier mod : List.copyOf(inv.getModifiers().get(slot))) {
            // Matches by suffix, so every modifier on this slot type whose path ends in, for
            // example, "/ring_slot" is removed, whichever stack added it.
            if (mod.id().getPath().endsWith("/" + slot + "_slot")) {
                removals.put(slot, mod);
            }
        }
        if (!removals.isEmpty()) {
            inv.removeSlotModifiers(removals);
        }
    }
}
