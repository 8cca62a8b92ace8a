/*
 * Registers the mod's twelve crafting materials, five armor sets and five melee weapons into
 * GeneratedMod.ITEMS while the class initializes, keeping the handles in MATERIALS, keyed by id,
 * and EQUIPMENT, in registration order. SetMaterial holds the stats for each armor set and
 * resolves its repair ingredient through material(), so those lookups must run only after
 * registration has finished. register() has to be given an event bus before creative() can fill
 * two creative tabs from the two collections.
 */
package cn.ixvemex.generated.netshafloralboss;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

public final class WarEquipment {
    /**
     * A LinkedHashMap keeps the ids in the array's order, and that is the order the materials are
     * listed in their creative tab.
     */
    public static final Map<String, RegistryObject<Item>> MATERIALS = new LinkedHashMap<>();
    /**
     * Ends with 25 handles: 20 armor pieces set by set, then the greatsword, then the four weapons
     * added through weapon().
     */
    public static final List<RegistryObject<Item>> EQUIPMENT = new ArrayList<>();
    public static final RegistryObject<Item> OATH_BLADE;
    public static final RegistryObject<Item> WARHAMMER;
    public static final RegistryObject<Item> DAGGER;
    public static final RegistryObject<Item> CLEAVER;
    public static final RegistryObject<Item> SICKLE;

    static {
        for (String id : new String[]{"imperial_steel", "ranger_leather", "thorn_plate",
                "thorn_fiber", "living_wood", "moss_pelt", "thorn_shard", "ruin_sigil",
                "battle_seal", "ancient_amber", "oath_alloy", "oath_core"}) {
            MATERIALS.put(id, GeneratedMod.ITEMS.register(id, () -> new ExplorationMaterialItem(id)));
        }
        // Five sets times four slots; each name joins the set id and the slot, so imperial_knight
        // with CHESTPLATE becomes imperial_knight_chestplate.
        for (SetMaterial material : SetMaterial.values()) {
            for (ArmorItem.Type type : ArmorItem.Type.values()) {
                String suffix = switch (type) {
                    case HELMET -> "helmet";
                    case CHESTPLATE -> "chestplate";
                    case LEGGINGS -> "leggings";
                    case BOOTS -> "boots";
                };
                EQUIPMENT.add(GeneratedMod.ITEMS.register(material.id + "_" + suffix,
                        () -> new WarArmorItem(material, type)));
            }
        }
        OATH_BLADE = GeneratedMod.ITEMS.register("oath_greatsword", OathGreatswordItem::new);
        EQUIPMENT.add(OATH_BLADE);
        // The arguments are base damage, the speed modifier, the on-hit effect code that
        // WarMeleeItem reads, and the MATERIALS id used for repair. That id must be one of the
        // twelve above, or material() fails later.
        WARHAMMER = weapon("imperial_warhammer", 7, -3.2F, 0, "imperial_steel");
        DAGGER = weapon("imperial_dagger", 2, -1.8F, 1, "ranger_leather");
        CLEAVER = weapon("thorn_cleaver", 6, -2.8F, 2, "thorn_plate");
        SICKLE = weapon("thorn_sickle", 3, -2.0F, 3, "thorn_fiber");
    }

    private static RegistryObject<Item> weapon(String id, int damage, float speed, int effect, String repair) {
        RegistryObject<Item> item = GeneratedMod.ITEMS.register(id, () -> new WarMeleeItem(damage, speed, effect, repair));
        EQUIPMENT.add(item);
        return item;
    }

    public static Item material(String id) {
        // An id that is missing from MATERIALS makes get return null, so the chained call throws a
        // NullPointerException.
        return MATERIALS.get(id).get();
    }

    public static void register(IEventBus bus) {
        bus.addListener(WarEquipment::creative);
    }

    private static void creative(BuildCreativeModeTabContentsEvent event) {
        // Equipment goes into one tab and materials into another; any other tab key adds nothing.
        if (event.getTabKey() == CreativeModeTabs.f_256797_)
            EQUIPMENT.forEach(event::accept);
        if (event.getTabKey() == CreativeModeTabs.f_256968_)
            MATERIALS.values().forEach(event::accept);
    }

    /**
     * Stat profile for each armor set: repair names a MATERIALS id, the four ints are per-slot
     * values from head to feet, and the last two values are toughness and knockback.
     */
    public enum SetMaterial implements ArmorMaterial {
        IMPERIAL_KNIGHT("imperial_knight", "imperial_steel", 36, 4, 8, 7, 3, 2.5F, 0.075F),
        IMPERIAL_ARCHER("imperial_archer", "ranger_leather", 30, 3, 8, 6, 3, 2.0F, 0.0F),
        THORN_KNIGHT("thorn_knight", "thorn_plate", 40, 4, 9, 7, 4, 3.0F, 0.1F),
        THORN_ARCHER("thorn_archer", "thorn_fiber", 34, 4, 8, 6, 4, 2.5F, 0.025F),
        VERDANT_OATH("verdant_oath", "oath_alloy", 48, 5, 10, 8, 5, 4.0F, 0.15F);

        public final String id;
        public final String repair;
        private final int durability;
        private final int head;
        private final int chest;
        private final int legs;
        private final int feet;
        private final float toughness;
        private final float knockback;

        SetMaterial(String id, String repair, int durability, int head, int chest, int legs,
                int feet, float toughness, float knockback) {
            this.id = id;
            this.repair = repair;
            this.durability = durability;
            this.head = head;
            this.chest = chest;
            this.legs = legs;
            this.feet = feet;
            this.toughness = toughness;
            this.knockback = knockback;
        }

        @Override
        public int m_266425_(ArmorItem.Type type) {
            // Multiplies the set's factor by a constant for the slot: the IMPERIAL_KNIGHT
            // chestplate gets 36 * 16 = 576, and its boots get 36 * 13 = 468.
            return durability * switch (type) {
                case HELMET -> 11;
                case CHESTPLATE -> 16;
                case LEGGINGS -> 15;
                case BOOTS -> 13;
            };
        }

        @Override
        public int m_7366_(ArmorItem.Type type) {
            return switch (type) {
                case HELMET -> head;
                case CHESTPLATE -> chest;
                case LEGGINGS -> legs;
                case BOOTS -> feet;
            };
        }

        @Override
        public int m_6646_() {
            // Every set returns the same constant, 18.
            return 18;
        }

        @Override
        public SoundEvent m_7344_() {
            return SoundEvents.f_11677_;
        }

        @Override
        public Ingredient m_6230_() {
            // The material is looked up at call time, so its item must already be registered.
            return Ingredient.m_43929_(new ItemLike[]{material(repair)});
        }

        @Override
        public String m_6082_() {
            // Prefixes the set id with the mod namespace, giving for example
            // netsha_floral_boss:thorn_knight.
            return "netsha_floral_boss:" + id;
        }

        @Override
        public float m_6651_() {
            return toughness;
        }

        @Override
        public float m_6649_() {
            return knockback;
        }
    }
}
