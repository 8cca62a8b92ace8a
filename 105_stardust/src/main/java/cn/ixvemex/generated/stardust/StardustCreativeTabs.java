/*
 * Declares three creative tabs under "stardust" through a deferred register. Each builder sets a
 * translated title, an icon supplier and a fill callback that adds entries in display order. The
 * icon and fill lambdas run only when the tab is built or shown, which is why they can call get()
 * on registered items. Entries that come from optional mods are added only after the matching load
 * check passes, and the Aether branch also checks its holder field for null.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class StardustCreativeTabs {
    /**
     * Must be attached to the event bus like the block and item registers for these tabs to exist.
     */
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "stardust");

    /**
     * The icon is a supplier, so the infusion table item is looked up only when the icon is
     * needed.
     */
    public static final RegistryObject<CreativeModeTab> BLOCKS_TAB = TABS.register("stardust_blocks", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.stardust.blocks"))
            .m_257737_(() -> new ItemStack(StardustItems.STAR_INFUSION_TABLE.get()))
            .m_257501_((parameters, output) -> {
                // Mod items are passed directly here, while the compat branches below pass
                // ready-made ItemStacks from flowerStack and dustLanternStack.
                output.m_246326_(StardustItems.STAR_IRON_BLOCK.get());
                output.m_246326_(StardustItems.STAR_WOOD.get());
                output.m_246326_(StardustItems.STAR_WOOD_PLANKS.get());
                output.m_246326_(StardustItems.DUST_COVERED_IRON_ORE.get());
                output.m_246326_(StardustItems.DEEPSLATE_DUST_COVERED_IRON_ORE.get());
                output.m_246326_(StardustItems.STAR_ENERGY_FURNACE.get());
                output.m_246326_(StardustItems.STAR_INFUSION_TABLE.get());
                output.m_246326_(StardustItems.MIRROR_STAR_BASIN.get());
                output.m_246326_(StardustItems.STAR_GATHERING_MIRROR.get());
                output.m_246326_(StardustItems.ASCENSION_PLATFORM.get());
                output.m_246326_(StardustItems.STAR_LAMP.get());
                // flowerStack would return a fallback stack if register() had not run, so this
                // check keeps that stack out of the tab when Botania is absent.
                if (GeneratedMod.botaniaLoaded()) {
                    output.m_246342_(StardustBotaniaCompat.flowerStack());
                }
                if (GeneratedMod.goetyLoaded()) {
                    output.m_246342_(StardustGoetyCompat.dustLanternStack());
                }
            })
            .m_257652_());

    /**
     * The materials tab uses the star iron ingot as its icon.
     */
    public static final RegistryObject<CreativeModeTab> MATERIALS_TAB = TABS.register("stardust_materials", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.stardust.materials"))
            .m_257737_(() -> new ItemStack(StardustItems.STAR_IRON_INGOT.get()))
            .m_257501_((parameters, output) -> {
                output.m_246326_(StardustItems.STARDUST_FLASK.get());
                output.m_246326_(StardustItems.STAR_IRON_INGOT.get());
                output.m_246326_(StardustItems.STAR_WOOD_STICK.get());
                output.m_246326_(StardustItems.NIGHTGLOW_WATER_BUCKET.get());
                output.m_246326_(StardustItems.NIGHTGLOW_WATER_BOTTLE.get());
                output.m_246326_(StardustItems.STARDUST_GIFT.get());
                // Checked through ModList by mod id directly; the necklace and horseshoe are
                // listed only when that mod is present.
                if (ModList.get().isLoaded("terra_curio")) {
                    output.m_246326_(StardustItems.STARDUST_NECKLACE.get());
                    output.m_246326_(StardustItems.STARDUST_HORSESHOE.get());
                }
                // The amulet and ring need both Botania and Curios, so either one alone hides
                // them.
                if (GeneratedMod.botaniaLoaded() && CuriosCompat.isLoaded()) {
                    output.m_246326_(StardustItems.NEBULA_AMULET.get());
                    output.m_246326_(StardustItems.FLASH_STAR_RING.get());
                }
                output.m_246326_(StardustItems.STAR_BOND_THREAD.get());
                // Only the gloves holder is null-checked; the pendant and ring are used without
                // their own check, so they must be set whenever the gloves are.
                if (GeneratedMod.aetherLoaded() && StardustAetherCompat.STAR_IRON_GLOVES != null) {
                    output.m_246326_(StardustAetherCompat.STAR_IRON_GLOVES.get());
                    output.m_246326_(StardustAetherCompat.STAR_IRON_PENDANT.get());
                    output.m_246326_(StardustAetherCompat.STAR_IRON_RING.get());
                }
                // Items held on GeneratedMod are always listed, with no mod check.
                output.m_246326_(GeneratedMod.PURE_MIXTURE.get());
                output.m_246326_(GeneratedMod.ASTRAL_UNBINDING.get());
            })
            .m_257652_());

    /**
     * The tools tab uses the star iron sword as its icon; its base tools are always shown.
     */
    public static final RegistryObject<CreativeModeTab> TOOLS_TAB = TABS.register("stardust_tools", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.stardust.tools"))
            .m_257737_(() -> new ItemStack(StardustItems.STAR_IRON_SWORD.get()))
            .m_257501_((parameters, output) -> {
                output.m_246326_(StardustItems.STAR_IRON_SWORD.get());
                output.m_246326_(StardustItems.STAR_IRON_PICKAXE.get());
                output.m_246326_(StardustItems.STAR_IRON_AXE.get());
                output.m_246326_(StardustItems.STAR_IRON_SHOVEL.get());
                output.m_246326_(StardustItems.STAR_IRON_HOE.get());
                // The five Twilight Forest items are listed only when that mod is loaded.
                if (GeneratedMod.twilightForestLoaded()) {
                    output.m_246326_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_INGOT.get());
                    output.m_246326_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SWORD.get());
                    output.m_246326_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_PICKAXE.get());
                    output.m_246326_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_AXE.get());
                    output.m_246326_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_SHOVEL.get());
                    output.m_246326_(StardustTwilightCompat.STAR_STEELEAF_IRONWOOD_HOE.get());
                }
            })
            .m_257652_());

    /**
     * Holder for static registrations only; never instantiated.
     */
    private StardustCreativeTabs() {
    }
}
