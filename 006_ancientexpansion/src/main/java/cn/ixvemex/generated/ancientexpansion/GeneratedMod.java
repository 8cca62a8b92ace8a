/*
 * Declares every registry entry of the mod through five DeferredRegisters: four standalone items,
 * two effects, four potions with one potion item for each, a long-valued data component and a
 * creative tab. The holders are created as static fields but stay empty until the constructor
 * attaches each register to the mod event bus. Suppliers that refer to other holders, such as
 * potions built on TREASURE, only run at registration.
 */
package cn.ixvemex.generated.ancientexpansion;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.Potion;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * Serves as the namespace for every DeferredRegister below, and ModItemTooltips compares item
     * ids against it.
     */
    public static final String MOD_ID = "ancient_expansion";

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister.DataComponents DATA_COMPONENTS = DeferredRegister.createDataComponents(MOD_ID);
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, MOD_ID);
    public static final DeferredRegister<Potion> POTIONS = DeferredRegister.create(Registries.POTION, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * Plain item with no behaviour of its own. OverflowedTimeFlowBottleItem hands one back after
     * each use, and both bottles stack to 16.
     */
    public static final DeferredItem<Item> TIME_FLOW_BOTTLE = ITEMS.register("time_flow_bottle",
        () -> new Item(new Item.Properties().stacksTo(16)));
    public static final DeferredItem<Item> TIME_FLOW_BRUSH = ITEMS.register("time_flow_brush",
        () -> new TimeFlowBrushItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<Item> OVERFLOWED_TIME_FLOW_BOTTLE = ITEMS.register("overflowed_time_flow_bottle",
        () -> new OverflowedTimeFlowBottleItem(new Item.Properties().stacksTo(16)));
    /**
     * Only the tab icon supplier uses this item; displayItems does not list it, so it is not shown
     * among the tab's entries.
     */
    public static final DeferredItem<Item> CREATIVE_TAB_ICON = ITEMS.register("creative_tab_icon",
            () -> new Item(new Item.Properties().stacksTo(1)));
    /**
     * Both effects are built the same way: the category marks them beneficial and the hex value is
     * passed as the effect colour.
     */
    public static final DeferredHolder<MobEffect, MobEffect> TREASURE = MOB_EFFECTS.register("treasure",
        () -> new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0xF0B429));
    public static final DeferredHolder<MobEffect, MobEffect> GLUTTONY = MOB_EFFECTS.register("gluttony",
        () -> new SimpleMobEffect(MobEffectCategory.BENEFICIAL, 0x8A5FD0));
    /**
     * Durations are in ticks at 20 per second. Treasure lasts 1200 ticks (1 minute) and 2400 in
     * its long form; gluttony lasts 36000 (30 minutes) and 72000 (60 minutes). The effect holder
     * is passed unresolved.
     */
    public static final DeferredHolder<Potion, Potion> TREASURE_POTION = POTIONS.register("treasure", () -> new Potion(new MobEffectInstance(TREASURE, 1200)));
    public static final DeferredHolder<Potion, Potion> LONG_TREASURE_POTION = POTIONS.register("long_treasure", () -> new Potion(new MobEffectInstance(TREASURE, 2400)));
    public static final DeferredHolder<Potion, Potion> GLUTTONY_POTION = POTIONS.register("gluttony", () -> new Potion(new MobEffectInstance(GLUTTONY, 36000)));
    public static final DeferredHolder<Potion, Potion> LONG_GLUTTONY_POTION = POTIONS.register("long_gluttony", () -> new Potion(new MobEffectInstance(GLUTTONY, 72000)));
    /**
     * Each potion item wraps its potion holder. ModBrewing gives these items as brewing results,
     * and ModCreativeFilter hides vanilla bottles that carry the same potions.
     */
    public static final DeferredItem<Item> TREASURE_POTION_ITEM = ITEMS.register("treasure_potion", () -> new FixedPotionItem(new Item.Properties().stacksTo(1), TREASURE_POTION));
    public static final DeferredItem<Item> LONG_TREASURE_POTION_ITEM = ITEMS.register("long_treasure_potion", () -> new FixedPotionItem(new Item.Properties().stacksTo(1), LONG_TREASURE_POTION));
    public static final DeferredItem<Item> GLUTTONY_POTION_ITEM = ITEMS.register("gluttony_potion", () -> new FixedPotionItem(new Item.Properties().stacksTo(1), GLUTTONY_POTION));
    public static final DeferredItem<Item> LONG_GLUTTONY_POTION_ITEM = ITEMS.register("long_gluttony_potion", () -> new FixedPotionItem(new Item.Properties().stacksTo(1), LONG_GLUTTONY_POTION));

    /**
     * Long-valued component, stored with Codec.LONG and sent over the network as a variable-length
     * long.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> CHARGE_UNTIL =
        DATA_COMPONENTS.registerComponentType("charge_until",
            builder -> builder.persistent(Codec.LONG).networkSynchronized(ByteBufCodecs.VAR_LONG));

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> ANCIENT_EXPANSION_TAB = CREATIVE_TABS.register("ancient_expansion",
        () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.ancient_expansion"))
            .icon(() -> new ItemStack(CREATIVE_TAB_ICON.get()))
            .displayItems((displayParameters, output) -> {
                output.accept(TIME_FLOW_BOTTLE.get());
                output.accept(OVERFLOWED_TIME_FLOW_BOTTLE.get());
                output.accept(TIME_FLOW_BRUSH.get());
                output.accept(TREASURE_POTION_ITEM.get());
                output.accept(LONG_TREASURE_POTION_ITEM.get());
                output.accept(GLUTTONY_POTION_ITEM.get());
                output.accept(LONG_GLUTTONY_POTION_ITEM.get());
            })
            .build());

    public GeneratedMod(IEventBus modBus) {
        // A register only creates its entries once it is attached here. If one were left out, its
        // holders would never be bound and their get() calls would fail.
        MOB_EFFECTS.register(modBus);
        POTIONS.register(modBus);
        ITEMS.register(modBus);
        DATA_COMPONENTS.register(modBus);
        CREATIVE_TABS.register(modBus);
    }

}
