/*
 * Registers two armor materials and all rough and goblin items, recording each id both in
 * GeneratedMod.MOD_ITEMS and in ORDER. register() fills ORDER in call order: four cloth pieces,
 * four iron pieces, the buckler, the cleaver and the axe, then the drop items. weaponAttributes
 * builds main-hand damage and speed modifiers for the weapons. wearsFullSet counts the armor slots
 * that hold a RoughArmorItem of a given set, and RoughSet delegates to it.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** 粗糙的装备：两套护甲材料、武器、盾牌与哥布林掉落物的注册。 */
public final class RoughEquipment {

    private RoughEquipment() {
    }

    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(Registries.ARMOR_MATERIAL, "dimensional_mana");

    /**
     * Cloth material: helmet, chestplate, leggings and boots give defense 1, 3, 2 and 1.
     * Enchantability is 5, leather repairs it, toughness and knockback resistance are both 0, and
     * one texture layer is named rough_cloth.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> CLOTH_MATERIAL = ARMOR_MATERIALS.register("rough_cloth",
            () -> new ArmorMaterial(Map.of(
                    ArmorItem.Type.HELMET, 1,
                    ArmorItem.Type.CHESTPLATE, 3,
                    ArmorItem.Type.LEGGINGS, 2,
                    ArmorItem.Type.BOOTS, 1), 5, Holder.direct(SoundEvents.ARMOR_EQUIP_LEATHER.value()),
                    () -> Ingredient.of(Items.LEATHER),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "rough_cloth"))), 0F, 0F));

    /**
     * Iron material: defense 2, 5, 4 and 2, enchantability 7, repaired with iron ingots, toughness
     * 1 and no knockback resistance.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> IRON_MATERIAL = ARMOR_MATERIALS.register("rough_iron",
            () -> new ArmorMaterial(Map.of(
                    ArmorItem.Type.HELMET, 2,
                    ArmorItem.Type.CHESTPLATE, 5,
                    ArmorItem.Type.LEGGINGS, 4,
                    ArmorItem.Type.BOOTS, 2), 7, Holder.direct(SoundEvents.ARMOR_EQUIP_IRON.value()),
                    () -> Ingredient.of(Items.IRON_INGOT),
                    List.of(new ArmorMaterial.Layer(ResourceLocation.fromNamespaceAndPath("dimensional_mana", "rough_iron"))), 1F, 0F));

    /**
     * The armor constants are not passed to armorSet; their ids are rebuilt there as prefix plus
     * suffix (for example "rough_cloth" + "_helmet"). A constant must therefore match that
     * concatenation to name a real entry.
     */
    public static final String CLOTH_HELMET = "rough_cloth_helmet";
    public static final String CLOTH_CHESTPLATE = "rough_cloth_chestplate";
    public static final String CLOTH_LEGGINGS = "rough_cloth_leggings";
    public static final String CLOTH_BOOTS = "rough_cloth_boots";
    public static final String IRON_HELMET = "rough_iron_helmet";
    public static final String IRON_CHESTPLATE = "rough_iron_chestplate";
    public static final String IRON_LEGGINGS = "rough_iron_leggings";
    public static final String IRON_BOOTS = "rough_iron_boots";
    public static final String BUCKLER = "rough_buckler";
    public static final String CLEAVER = "crude_iron_cleaver";
    public static final String AXE = "crude_iron_axe";
    public static final String CLOTH_SCRAP = "goblin_cloth_scrap";
    public static final String CLAN_CREST = "goblin_clan_crest";
    public static final String WAR_BANNER = "goblin_war_banner";
    public static final String BROKEN_BOW = "broken_bow";
    public static final String SKELETON_STAFF = "skeleton_staff";
    public static final String DIARY = "goblin_diary";
    public static final String TREASURE_MAP = "torn_treasure_map";

    /**
     * Only add appends to ORDER, and it never checks for duplicates, so calling register a second
     * time would list every id twice.
     */
    public static final List<String> ORDER = new ArrayList<>();

    static void register() {
        // The four numbers are durability for the helmet, chestplate, leggings and boots, in that
        // order.
        armorSet(CLOTH_MATERIAL, RoughSet.CLOTH, "rough_cloth", 15, 65, 45, 25, Rarity.COMMON);
        armorSet(IRON_MATERIAL, RoughSet.IRON, "rough_iron", 155, 285, 235, 195, Rarity.UNCOMMON);

        add(BUCKLER, GeneratedMod.ITEMS.register("rough_buckler",
                () -> new RoughBucklerItem(new Item.Properties().durability(185).rarity(Rarity.COMMON))));
        // weaponAttributes(6.0, 1.5) adds 6 to the player's base attack damage of 1, giving 7. It
        // sets attack speed through a modifier of 1.5 − 4.0 = −2.5, so the final speed is 1.5.
        add(CLEAVER, GeneratedMod.ITEMS.register("crude_iron_cleaver",
                () -> new RoughWeaponItem(new Item.Properties().durability(200).rarity(Rarity.COMMON)
                        .attributes(weaponAttributes(6.0, 1.5)))));
        // The axe trades speed for damage: 11 added damage, and a speed modifier of 0.8 − 4.0 =
        // −3.2.
        add(AXE, GeneratedMod.ITEMS.register("crude_iron_axe",
                () -> new RoughWeaponItem(new Item.Properties().durability(200).rarity(Rarity.UNCOMMON)
                        .attributes(weaponAttributes(11.0, 0.8)))));

        // Uses a plain Item with no custom behavior, unlike the LoreItem entries.
        add(CLOTH_SCRAP, GeneratedMod.ITEMS.registerSimpleItem("goblin_cloth_scrap", new Item.Properties().rarity(Rarity.COMMON)));
        add(CLAN_CREST, GeneratedMod.ITEMS.register("goblin_clan_crest",
                () -> new LoreItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON),
                        "tooltip.dimensional_mana.goblin_clan_crest")));
        add(WAR_BANNER, GeneratedMod.ITEMS.register("goblin_war_banner",
                () -> new LoreItem(new Item.Properties().stacksTo(16).rarity(Rarity.UNCOMMON),
                        "tooltip.dimensional_mana.goblin_war_banner")));

        add(BROKEN_BOW, GeneratedMod.ITEMS.register("broken_bow",
                () -> new BowItem(new Item.Properties().durability(50).rarity(Rarity.COMMON))));
        add(SKELETON_STAFF, GeneratedMod.ITEMS.register("skeleton_staff",
                () -> new MagicStaffItem(new Item.Properties().durability(120).rarity(Rarity.UNCOMMON)
                        .attributes(MagicStaffItem.meleeAttributes()),
                        new MagicStaffItem.StaffStats(2.0, 0.03, 0.02, 0.02, 0.01))));

        add(DIARY, GeneratedMod.ITEMS.register("goblin_diary",
                () -> new LoreItem(new Item.Properties().stacksTo(1).rarity(Rarity.UNCOMMON),
                        "tooltip.dimensional_mana.goblin_diary")));
        add(TREASURE_MAP, GeneratedMod.ITEMS.register("torn_treasure_map",
                () -> new LoreItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE),
                        "tooltip.dimensional_mana.torn_treasure_map")));
    }

    /**
     * The modifiers reuse the vanilla base damage and speed ids, so they stand in for the item's
     * base stats. attackSpeed is the final value wanted, and 4.0 (the player's base attack speed)
     * is subtracted from it. Both apply only while the item is in the main hand.
     */
    public static ItemAttributeModifiers weaponAttributes(double damage, double attackSpeed) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(Item.BASE_ATTACK_DAMAGE_ID, damage, AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(Item.BASE_ATTACK_SPEED_ID, attackSpeed - 4.0,
                                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /**
     * Registers the four pieces under prefix plus the slot suffix. All four share the given
     * material, set and rarity, and each gets its own durability.
     */
    private static void armorSet(DeferredHolder<ArmorMaterial, ArmorMaterial> material, RoughSet set, String prefix,
                                 int helmet, int chestplate, int leggings, int boots, Rarity rarity) {
        add(prefix + "_helmet", GeneratedMod.ITEMS.register(prefix + "_helmet",
                () -> new RoughArmorItem(set, material, ArmorItem.Type.HELMET,
                        new Item.Properties().durability(helmet).rarity(rarity))));
        add(prefix + "_chestplate", GeneratedMod.ITEMS.register(prefix + "_chestplate",
                () -> new RoughArmorItem(set, material, ArmorItem.Type.CHESTPLATE,
                        new Item.Properties().durability(chestplate).rarity(rarity))));
        add(prefix + "_leggings", GeneratedMod.ITEMS.register(prefix + "_leggings",
                () -> new RoughArmorItem(set, material, ArmorItem.Type.LEGGINGS,
                        new Item.Properties().durability(leggings).rarity(rarity))));
        add(prefix + "_boots", GeneratedMod.ITEMS.register(prefix + "_boots",
                () -> new RoughArmorItem(set, material, ArmorItem.Type.BOOTS,
                        new Item.Properties().durability(boots).rarity(rarity))));
    }

    /**
     * MOD_ITEMS.put replaces any earlier entry with the same id, but ORDER would still keep both
     * copies of that id.
     */
    private static void add(String id, DeferredItem<? extends Item> item) {
        GeneratedMod.MOD_ITEMS.put(id, item);
        ORDER.add(id);
    }

    /**
     * A null player counts as not wearing the set. Only the four armor slots are counted, so worn
     * can reach at most 4, and the check passes only when all four belong to this set. Three cloth
     * pieces with one iron piece gives 3, which is false for both sets.
     */
    public static boolean wearsFullSet(Player player, RoughSet set) {
        if (player == null) return false;
        int worn = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            ItemStack stack = player.getItemBySlot(slot);
            if (stack.getItem() instanceof RoughArmorItem armor && armor.set() == set) {
                worn++;
            }
        }
        return worn >= 4;
    }
}
