// Stand-in for The Twilight Forest's mod entry: registers what add-ons reach by id (the naga).
package twilightforest;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.fml.common.Mod;
import twilightforest.entity.boss.Naga;

@Mod("twilightforest")
public class TwilightForestMod {
    public static final EntityType<Naga> NAGA = Registry.register(BuiltInRegistries.ENTITY_TYPE,
        ResourceLocation.fromNamespaceAndPath("twilightforest", "naga"),
        EntityType.Builder.<Naga>of(Naga::new, MobCategory.MONSTER).sized(1.75F, 3.0F).build("naga"));

    /** The naga's courtyard, in the world's structures (Twilight Forest's data pack registers it). */
    public static final twilightforest.world.components.structures.type.NagaCourtyardStructure NAGA_COURTYARD = Registry.register(
        net.minecraft.core.RegistryAccess.INSTANCE.registryOrThrow(net.minecraft.core.registries.Registries.STRUCTURE),
        ResourceLocation.fromNamespaceAndPath("twilightforest", "naga_courtyard"),
        new twilightforest.world.components.structures.type.NagaCourtyardStructure());

    public TwilightForestMod() {
    }
}
