/*
 * Defines a zombie variant that does not burn in sunlight, does not convert in water and is never
 * a baby. It spawns without default equipment or a skull drop, uses its own loot table and leaves
 * a poison fog cloud where it dies. Its attributes and natural spawn rules are the plain zombie
 * and monster ones.
 */
package cn.ixvemex.generated.machinerylegend.entity;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootTable;

public class MummyEntity extends Zombie {
    public static final float WEAK_HEALTH_THRESHOLD = 10.0f;

    public MummyEntity(EntityType<? extends Zombie> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Zombie.createAttributes();
    }

    @Override
    protected boolean isSunSensitive() {
        return false;
    }

    protected boolean convertsInWater() {
        return false;
    }

    /**
     * Always adult; together with the empty setBaby below, calls made through this class cannot
     * turn a mummy into a baby.
     */
    public boolean isBaby() {
        return false;
    }

    @Override
    public void setBaby(boolean baby) {
    }

    /**
     * Empty, so spawned mummies carry no default equipment.
     */
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    }

    @Override
    public SpawnGroupData finalizeSpawn(
        ServerLevelAccessor level,
        DifficultyInstance difficulty,
        MobSpawnType spawnType,
        SpawnGroupData spawnGroupData
    ) {
        // Zombie's spawn setup may request a baby through setBaby, which this class ignores. The
        // baby flag is therefore written afterwards through Zombie's own setter to keep it false.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
        super.setBaby(false);
        return result;
    }

    protected ResourceKey<LootTable> getDefaultLootTable() {
        return ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("machinery_legend", "entities/mummy"));
    }

    protected ItemStack getSkull() {
        return ItemStack.EMPTY;
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // The fog is spawned only on the server; if the fog type cannot create an entity, nothing
        // is added.
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Leaves a poison fog cloud where the mummy died.
        PoisonFogEntity fog = GeneratedMod.MUMMY_FOG.get().create(serverLevel);
        if (fog != null) {
            fog.moveTo(getX(), getY(), getZ(), 0.0f, 0.0f);
            serverLevel.addFreshEntity(fog);
        }
    }

    /**
     * Delegates to the standard monster spawn rules and adds no conditions of its own.
     */
    public static boolean checkMummySpawnRules(
        EntityType<MummyEntity> entityType,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        return Monster.checkMonsterSpawnRules(entityType, level, spawnType, pos, random);
    }
}
