// Stand-in for SlashBlade's mod entry: registers the wooden blade (an ItemSlashBlade), the proud
// soul items that add-ons name (sphere, crystal, trapezohedron), its own registries (slash arts,
// combo states, special effects), the slash effect entity, the blade stand's handlers and its
// common config (PvP, damage scale).
package mods.flammpfeil.slashblade;

import mods.flammpfeil.slashblade.entity.EntitySlashEffect;
import mods.flammpfeil.slashblade.event.bladestand.BlandStandEventHandler;
import mods.flammpfeil.slashblade.item.ItemProudSoul;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.registry.SlashArtsRegistry;
import mods.flammpfeil.slashblade.registry.SpecialEffectsRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(SlashBlade.MODID)
public class SlashBlade {
    public static final String MODID = "slashblade";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MODID);
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MODID);
    public static final RegistryObject<Item> PROUDSOUL;
    public static final RegistryObject<Item> PROUDSOUL_SPHERE;
    public static final RegistryObject<Item> PROUDSOUL_CRYSTAL;

    static {
        ITEMS.register("slashblade_wood", () -> new ItemSlashBlade(Tiers.WOOD, 2, -2.4F, new Item.Properties().stacksTo(1)));
        PROUDSOUL = ITEMS.register("proudsoul", () -> new ItemProudSoul(new Item.Properties()));
        PROUDSOUL_SPHERE = ITEMS.register("proudsoul_sphere", () -> new ItemProudSoul(new Item.Properties()));
        PROUDSOUL_CRYSTAL = ITEMS.register("proudsoul_crystal", () -> new ItemProudSoul(new Item.Properties()));
        ITEMS.register("proudsoul_trapezohedron", () -> new ItemProudSoul(new Item.Properties()));
        ENTITIES.register("slash_effect", () -> RegistryEvents.SlashEffect);
    }

    /** SlashBlade's registered entity types. */
    public static class RegistryEvents {
        public static final EntityType<EntitySlashEffect> SlashEffect =
            EntityType.Builder.<EntitySlashEffect>of(EntitySlashEffect::new, MobCategory.MISC).sized(3.0F, 3.0F).build("slash_effect");
    }

    public SlashBlade() {
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(bus);
        ENTITIES.register(bus);
        SlashArtsRegistry.SLASH_ARTS.register(bus);
        ComboStateRegistry.COMBO_STATE.register(bus);
        SpecialEffectsRegistry.SPECIAL_EFFECT.register(bus);
        MinecraftForge.EVENT_BUS.register(BlandStandEventHandler.class);
        net.minecraftforge.fml.ModLoadingContext.get().registerConfig(net.minecraftforge.fml.config.ModConfig.Type.COMMON, SlashBladeConfig.COMMON_CONFIG);
        // the named blades: a data-pack registry, empty unless data name blades
        if (net.minecraft.core.MappedRegistry.byKey(mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition.REGISTRY_KEY) == null) {
            new net.minecraft.core.MappedRegistry<>(mods.flammpfeil.slashblade.registry.slashblade.SlashBladeDefinition.REGISTRY_KEY);
        }
    }
}
