// Stand-in for Minecraft 26.x's EnderDragonFight (EndDragonFight before it, which extends this): the fight with the dragon in the End, centred on its origin:
// its boss bar (shown to the players in the End within 192 blocks, refreshed every 20 ticks), which dragon
// is the fight's, whether it was killed (now and ever). Every tick the fight looks for its dragon; when
// none has been seen for 1200 ticks and it is not killed, it takes a dragon of the End or makes a new one
// (vanilla's findOrCreateDragon). A kill hides the bar. Crystals placed on the portal start a respawn
// (tryRespawn, respawnDragon: a new dragon, vanilla's summoning animation is the engine's). The exit
// portal, gateways and egg are world generation, the engine's.
package net.minecraft.world.level.dimension.end;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;

public class EnderDragonFight {
    private final ServerBossEvent dragonEvent = new ServerBossEvent(Component.translatable("entity.minecraft.ender_dragon"),
        BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.PROGRESS);
    private final ServerLevel level;
    private final BlockPos origin;
    private int ticksSinceDragonSeen;
    private int ticksSinceLastPlayerScan;
    private boolean dragonKilled;
    private boolean previouslyKilled;
    private UUID dragonUUID;
    /** Where the exit portal stands; null until the engine's world generation places it (none in the stand-in). */
    private BlockPos exitPortalLocation;

    public EnderDragonFight(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public void tick() {
        dragonEvent.setVisible(!dragonKilled);
        if (++ticksSinceLastPlayerScan >= 20) {
            updatePlayers();
            ticksSinceLastPlayerScan = 0;
        }
        if (!dragonKilled) {
            EnderDragon dragon = dragonUUID == null ? null : level.getDragons().stream().filter(d -> d.getUUID().equals(dragonUUID)).findFirst().orElse(null);
            if (dragon != null) {
                ticksSinceDragonSeen = 0;
                dragonEvent.setProgress(dragon.getHealth() / dragon.getMaxHealth());
            } else if (++ticksSinceDragonSeen >= 1200) {
                findOrCreateDragon();
                ticksSinceDragonSeen = 0;
            }
        }
    }

    /** The fight takes a dragon that is in the End, or makes a new one. */
    private void findOrCreateDragon() {
        List<? extends EnderDragon> dragons = level.getDragons();
        if (dragons.isEmpty()) {
            createNewDragon();
        } else {
            dragonUUID = dragons.get(0).getUUID();
        }
    }

    private EnderDragon createNewDragon() {
        EnderDragon dragon = EntityType.ENDER_DRAGON.create(level);
        dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        dragon.moveTo(origin.getX() + 0.5, 128.0, origin.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);
        dragon.setDragonFight(this);
        dragon.setFightOrigin(origin);
        level.addFreshEntity(dragon);
        dragonUUID = dragon.getUUID();
        return dragon;
    }

    /** The players in the End within 192 blocks of the origin see the bar; the others no longer. */
    private void updatePlayers() {
        for (ServerPlayer player : level.getPlayers(p -> p.isAlive() && p.distanceToSqr(origin.getX(), origin.getY(), origin.getZ()) <= 192.0 * 192.0)) {
            dragonEvent.addPlayer(player);
        }
        for (ServerPlayer player : List.copyOf(dragonEvent.getPlayers())) {
            if (player.level() != level || !player.isAlive() || player.distanceToSqr(origin.getX(), origin.getY(), origin.getZ()) > 192.0 * 192.0) {
                dragonEvent.removePlayer(player);
            }
        }
    }

    /** The fight's dragon died: the bar empties and hides; the dragon counts as killed, now and ever. */
    public void setDragonKilled(EnderDragon dragon) {
        if (dragon.getUUID().equals(dragonUUID)) {
            // Unlike Minecraft, no exit portal, gateway or egg is placed here.
            dragonEvent.setProgress(0.0F);
            dragonEvent.setVisible(false);
            previouslyKilled = true;
            dragonKilled = true;
        }
    }

    /** Crystals on the portal: with four, the dragon is summoned again. */
    public void tryRespawn() {
        if (dragonKilled) {
            List<EndCrystal> crystals = level.getEntities(EntityType.END_CRYSTAL, crystal -> crystal.blockPosition().closerThan(origin, 4.0));
            // Any four crystals within 4 blocks of the origin count; Minecraft needs one on each
            // side of the exit portal.
            if (crystals.size() >= 4) {
                respawnDragon(crystals);
            }
        }
    }

    /** The summoning: the crystals are used up and a new dragon comes. */
    public void respawnDragon(List<EndCrystal> crystals) {
        if (dragonKilled) {
            crystals.forEach(EndCrystal::discard);
            dragonKilled = false;
            createNewDragon();
        }
    }

    /** The crystals on the pillars stop healing beams and can be hurt again. */
    public void resetSpikeCrystals() {
        for (EndCrystal crystal : level.getEntities(EntityType.END_CRYSTAL, crystal -> true)) {
            crystal.setInvulnerable(false);
            crystal.setBeamTarget(null);
        }
    }

    /** 26.x's name of getDragonUUID. */
    public UUID dragonUUID() {
        return dragonUUID;
    }

    public UUID getDragonUUID() {
        return dragonUUID;
    }

    public boolean hasPreviouslyKilledDragon() {
        return previouslyKilled;
    }

    public ServerBossEvent getDragonEvent() {
        return dragonEvent;
    }

    /** The fight's dragon was seen: the bar shows its health. */
    public void updateDragon(EnderDragon dragon) {
        if (dragon.getUUID().equals(dragonUUID)) {
            ticksSinceDragonSeen = 0;
            dragonEvent.setProgress(dragon.getHealth() / dragon.getMaxHealth());
        }
    }
}
