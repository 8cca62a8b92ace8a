/*
 * Registers the mod's entity types and gives the trader its attributes. Each builder sets a hitbox
 * width and height, an optional eye height, a client tracking range in chunks and an update
 * interval in ticks. The three machines are large MISC entities sent every tick to clients up to
 * 32 chunks away. The projectiles are small boxes sent every tick, and the seat rider is a tiny
 * entity that commands cannot summon. registerAttributes must be called from the attribute
 * creation event for the trader's attributes to be set.
 */
package cn.ixvemex.generated.gshifthudhud.common;

import cn.ixvemex.generated.gshifthudhud.entity.AeCompanyTraderEntity;
import cn.ixvemex.generated.gshifthudhud.entity.BeamRifleShotEntity;
import cn.ixvemex.generated.gshifthudhud.entity.HomingMissileEntity;
import cn.ixvemex.generated.gshifthudhud.entity.PenelopeEntity;
import cn.ixvemex.generated.gshifthudhud.entity.UnicornGundamEntity;
import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.Villager;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "g_shift_hud_hud");

    /**
     * A hitbox 7 wide and 26 tall with the eye at 16.12; LockOnSystem widens this box by 18, 2 and
     * 18 per side when choosing targets.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<XiGundamEntity>> XI_GUNDAM =
            ENTITY_TYPES.register("xi_gundam", () -> EntityType.Builder.of(XiGundamEntity::new, MobCategory.MISC)
                    .sized(7.0F, 26.0F)
                    .eyeHeight(16.12F)
                    .clientTrackingRange(32)
                    .updateInterval(1)
                    .build("xi_gundam"));

    /**
     * A hitbox 5.6 wide and 19.7 tall, with the eye at 12.214.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<UnicornGundamEntity>> UNICORN_GUNDAM =
            ENTITY_TYPES.register("unicorn_gundam", () -> EntityType.Builder.of(UnicornGundamEntity::new, MobCategory.MISC)
                    .sized(5.6F, 19.7F)
                    .eyeHeight(12.214001F)
                    .clientTrackingRange(32)
                    .updateInterval(1)
                    .build("unicorn_gundam"));

    /**
     * The largest machine: 8.75 wide, 32.5 tall, with the eye at 20.15.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PenelopeEntity>> PENELOPE =
            ENTITY_TYPES.register("penelope", () -> EntityType.Builder.of(PenelopeEntity::new, MobCategory.MISC)
                    .sized(8.75F, 32.5F)
                    .eyeHeight(20.15F)
                    .clientTrackingRange(32)
                    .updateInterval(1)
                    .build("penelope"));

    /**
     * A box of 0.32 blocks, tracked within 24 chunks and updated every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BeamRifleShotEntity>> BEAM_RIFLE_SHOT =
            ENTITY_TYPES.register("beam_rifle_shot", () -> EntityType.Builder.<BeamRifleShotEntity>of(BeamRifleShotEntity::new, MobCategory.MISC)
                    .sized(0.32F, 0.32F)
                    .clientTrackingRange(24)
                    .updateInterval(1)
                    .build("beam_rifle_shot"));

    /**
     * A box of 0.45 blocks, tracked as far as the machines and updated every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HomingMissileEntity>> HOMING_MISSILE =
            ENTITY_TYPES.register("homing_missile", () -> EntityType.Builder.<HomingMissileEntity>of(HomingMissileEntity::new, MobCategory.MISC)
                    .sized(0.45F, 0.45F)
                    .clientTrackingRange(32)
                    .updateInterval(1)
                    .build("homing_missile"));

    /**
     * Villager-sized at 0.6 by 1.95 in the CREATURE category, tracked within 10 chunks and sent
     * every 3 ticks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AeCompanyTraderEntity>> AE_COMPANY_TRADER =
            ENTITY_TYPES.register("ae_company_trader", () -> EntityType.Builder.of(AeCompanyTraderEntity::new, MobCategory.CREATURE)
                    .sized(0.6F, 1.95F)
                    .clientTrackingRange(10)
                    .updateInterval(3)
                    .build("ae_company_trader"));

    /**
     * A 0.01-block box that noSummon keeps out of the summon command, tracked within 8 chunks and
     * sent every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<LinearSeatRiderEntity>> LINEAR_SEAT_RIDER =
            ENTITY_TYPES.register("linear_seat_rider", () -> EntityType.Builder.of(LinearSeatRiderEntity::new, MobCategory.MISC)
                    .sized(0.01F, 0.01F)
                    .noSummon()
                    .clientTrackingRange(8)
                    .updateInterval(1)
                    .build("linear_seat_rider"));

    private ModEntities() {
    }

    /**
     * Only the trader gets an attribute set here, the default villager attributes.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(AE_COMPANY_TRADER.get(), Villager.createAttributes().build());
    }
}
