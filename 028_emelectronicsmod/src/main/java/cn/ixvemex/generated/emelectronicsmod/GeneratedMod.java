/*
 * Registers a phone item, a phone sound event and a creative tab that lists the phone, all through
 * NeoForge deferred registers. The static fields only declare entries against three registers, and
 * the constructor attaches each register to the mod event bus so the entries are created when the
 * registry events fire. Entry suppliers run at that later point, which is why the tab reaches the
 * phone only through lambdas.
 */
package cn.ixvemex.generated.emelectronicsmod;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(GeneratedMod.MOD_ID)
public final class GeneratedMod {
    /**
     * Namespace for every register here and for the sound and translation keys; the payload types
     * repeat the same string literally, so a change here must be mirrored there.
     */
    public static final String MOD_ID = "em_electronics_mod";

    public static final DeferredRegister.Items ITEMS =
        DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<net.minecraft.sounds.SoundEvent> SOUND_EVENTS =
        DeferredRegister.create(net.minecraft.core.registries.Registries.SOUND_EVENT, MOD_ID);
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
        DeferredRegister.create(net.minecraft.core.registries.Registries.CREATIVE_MODE_TAB, MOD_ID);

    /**
     * One phone per stack with 256 points of durability; the supplier runs only when the item
     * registry is filled.
     */
    public static final DeferredItem<Item> PHONE = ITEMS.register("phone", () -> new PhoneItem(new Item.Properties().stacksTo(1).durability(256)));
    public static final DeferredHolder<SoundEvent, SoundEvent> PHONE_THEME = SOUND_EVENTS.register("phone_theme", () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(MOD_ID, "phone_theme")));
    /**
     * Icon and contents call PHONE.get() lazily because the item exists only after item
     * registration; the title key becomes itemGroup.em_electronics_mod.electronics and the tab
     * sorts after tools and utilities.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> PHONE_TAB = CREATIVE_TABS.register("electronics", () -> CreativeModeTab.builder()
        .title(Component.translatable("itemGroup." + MOD_ID + ".electronics"))
        .withTabsBefore(CreativeModeTabs.TOOLS_AND_UTILITIES)
        .icon(() -> PHONE.get().getDefaultInstance())
        .displayItems((parameters, output) -> output.accept(PHONE.get()))
        .build());

    /**
     * Without these three calls no deferred entry is ever added, and get() on PHONE, PHONE_THEME
     * or PHONE_TAB fails.
     */
    public GeneratedMod(IEventBus modBus) {
        ITEMS.register(modBus);
        SOUND_EVENTS.register(modBus);
        CREATIVE_TABS.register(modBus);
    }
}
