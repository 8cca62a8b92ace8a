/*
 * Event handlers link the Bedserker to withers and players. The first damage that leaves an
 * ordinary wither alive at or below a quarter of its max health spawns one nearby, and a flag in
 * the wither's persistent data stops it from happening again. Player kills of Bedserkers are
 * counted in the player's persistent data, and from the third kill on each kill awards an
 * advancement criterion.
 */
package cn.ixvemex.generated.netherarmy;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public final class BedserkerHandler {
    private static final String VANILLA_SUMMONED_KEY = "netherarmy_withers_summoned_bedserker";
    private static final String BEDSERKER_KILLS_KEY = "netherarmy_bedserker_kills";
    private static final int BEDSERKER_KILL_TARGET = 3;

    private BedserkerHandler() {
    }

    /**
     * Places the new mob up to 6 blocks away on each horizontal axis and up to 3 blocks higher,
     * facing a random way, then runs spawn setup and links it to the summoner before adding it to
     * the level.
     */
    public static void summonNear(ServerLevel level, WitherBoss summoner) {
        Bedserker bedserker = GeneratedMod.BEDSERKER.get().create(level);
        if (bedserker == null) return;
        bedserker.moveTo(
                summoner.getX() + (summoner.getRandom().nextDouble() - 0.5) * 12.0,
                summoner.getY() + summoner.getRandom().nextDouble() * 3.0,
                summoner.getZ() + (summoner.getRandom().nextDouble() - 0.5) * 12.0,
                summoner.getRandom().nextFloat() * 360.0F,
                0.0F);
        bedserker.finalizeSpawn(level, level.getCurrentDifficultyAt(bedserker.blockPosition()), MobSpawnType.TRIGGERED, null);
        bedserker.setPersistenceRequired();
        WitherEnhancementHandler.markSummonedBy(bedserker, summoner);
        level.addFreshEntityWithPassengers(bedserker);
    }

    @SubscribeEvent
    public static void onWitherDamaged(LivingDamageEvent.Post event) {
        // OverlordWitherBoss instances are skipped.
        if (!(event.getEntity() instanceof WitherBoss wither) || wither instanceof OverlordWitherBoss) return;
        // Summon once, when the wither drops to a quarter of its health
        if (!(wither.level() instanceof ServerLevel level) || wither.isRemoved()
                || wither.getHealth() <= 0.0F
                || wither.getHealth() > wither.getMaxHealth() * 0.25F) return;
        CompoundTag data = wither.getPersistentData();
        // The flag is written before summoning; getInt gives 0 for a missing key, so a wither
        // without the flag passes.
        if (data.getInt(VANILLA_SUMMONED_KEY) != 0) return;
        data.putInt(VANILLA_SUMMONED_KEY, 1);
        summonNear(level, wither);
    }

    @SubscribeEvent
    public static void onBedserkerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Bedserker)) return;
        // The source entity is the responsible player even for indirect hits such as arrows.
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) return;
        CompoundTag data = player.getPersistentData();
        int count = data.getInt(BEDSERKER_KILLS_KEY) + 1;
        data.putInt(BEDSERKER_KILLS_KEY, count);
        // The criterion is awarded on the third kill and again on every later one.
        if (count >= BEDSERKER_KILL_TARGET) {
            award(player, "bed_time_trio", "killed_three_bedserkers");
        }
    }

    private static void award(ServerPlayer player, String path, String criterion) {
        AdvancementHolder holder = player.server.getAdvancements()
                .get(ResourceLocation.fromNamespaceAndPath("netherarmy", path));
        // If no advancement exists under that id, nothing is awarded.
        if (holder != null) {
            player.getAdvancements().award(holder, criterion);
        }
    }
}
