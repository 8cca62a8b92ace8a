/*
 * Denies spawn placement for certain mobs in the Nether. Ordinary zombies are refused anywhere in
 * the Nether when they spawn naturally, during chunk generation, from a structure or as
 * reinforcements. Zombified piglins and the type held by GeneratedMod.WITHER_ZOMBIE are refused
 * only where insideFortress finds a structure from the fortress tag at the spawn position, and for
 * them the spawn type is not checked.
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
 * 下界要塞内的刷怪黑名单。
 *
 * <p>下界中自然、区块生成、结构与增援方式刷出的僵尸一律拦下；
 * 僵尸猪灵与凋零僵尸若落在计入下界要塞的结构内，也拦下。
 */
public final class FortressSpawnBlacklistHandler {

    /** 计入下界要塞的结构标签。 */
    public static final TagKey<Structure> FORTRESS_STRUCTURES = TagKey.create(
        Registries.STRUCTURE,
        ResourceLocation.fromNamespaceAndPath("netherarmy", "counts_as_nether_fortress")
    );

    private FortressSpawnBlacklistHandler() {}

    /**
     * Returns false outside the Nether without touching the registry. Otherwise it returns true as
     * soon as any structure in the tag has a valid start at pos, and false for an empty or unbound
     * tag.
     */
    public static boolean insideFortress(final ServerLevelAccessor level, final BlockPos pos) {
        if (level.getLevel().dimension() != Level.NETHER) {
            return false;
        }
        final Registry<Structure> registry =
            level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        for (final Holder<Structure> structure : registry.getOrCreateTag(FORTRESS_STRUCTURES)) {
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
        final MobSpawnType spawnType = event.getSpawnType();

        // The zombie case ends here whether or not it failed, so zombies never reach the fortress
        // lookup. Zombies with other spawn types, such as spawners or spawn eggs, fall through and
        // then return at the next type check.
        if (type == EntityType.ZOMBIE
            && event.getLevel().getLevel().dimension() == Level.NETHER
            && (spawnType == MobSpawnType.NATURAL
                || spawnType == MobSpawnType.CHUNK_GENERATION
                || spawnType == MobSpawnType.STRUCTURE
                || spawnType == MobSpawnType.REINFORCEMENT)
        ) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
            return;
        }

        if (type != EntityType.ZOMBIFIED_PIGLIN && type != GeneratedMod.WITHER_ZOMBIE.get()) {
            return;
        }

        if (insideFortress(event.getLevel(), event.getPos())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
        }
    }
}
