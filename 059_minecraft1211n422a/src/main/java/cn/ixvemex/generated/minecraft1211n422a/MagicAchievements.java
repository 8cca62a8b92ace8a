/*
 * Awards this mod's advancements from what a server-side player carries, wears and trades. tick
 * runs checkInventory over the main inventory, then checkAccessories over the Curios slots.
 * onTrade and onOrbToggled are event hooks that award directly. Ring, cloak and trade-tier
 * progress is kept as bitmasks in the player's persistent "DimensionalMana" compound, so sets can
 * be finished across many ticks or trades rather than all at once. ManaData.init runs before that
 * compound is read in both tick and onTrade.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.neoforged.neoforge.registries.DeferredItem;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

public final class MagicAchievements {
    private static final String DATA_ROOT = "DimensionalMana";
    private static final String RING_MASK_KEY = "advancementElementRingMask";
    private static final String CLOAK_MASK_KEY = "advancementCloakMask";
    private static final String TRADE_MASK_KEY = "advancementTradeTierMask";

    private static final String[] MANA_CRYSTALS = {
            "lesser_mana_crystal", "medium_mana_crystal", "advanced_mana_crystal",
            "supreme_mana_crystal", "special_mana_crystal"
    };
    private static final String[] GENERAL_STAFFS = {
            "lesser_general_staff", "medium_general_staff", "advanced_general_staff",
            "supreme_general_staff", "special_general_staff"
    };
    private static final String[] CLOAK_IDS = {
            "magic_focus_cloak", "damage_deflect_cloak", "magic_master_cloak"
    };
    // One bit per element plus one for the arcane ring.
    private static final int ALL_RINGS = (1 << (ElementType.values().length + 1)) - 1;
    private static final int ALL_CLOAKS = (1 << CLOAK_IDS.length) - 1;
    private static final int ALL_TRADE_TIERS = (1 << AdventurerTrades.Tier.values().length) - 1;

    /**
     * Runs only on the logical server. The inventory scan needs no stored state, while the
     * accessory scan reads and rewrites the stored masks.
     */
    public static void tick(ServerPlayer player) {
        if (player == null || player.level().isClientSide()) return;
        ManaData.init(player);
        CompoundTag persistent = player.getPersistentData().getCompound(DATA_ROOT);
        checkInventory(player);
        checkAccessories(player, persistent);
    }

    /**
     * Tier bits only accumulate and are never cleared here. For example, a trade at the tier with
     * ordinal 2 ORs in bit value 4. With N tiers, "all_trade_tiers" fires once the mask equals 2^N
     * - 1, whatever order the tiers were traded in.
     */
    public static void onTrade(ServerPlayer player, AdventurerTrades.Tier tier) {
        if (player == null || tier == null) return;
        ManaData.init(player);
        CompoundTag persistent = player.getPersistentData().getCompound(DATA_ROOT);
        int mask = persistent.getInt(TRADE_MASK_KEY) | (1 << tier.ordinal());
        persistent.putInt(TRADE_MASK_KEY, mask);
        MagicProgression.awardAdvancement(player, "first_trade");
        if (tier == AdventurerTrades.Tier.T5) MagicProgression.awardAdvancement(player, "legend_trade");
        if (mask == ALL_TRADE_TIERS) MagicProgression.awardAdvancement(player, "all_trade_tiers");
    }

    public static void onOrbToggled(ServerPlayer player) {
        if (player == null) return;
        MagicProgression.awardAdvancement(player, "orb_toggle");
    }

    /**
     * Scans every slot and only sets flags, then awards once per flag afterwards, so an item seen
     * in several slots gives one award per call. A special staff matches both GENERAL_STAFFS and
     * its own id, so it sets both staff flags.
     */
    private static void checkInventory(ServerPlayer player) {
        boolean crystal = false;
        boolean dust = false;
        boolean superconductingCrystal = false;
        boolean billet = false;
        boolean staff = false;
        boolean specialStaff = false;
        boolean poisonIII = false;
        Inventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty()) continue;
            Item item = stack.getItem();
            if (matches(item, MANA_CRYSTALS)) crystal = true;
            if (matches(item, "superconducting_crystal_dust")) dust = true;
            if (matches(item, "superconducting_crystal")) superconductingCrystal = true;
            if (matches(item, "ancient_magic_steel_billet")) billet = true;
            if (matches(item, GENERAL_STAFFS)) staff = true;
            if (matches(item, "special_general_staff")) specialStaff = true;
            // Once a Poison III potion has been found, the component lookup is skipped for the
            // remaining slots.
            if (!poisonIII && stack.has(DataComponents.POTION_CONTENTS)) {
                PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
                if (contents != null && contents.is(GeneratedMod.POISON_III)) poisonIII = true;
            }
        }
        if (crystal) MagicProgression.awardAdvancement(player, "first_mana_crystal");
        if (dust) MagicProgression.awardAdvancement(player, "superconducting_dust");
        if (superconductingCrystal) MagicProgression.awardAdvancement(player, "superconducting_crystal");
        if (billet) MagicProgression.awardAdvancement(player, "ancient_steel");
        if (staff) MagicProgression.awardAdvancement(player, "first_staff");
        if (specialStaff) MagicProgression.awardAdvancement(player, "supreme_staff");
        if (poisonIII) MagicProgression.awardAdvancement(player, "poison_iii");
    }

    /**
     * Returns early when the player has no Curios inventory or nothing is equipped, so the stored
     * masks are neither rewritten nor checked on such ticks.
     */
    private static void checkAccessories(ServerPlayer player, CompoundTag persistent) {
        List<SlotResult> curios = CuriosApi.getCuriosInventory(player)
                .map(inventory -> inventory.findCurios(stack -> !stack.isEmpty()))
                .orElse(List.of());
        if (curios.isEmpty()) return;
        boolean anyAccessory = false;
        boolean ring = false;
        boolean gloves = false;
        boolean talisman = false;
        boolean erosionCore = false;
        int ringMask = persistent.getInt(RING_MASK_KEY);
        int cloakMask = persistent.getInt(CLOAK_MASK_KEY);
        // The else-if chain gives each item to the first branch it fits. MagicTrinketItem shares
        // the cloak branch, but it only adds a bit when its registered id is one of CLOAK_IDS.
        for (SlotResult result : curios) {
            ItemStack stack = result.stack();
            Item item = stack.getItem();
            if (item instanceof ElementRingItem elementRing) {
                int index = ringIndex(elementRing.elementId());
                // An unknown element id gives -1, so the ring still counts as an accessory but
                // sets no bit.
                if (index >= 0) ringMask |= 1 << index;
                anyAccessory = true;
            } else if (item instanceof ElementEnhanceRingItem) {
                ring = true;
                anyAccessory = true;
            } else if (item instanceof CastingGloveItem) {
                gloves = true;
                anyAccessory = true;
            } else if (item instanceof MagicCloakItem || item instanceof MagicTrinketItem) {
                anyAccessory = true;
                int index = cloakIndex(item);
                if (index >= 0) cloakMask |= 1 << index;
            } else if (item instanceof ManaEnhanceAmuletItem || matches(item, "magic_amulet")) {
                talisman = true;
                anyAccessory = true;
            } else if (item instanceof MagicAccessoryItem || item instanceof ResonanceCoreItem) {
                anyAccessory = true;
                if (item instanceof ResonanceCoreItem) erosionCore = true;
            }
        }
        // Masks are written back every pass, so bits set while a ring or cloak was worn remain
        // after it is removed. The set awards therefore need each piece to have been worn at some
        // point, not all at once.
        persistent.putInt(RING_MASK_KEY, ringMask);
        persistent.putInt(CLOAK_MASK_KEY, cloakMask);
        if (anyAccessory) MagicProgression.awardAdvancement(player, "first_accessory");
        if (ringMask == ALL_RINGS) MagicProgression.awardAdvancement(player, "element_ring_collection");
        if (ring) MagicProgression.awardAdvancement(player, "enhance_ring");
        if (gloves) MagicProgression.awardAdvancement(player, "casting_gloves");
        if (cloakMask == ALL_CLOAKS) MagicProgression.awardAdvancement(player, "cloak_trio");
        if (talisman) MagicProgression.awardAdvancement(player, "amulet_bond");
        if (erosionCore) MagicProgression.awardAdvancement(player, "resonance_core");
    }

    /**
     * Ordinary elements map to their ordinal, and "arcane" takes the slot just past the last one.
     * With five elements, for example, arcane would use bit 5, and ALL_RINGS would be 63.
     */
    private static int ringIndex(String elementId) {
        if ("arcane".equals(elementId)) return ElementType.values().length;
        for (ElementType element : ElementType.values()) {
            if (element.id().equals(elementId)) return element.ordinal();
        }
        return -1;
    }

    private static int cloakIndex(Item item) {
        for (int i = 0; i < CLOAK_IDS.length; i++) {
            if (matches(item, CLOAK_IDS[i])) return i;
        }
        return -1;
    }

    /**
     * An item matches when it is identical to the registered item behind any of the ids. Ids
     * absent from MOD_ITEMS are skipped, and a null item never matches.
     */
    private static boolean matches(Item item, String... ids) {
        if (item == null) return false;
        for (String id : ids) {
            DeferredItem<?> deferredItem = GeneratedMod.MOD_ITEMS.get(id);
            if (deferredItem != null && deferredItem.get() == item) return true;
        }
        return false;
    }

    private MagicAchievements() {
    }
}
