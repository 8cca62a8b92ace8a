/*
 * A husk that takes the vanilla husk loot by pointing its default loot table at
 * minecraft:entities/husk instead of a table for its own type. After the vanilla spawn setup
 * finishes, it hands itself and the level to InvasionMobLogic.initializeCarrier.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;

public class InvasionHuskEntity extends Husk {
  public InvasionHuskEntity(EntityType<? extends Husk> type, Level level) {
    super(type, level);
  }

  @Override
  protected ResourceKey<LootTable> getDefaultLootTable() {
    return ResourceKey.create(
        Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("minecraft", "entities/husk"));
  }

  @Override
  public SpawnGroupData finalizeSpawn(
      ServerLevelAccessor level,
      DifficultyInstance difficulty,
      MobSpawnType type,
      SpawnGroupData spawnData) {
    SpawnGroupData result = super.finalizeSpawn(level, difficulty, type, spawnData);
    // This runs after super, so anything initializeCarrier sets is not overwritten by the vanilla
    // spawn setup. The group data from super is still returned.
    InvasionMobLogic.initializeCarrier(this, level);
    return result;
  }
}
