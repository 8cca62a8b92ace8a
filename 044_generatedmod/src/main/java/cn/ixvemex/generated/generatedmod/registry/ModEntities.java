/*
 * Registers thirteen entity types under "custom_world_planner". Twelve share the MedievalNpcEntity
 * class and differ only in the MedievalRole their factory passes in, while the corrupted pope uses
 * its own CorruptedPopeEntity class and builder values. Each registry name comes from the role's
 * id(), and the builder's final m_20712_ call receives that same id with the namespace prefixed.
 * The types exist only after register(IEventBus) has attached ENTITY_TYPES and the registry event
 * has run; ModEntityEvents and ModItems read these fields afterwards.
 */
package cn.ixvemex.generated.generatedmod.registry;

import cn.ixvemex.generated.generatedmod.entity.CorruptedPopeEntity;
import cn.ixvemex.generated.generatedmod.entity.MedievalNpcEntity;
import cn.ixvemex.generated.generatedmod.entity.MedievalRole;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    /**
     * This field must stay above the entity fields. Static initializers run in textual order, so
     * moving it below them would leave it null when the helper calls it.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "custom_world_planner");

    public static final RegistryObject<EntityType<MedievalNpcEntity>> VILLAGE_GUARD = register(MedievalRole.VILLAGE_GUARD, MobCategory.CREATURE);
    public static final RegistryObject<EntityType<MedievalNpcEntity>> KNIGHT = register(MedievalRole.KNIGHT, MobCategory.CREATURE);
    public static final RegistryObject<EntityType<MedievalNpcEntity>> KNIGHT_CAPTAIN = register(MedievalRole.KNIGHT_CAPTAIN, MobCategory.CREATURE);
    public static final RegistryObject<EntityType<MedievalNpcEntity>> BANNER_KNIGHT = register(MedievalRole.BANNER_KNIGHT, MobCategory.CREATURE);
    public static final RegistryObject<EntityType<MedievalNpcEntity>> TEMPLAR_KNIGHT = register(MedievalRole.TEMPLAR_KNIGHT, MobCategory.CREATURE);
    public static final RegistryObject<EntityType<MedievalNpcEntity>> HOSPITALER_KNIGHT = register(MedievalRole.HOSPITALER_KNIGHT, MobCategory.CREATURE);
    public static final RegistryObject<EntityType<MedievalNpcEntity>> RANGER_KNIGHT = register(MedievalRole.RANGER_KNIGHT, MobCategory.CREATURE);
    public static final RegistryObject<EntityType<MedievalNpcEntity>> GUILD_KNIGHT = register(MedievalRole.GUILD_KNIGHT, MobCategory.CREATURE);
    /**
     * The two vampire roles and the missionary are MONSTER; every other helper-built role is
     * CREATURE.
     */
    public static final RegistryObject<EntityType<MedievalNpcEntity>> LESSER_VAMPIRE = register(MedievalRole.LESSER_VAMPIRE, MobCategory.MONSTER);
    public static final RegistryObject<EntityType<MedievalNpcEntity>> ELDER_VAMPIRE = register(MedievalRole.ELDER_VAMPIRE, MobCategory.MONSTER);
    public static final RegistryObject<EntityType<MedievalNpcEntity>> VAMPIRE_HUNTER = register(MedievalRole.VAMPIRE_HUNTER, MobCategory.CREATURE);
    public static final RegistryObject<EntityType<MedievalNpcEntity>> MISSIONARY = register(MedievalRole.MISSIONARY, MobCategory.MONSTER);
    /**
     * This type is registered directly rather than through the helper because its factory is
     * CorruptedPopeEntity::new and its builder values (0.9F, 2.35F, 14, 2, plus the extra m_20719_
     * call) differ from the shared ones.
     */
    public static final RegistryObject<EntityType<CorruptedPopeEntity>> CORRUPTED_POPE = ENTITY_TYPES.register(
            MedievalRole.CORRUPTED_POPE.id(),
            () -> EntityType.Builder.m_20704_(CorruptedPopeEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9F, 2.35F)
                    .m_20702_(14)
                    .m_20717_(2)
                    .m_20719_()
                    .m_20712_("custom_world_planner:" + MedievalRole.CORRUPTED_POPE.id()));

    private ModEntities() {
    }

    /**
     * The factory lambda captures role, so every entity spawned from the returned type is
     * constructed with that role. All helper-built types share the values 0.64F, 1.95F, 10 and 3.
     */
    private static RegistryObject<EntityType<MedievalNpcEntity>> register(MedievalRole role, MobCategory category) {
        return ENTITY_TYPES.register(role.id(), () -> EntityType.Builder.m_20704_(
                        (EntityType<MedievalNpcEntity> type, Level level) -> new MedievalNpcEntity(type, level, role), category)
                .m_20699_(0.64F, 1.95F)
                .m_20702_(10)
                .m_20717_(3)
                .m_20712_("custom_world_planner:" + role.id()));
    }

    public static void register(IEventBus eventBus) {
        ENTITY_TYPES.register(eventBus);
    }
}
