// Stand-in for Iron's Spellbooks' EntityRegistry: the mod's mobs others name (the dead king), registered
// as the spell registry first loads.
package io.redspace.ironsspellbooks.registries;

import io.redspace.ironsspellbooks.entity.mobs.dead_king_boss.DeadKingBoss;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class EntityRegistry {
    private static final EntityType<DeadKingBoss> DEAD_KING_TYPE = Registry.register(BuiltInRegistries.ENTITY_TYPE, "irons_spellbooks:dead_king",
        EntityType.Builder.of(DeadKingBoss::new, MobCategory.MONSTER).sized(0.9F, 3.5F).build("dead_king"));
    public static final Supplier<EntityType<DeadKingBoss>> DEAD_KING = () -> DEAD_KING_TYPE;

    private EntityRegistry() {
    }
}
