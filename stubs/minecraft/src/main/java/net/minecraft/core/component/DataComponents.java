// Stand-in for Minecraft's DataComponents: the vanilla component types that the mods name.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.Tool;

public final class DataComponents {
    /**
     * These two are built directly instead of through register, so unlike Minecraft's they are
     * never entered in the data component type registry.
     */
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new DataComponentType<>("minecraft:attribute_modifiers");
    public static final DataComponentType<Tool> TOOL = new DataComponentType<>("minecraft:tool");
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data");
    public static final DataComponentType<com.mojang.datafixers.util.Unit> FIRE_RESISTANT = register("fire_resistant");
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments");
    public static final DataComponentType<net.minecraft.world.level.block.entity.BannerPatternLayers> BANNER_PATTERNS = register("banner_patterns");
    /** The mob kept in a bucket or bottle: what it is let out with. */
    public static final DataComponentType<CustomData> BUCKET_ENTITY_DATA = register("bucket_entity_data");
    public static final DataComponentType<net.minecraft.world.item.component.Unbreakable> UNBREAKABLE = register("unbreakable");
    public static final DataComponentType<FoodProperties> FOOD = register("food");
    public static final DataComponentType<PotionContents> POTION_CONTENTS = register("potion_contents");
    public static final DataComponentType<net.minecraft.network.chat.Component> CUSTOM_NAME = register("custom_name");
    public static final DataComponentType<net.minecraft.world.item.enchantment.ItemEnchantments> ENCHANTMENTS = register("enchantments");
    /** An enchanted book's enchantments (kept apart from the ones that act). */
    public static final DataComponentType<net.minecraft.world.item.component.WrittenBookContent> WRITTEN_BOOK_CONTENT = register("written_book_content");
    public static final DataComponentType<net.minecraft.world.item.component.Consumable> CONSUMABLE = register("consumable");
    public static final DataComponentType<net.minecraft.world.item.component.DeathProtection> DEATH_PROTECTION = register("death_protection");
    public static final DataComponentType<net.minecraft.world.item.component.Fireworks> FIREWORKS = register("fireworks");

    private DataComponents() {
    }
    // part 099 (trial dungeon): gear wear, lore, rarity and glint
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<net.minecraft.world.item.component.ItemLore> LORE = register("lore");
    public static final DataComponentType<net.minecraft.world.item.Rarity> RARITY = register("rarity");
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = register("enchantment_glint_override");

    // part 090 (nether army): armour trims
    public static final DataComponentType<net.minecraft.world.item.armortrim.ArmorTrim> TRIM = register("trim");

    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace(name), new DataComponentType<T>("minecraft:" + name));
    }
    // part 090 (nether army)
    public static final DataComponentType<net.minecraft.world.item.component.ChargedProjectiles> CHARGED_PROJECTILES = register("charged_projectiles");
    public static final DataComponentType<net.minecraft.resources.ResourceKey<net.minecraft.world.item.JukeboxSong>> JUKEBOX_PLAYABLE = register("jukebox_playable");
    // part 059 (rough gear's anvil repair): the prior work penalty
    public static final DataComponentType<Integer> REPAIR_COST = register("repair_cost");
}
