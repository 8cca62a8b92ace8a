/*
 * Declares three deferred registers under the mod id and, through them, a helmet-only armor
 * material, the helmet item built on it, and a creative tab that shows that item. Entries are
 * suppliers that resolve only once the registers are attached and registration runs, so get() on
 * TACTICAL_HELMET is valid only after that. For that reason the tab's icon and display lambdas
 * call get() lazily rather than capturing the item when the class loads.
 */
package cn.ixvemex.pilothelmet;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Item, armor-material, and creative-tab registration: {@code DeferredRegister}
 * entries that are wired to the mod bus from the main {@link PilotHelmet} class.
 */
public final class ModItems {

    /**
     * Holds the armor material; ItemTacticalHelmet's constructor refers to its TACTICAL entry.
     */
    public static final DeferredRegister<ArmorMaterial> ARMOR_MATERIALS =
            DeferredRegister.create(BuiltInRegistries.ARMOR_MATERIAL, PilotHelmet.MOD_ID);

    /**
     * Item register whose registerItem passes the given Properties to the item factory.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(PilotHelmet.MOD_ID);

    /**
     * Creative tab register under the vanilla creative-tab registry.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(BuiltInRegistries.CREATIVE_MODE_TAB, PilotHelmet.MOD_ID);

    /**
     * Helmet-only armor material: 1 defence point on the helmet, none elsewhere,
     * no toughness or knockback resistance, leather equip sound and repair item.
     */
    public static final DeferredHolder<ArmorMaterial, ArmorMaterial> TACTICAL =
            ARMOR_MATERIALS.register("tactical", () -> new ArmorMaterial(
                    Util.make(new EnumMap<>(ArmorItem.Type.class), map -> {
                        // Every armor type, BODY included, gets an entry in the defense map; only
                        // HELMET is non-zero.
                        map.put(ArmorItem.Type.BOOTS, 0);
                        map.put(ArmorItem.Type.LEGGINGS, 0);
                        map.put(ArmorItem.Type.CHESTPLATE, 0);
                        map.put(ArmorItem.Type.HELMET, 1);
                        map.put(ArmorItem.Type.BODY, 0);
                    }),
                    15,                                  // enchantment value
                    SoundEvents.ARMOR_EQUIP_LEATHER,     // equip sound
                    () -> Ingredient.of(Items.LEATHER),
                    List.of(new ArmorMaterial.Layer(
                            ResourceLocation.fromNamespaceAndPath(PilotHelmet.MOD_ID, "tactical_helmet"))),
                    0.0F, 0.0F));

    /**
     * Durability is the helmet's base unit times 5; with the vanilla helmet unit of 11 that is 11
     * × 5 = 55. stacksTo(1) keeps each helmet in its own stack.
     */
    public static final DeferredItem<ItemTacticalHelmet> TACTICAL_HELMET =
            ITEMS.registerItem("tactical_helmet", ItemTacticalHelmet::new,
                    new Item.Properties().stacksTo(1).durability(ArmorItem.Type.HELMET.getDurability(5)));

    /**
     * Tab id is pilot_helmet:tacticalgear, and its only entry is the helmet.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TACTICAL_TAB =
            TABS.register("tacticalgear", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.pilot_helmet.tacticalgear"))
                    .icon(() -> new ItemStack(TACTICAL_HELMET.get()))
                    .displayItems((parameters, output) -> output.accept(TACTICAL_HELMET.get()))
                    .build());

    /**
     * Never instantiated; the class only holds static registry entries.
     */
    private ModItems() {
    }
}
