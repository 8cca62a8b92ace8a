/*
 * Gives each newly spawned Wither faction mob one random vanilla armor trim on its worn armor. The
 * join handler runs only on the server and skips mobs loaded from disk or outside the faction. It
 * then marks the mob in its persistent data, collects the armor pieces that can take a trim, and
 * picks one pattern and one material from the registries. The same trim is written to every
 * collected piece, so the whole set matches.
 */
package cn.ixvemex.generated.netherarmy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.armortrim.TrimMaterial;
import net.minecraft.world.item.armortrim.TrimPattern;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public final class WitherFactionArmorTrimHandler {
    /**
     * Persistent-data flag that stops a mob from being trimmed more than once, even if the join
     * event fires again for the same entity.
     */
    private static final String APPLIED_TAG = "generated_mod_wither_faction_armor_trim";
    private static final EquipmentSlot[] TRIMMABLE_SLOTS = new EquipmentSlot[]{
            EquipmentSlot.HEAD,
            EquipmentSlot.CHEST,
            EquipmentSlot.LEGS,
            EquipmentSlot.FEET
    };

    private WitherFactionArmorTrimHandler() {}

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.loadedFromDisk() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob) || !isWitherFaction(mob)) {
            return;
        }
        applyRandomTrim(level, mob);
    }

    private static boolean isWitherFaction(Mob mob) {
        return WitherFactionRoster.isMember(mob);
    }

    private static void applyRandomTrim(ServerLevel level, Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (data.getBoolean(APPLIED_TAG)) {
            return;
        }
        // The flag is set before the armor check, so a mob that joins with no eligible armor is
        // still marked and is never trimmed on a later join.
        data.putBoolean(APPLIED_TAG, true);

        List<ItemStack> armors = collectTrimableArmor(mob);
        if (armors.isEmpty()) {
            return;
        }

        RandomSource random = mob.getRandom();
        Holder<TrimPattern> pattern = randomPattern(level, random);
        Holder<TrimMaterial> material = randomMaterial(level, random);
        // Either registry pool can be empty, for example when only modded entries exist, and then
        // nothing is trimmed.
        if (pattern == null || material == null) {
            return;
        }

        ArmorTrim trim = new ArmorTrim(material, pattern);
        for (ItemStack stack : armors) {
            stack.set(DataComponents.TRIM, trim);
        }
    }

    /**
     * Walks the slots head, chest, legs, feet and returns the live stacks from those slots, so
     * setting a component on them changes the worn armor directly.
     */
    private static List<ItemStack> collectTrimableArmor(Mob mob) {
        List<ItemStack> armors = new ArrayList<>(TRIMMABLE_SLOTS.length);
        for (EquipmentSlot slot : TRIMMABLE_SLOTS) {
            ItemStack stack = mob.getItemBySlot(slot);
            // Already-trimmed pieces are kept as they are.
            if (stack.isEmpty() || stack.has(DataComponents.TRIM)) {
                continue;
            }
            // Only plain ArmorItem instances (no subclasses), worn in their own slot.
            if (!(stack.getItem() instanceof ArmorItem) || stack.getItem().getClass() != ArmorItem.class) {
                continue;
            }
            ArmorItem armor = (ArmorItem) stack.getItem();
            // Skips armor worn in a slot it was not made for, such as boots placed in the head
            // slot.
            if (armor.getEquipmentSlot() != slot) {
                continue;
            }
            armors.add(stack);
        }
        return armors;
    }

    private static Holder<TrimPattern> randomPattern(ServerLevel level, RandomSource random) {
        List<Holder.Reference<TrimPattern>> pool = level.registryAccess()
                .lookupOrThrow(Registries.TRIM_PATTERN)
                .listElements()
                .filter(WitherFactionArmorTrimHandler::isVanillaEntry)
                .toList();
        if (pool.isEmpty()) {
            return null;
        }
        // Uniform pick: with 3 vanilla patterns, nextInt(3) yields 0, 1 or 2.
        return pool.get(random.nextInt(pool.size()));
    }

    private static Holder<TrimMaterial> randomMaterial(ServerLevel level, RandomSource random) {
        List<Holder.Reference<TrimMaterial>> pool = level.registryAccess()
                .lookupOrThrow(Registries.TRIM_MATERIAL)
                .listElements()
                .filter(WitherFactionArmorTrimHandler::isVanillaEntry)
                .toList();
        if (pool.isEmpty()) {
            return null;
        }
        return pool.get(random.nextInt(pool.size()));
    }

    private static boolean isVanillaEntry(Holder<?> holder) {
        // Holders with no registry key map to false, so only keyed entries in the "minecraft"
        // namespace are used.
        return holder.unwrapKey()
                .map(key -> "minecraft".equals(key.location().getNamespace()))
                .orElse(false);
    }
}
