/*
 * Makes an elemental slime pick a fight with living things that linger in its territory. Each call
 * to canUse scans the slime's bounding box inflated by 12 blocks and records the game tick at
 * which it first saw each valid entity. It then selects the first entity whose stay has reached
 * the variant's tolerance. start hands that selection to the slime as its target and clears it, so
 * canUse must run before each start.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public final class ElementalSlimeTerritoryGoal extends Goal {
    private static final double RANGE = 12.0D;
    private final ElementalSlime slime;
    /**
     * First-seen game tick per entity UUID. An entry disappears once its entity leaves the scanned
     * box or fails validTerritoryTarget, so leaving restarts that entity's count.
     */
    private final Map<UUID, Long> exposureSince = new HashMap<>();
    private LivingEntity selected;

    public ElementalSlimeTerritoryGoal(ElementalSlime slime) { this.slime = slime; }

    /**
     * Ticks a visitor may stay before it is targeted, where 0 disables the goal for that variant.
     * For example, FIRE waits 600 ticks, which is 30 seconds at 20 ticks per second.
     */
    static int toleranceTicks(ElementalSlimeVariant variant) {
        return switch (variant) {
            case MANA -> 500; case FIRE -> 600; case WATER, NATURE -> 0; case ICE -> 0;
            case LIGHTNING -> 300; case POISON -> 700; case METAL -> 900; case WIND -> 0;
            case EARTH -> 0; case LIGHT -> 0; case SOUND -> 0;
        };
    }

    @Override public boolean canUse() {
        selected = null;
        int stay = toleranceTicks(slime.variant());
        if (stay <= 0 || slime.isTamed() || slime.isGoblinAlly()) return false;
        AABB area = slime.getBoundingBox().inflate(RANGE);
        List<LivingEntity> nearby = slime.level().getEntitiesOfClass(LivingEntity.class, area, slime::validTerritoryTarget);
        exposureSince.keySet().removeIf(id -> nearby.stream().noneMatch(entity -> entity.getUUID().equals(id)));
        long now = slime.level().getGameTime();
        for (LivingEntity entity : nearby) {
            // On Peaceful, players are skipped and no first-seen tick is recorded for them.
            if (entity instanceof Player && slime.level().getDifficulty() == Difficulty.PEACEFUL) continue;
            long since = exposureSince.computeIfAbsent(entity.getUUID(), ignored -> now);
            if (now - since >= stay) { selected = entity; break; }
        }
        return selected != null;
    }
    @Override public void start() { if (selected != null) slime.setTarget(selected); selected = null; }
}
