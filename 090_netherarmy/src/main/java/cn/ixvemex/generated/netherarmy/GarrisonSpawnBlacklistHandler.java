/*
 * Denies spawn placement for piglins, piglin brutes and zombified piglins that stand inside any
 * structure tagged as counting as a Nether garrison. Types outside those three return first, then
 * spawn-egg and command spawns, so the structure lookup runs only for the remaining cases. Outside
 * the Nether, insideGarrison answers false straight away.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * 下界驻地内的刷怪黑名单。
 *
 * <p>猪灵、猪灵蛮兵与僵尸猪灵若落在计入下界驻地的结构内，就拦下；
 * 刷怪蛋与命令召唤出来的不受影响。
 */
public final class GarrisonSpawnBlacklistHandler {

    /**
     * Structure tag netherarmy:counts_as_nether_garrison; its members come from data, and an empty
     * tag means nothing is blocked.
     */
    public static final TagKey<Structure> GARRISON_STRUCTURES = TagKey.create(
        Registries.STRUCTURE,
        ResourceLocation.fromNamespaceAndPath("netherarmy", "counts_as_nether_garrison")
    );

    private GarrisonSpawnBlacklistHandler() {}

    public static boolean insideGarrison(final ServerLevelAccessor level, final BlockPos pos) {
        if (level.getLevel().dimension() != Level.NETHER) {
            return false;
        }
        final Registry<Structure> registry =
            level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        // One matching structure is enough; the loop stops at the first one with a valid start at
        // pos.
        for (final Holder<Structure> structure : registry.getOrCreateTag(GARRISON_STRUCTURES)) {
            if (level.getLevel().structureManager()
                .getStructureAt(pos, structure.value()).isValid()
            ) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void onSpawnPlacementCheck(final MobSpawnEvent.SpawnPlacementCheck event) {
        final EntityType<?> type = event.getEntityType();
        if (type != EntityType.PIGLIN
            && type != EntityType.PIGLIN_BRUTE
            && type != EntityType.ZOMBIFIED_PIGLIN) {
            return;
        }
        // 刷怪蛋与命令召唤的实体不拦。
        final MobSpawnType spawnType = event.getSpawnType();
        if (spawnType == MobSpawnType.SPAWN_EGG || spawnType == MobSpawnType.COMMAND) {
            return;
        }
        // A zombified piglin at a position counted as both fortress and garrison can be refused by
        // either handler. FAIL is set only on a hit; otherwise the event result is left as it was.
        if (insideGarrison(event.getLevel(), event.getPos())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }
}
