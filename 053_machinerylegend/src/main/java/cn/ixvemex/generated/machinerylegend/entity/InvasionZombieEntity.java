/*
 * Zombie variant that becomes an invasion flag carrier, with its one-time escort, whenever it
 * finishes spawning, and that uses the vanilla zombie loot table for its ordinary drops.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;

public class InvasionZombieEntity extends Zombie {
    public InvasionZombieEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected ResourceKey<LootTable> getDefaultLootTable() {
        // Reuses the vanilla zombie loot table rather than a table of its own.
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("minecraft", "entities/zombie"));
    }

    @Override
    public SpawnGroupData finalizeSpawn(
            ServerLevelAccessor levelAccessor,
            DifficultyInstance difficulty,
            MobSpawnType spawnReason,
            SpawnGroupData spawnGroupData
    ) {
        // super runs first so vanilla setup and group data are settled before initializeCarrier
        // overwrites the main hand with the flag; no spawn-reason check is made here, so every
        // finalized spawn of this type becomes a carrier.
        SpawnGroupData data = super.finalizeSpawn(levelAccessor, difficulty, spawnReason, spawnGroupData);
        InvasionMobLogic.initializeCarrier(this, levelAccessor);
        return data;
    }
}
