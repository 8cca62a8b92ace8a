/*
 * Registers the mod's entity types through a deferred register under the namespace
 * "mod_id_2_3_24_chat_villa". The villager arrow is its only entry, built from VillagerArrow's
 * constructor in the MISC category.
 */
package cn.ixvemex.generated.modid2324chatvilla.entity;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;

public final class ModEntityTypes {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.f_256939_, "mod_id_2_3_24_chat_villa");

    /**
     * The builder runs inside the supplier, so the type is created only when the register resolves
     * it, not when this class loads.
     */
    public static final Supplier<EntityType<VillagerArrow>> VILLAGER_ARROW =
            ENTITY_TYPES.register("villager_arrow", () -> EntityType.Builder
                    .<VillagerArrow>m_20704_(VillagerArrow::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(4)
                    .m_20717_(20)
                    .m_20712_("villager_arrow"));

    private ModEntityTypes() {
    }
}
