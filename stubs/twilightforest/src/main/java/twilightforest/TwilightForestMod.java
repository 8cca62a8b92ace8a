// Stand-in for The Twilight Forest's mod entry: registers what add-ons reach by id (the naga, its courtyard and its spawner).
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

    /** The naga's boss spawner, which the courtyard holds at the naga's home, and its block entity. */
    public static final twilightforest.block.BossSpawnerBlock NAGA_BOSS_SPAWNER = Registry.register(BuiltInRegistries.BLOCK,
        ResourceLocation.fromNamespaceAndPath("twilightforest", "naga_boss_spawner"),
        new twilightforest.block.BossSpawnerBlock(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()));
    public static final net.minecraft.world.level.block.entity.BlockEntityType<twilightforest.block.entity.BossSpawnerBlockEntity> NAGA_SPAWNER =
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("twilightforest", "naga_spawner"),
            net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(twilightforest.block.entity.BossSpawnerBlockEntity::new, NAGA_BOSS_SPAWNER).build(null));

    public TwilightForestMod() {
    }
}
