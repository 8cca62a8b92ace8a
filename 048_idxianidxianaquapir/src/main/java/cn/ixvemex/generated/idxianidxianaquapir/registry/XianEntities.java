/*
 * Declares four entity types in the "immortal_spells" namespace, all in MobCategory.MISC. Each is
 * assembled by an EntityType.Builder chain inside a supplier, so construction waits for Forge's
 * entity-type registration. The chains share one shape: the entity class's constructor as factory,
 * a pair of float values, two integer settings, optional flag calls, and a final call given the
 * same string as the registry name that yields the EntityType. Types are written with full package
 * names rather than imported.
 */
package cn.ixvemex.generated.idxianidxianaquapir.registry;

import net.minecraftforge.registries.RegistryObject;

public final class XianEntities {

    public static final net.minecraftforge.registries.DeferredRegister<
            net.minecraft.world.entity.EntityType<?>> ENTITY_TYPES =
            net.minecraftforge.registries.DeferredRegister.create(
                    net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES,
                    "immortal_spells");

    /**
     * BARRIER differs from the other three in its first integer setting, 16 instead of 10, and in
     * calling m_20719_ alone rather than m_20716_.
     */
    public static final RegistryObject<
            net.minecraft.world.entity.EntityType<
                    cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity>> BARRIER =
            ENTITY_TYPES.register("barrier",
                    () -> net.minecraft.world.entity.EntityType.Builder
                            .<cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity>m_20704_(
                                    cn.ixvemex.generated.idxianidxianaquapir.entity.BarrierEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f)
                            .m_20702_(16)
                            .m_20717_(1)
                            .m_20719_()
                            .m_20712_("barrier")
            );

    /**
     * LIGHT_WAVE and LIGHT_IMPACT match in every setting except the float pair.
     */
    public static final RegistryObject<
            net.minecraft.world.entity.EntityType<
                    cn.ixvemex.generated.idxianidxianaquapir.entity.LightWaveEntity>> LIGHT_WAVE =
            ENTITY_TYPES.register("light_wave",
                    () -> net.minecraft.world.entity.EntityType.Builder
                            .<cn.ixvemex.generated.idxianidxianaquapir.entity.LightWaveEntity>m_20704_(
                                    cn.ixvemex.generated.idxianidxianaquapir.entity.LightWaveEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20716_()
                            .m_20712_("light_wave")
            );

    /**
     * LIGHT_IMPACT is the only type whose float pair is not 0.5f, 0.5f: it passes 3.0f then 7.0f,
     * and swapping them changes which value goes to which builder slot.
     */
    public static final RegistryObject<
            net.minecraft.world.entity.EntityType<
                    cn.ixvemex.generated.idxianidxianaquapir.entity.LightImpactEntity>> LIGHT_IMPACT =
            ENTITY_TYPES.register("light_impact",
                    () -> net.minecraft.world.entity.EntityType.Builder
                            .<cn.ixvemex.generated.idxianidxianaquapir.entity.LightImpactEntity>m_20704_(
                                    cn.ixvemex.generated.idxianidxianaquapir.entity.LightImpactEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .m_20699_(3.0f, 7.0f)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20716_()
                            .m_20712_("light_impact")
            );

    /**
     * THUNDER_CLOUD is the only chain calling both m_20716_ and m_20719_; dropping either one
     * makes its flags match LIGHT_WAVE or BARRIER.
     */
    public static final RegistryObject<
            net.minecraft.world.entity.EntityType<
                    cn.ixvemex.generated.idxianidxianaquapir.entity.ThunderCloudEntity>> THUNDER_CLOUD =
            ENTITY_TYPES.register("thunder_cloud",
                    () -> net.minecraft.world.entity.EntityType.Builder
                            .<cn.ixvemex.generated.idxianidxianaquapir.entity.ThunderCloudEntity>m_20704_(
                                    cn.ixvemex.generated.idxianidxianaquapir.entity.ThunderCloudEntity::new,
                                    net.minecraft.world.entity.MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20716_()
                            .m_20719_()
                            .m_20712_("thunder_cloud")
            );
}
