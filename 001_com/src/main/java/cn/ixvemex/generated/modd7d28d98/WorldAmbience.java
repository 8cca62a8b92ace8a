/*
 * Tracks which region of the lost_sea dimension each server player stands in and gives them
 * ambient feedback about it. Once every 20 ticks, onPlayerTick looks up the region at the player's
 * block position through LawRegions.at and compares it with the region cached in that player's
 * RegionView. It then sends enter/leave or event messages and plays an ambient sound. Every
 * player's UUID keys a shared static VIEWS map, and each entry owns a per-player boss bar. The
 * logout, dimension-change, respawn and server-stop handlers, plus leaving the dimension, remove
 * entries through removeView, which also calls m_7706_ on the bar.
 */
package cn.ixvemex.generated.modd7d28d98;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "mod_d7d28d98", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorldAmbience {

    /**
     * Key compared against the player's current level to decide whether any ambience applies.
     */
    public static final ResourceKey<Level> LOST_SEA =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("mod_d7d28d98", "lost_sea"));

    /**
     * Per-player state keyed by UUID, touched only from the event handlers in this class. An entry
     * is created lazily on the first checked tick in the dimension and dropped whenever the player
     * leaves, logs out, respawns or the server stops.
     */
    private static final Map<UUID, RegionView> VIEWS = new HashMap<>();
    private static final DustParticleOptions TIDE_COLOR = new DustParticleOptions(new Vector3f(0.20F, 0.85F, 1.0F), 1.5F);
    private static final DustParticleOptions ECHO_COLOR = new DustParticleOptions(new Vector3f(0.75F, 0.30F, 1.0F), 1.5F);
    private static final DustParticleOptions DUST_COLOR = new DustParticleOptions(new Vector3f(1.0F, 0.80F, 0.30F), 1.5F);

    /**
     * Runs only in the END phase and only for server-side players. In any other dimension it
     * discards the player's view so that re-entering counts as a fresh region change.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        if (!level.m_46472_().equals(LOST_SEA)) {
            removeView(player.m_20148_());
            return;
        }
        // Throttles the work to one pass per 20 ticks of the level's time, so time 40 runs and
        // time 41 returns early.
        if (level.m_46467_() % 20L != 0L) {
            return;
        }
        int x = player.m_20183_().m_123341_();
        int z = player.m_20183_().m_123343_();
        LawRegions.Region current = LawRegions.at(level.m_7328_(), x, z);
        // A player newly seen here has no cached region, so previous is null, changed is true and
        // the enter message goes out without a leave part.
        RegionView view = VIEWS.computeIfAbsent(player.m_20148_(), ignored -> new RegionView(player));
        LawRegions.Region previous = view.region;
        boolean changed = !current.equals(previous);
        int phase = current.phase(level.m_46467_());
        boolean active = current.active(level.m_46467_());
        // True only on the first checked tick of an active period. That happens either because the
        // region just changed while active, or because the same region went from inactive to
        // active, so the event message is sent once, not every second.
        boolean activeStarted = active && (changed || !view.active);
        view.region = current;
        view.active = active;
        view.bar.m_8321_(false);
        // A region change always takes priority over the event message; when both apply, only the
        // enter/leave text is sent.
        if (changed) {
            MutableComponent message = Component.m_237119_();
            if (previous != null) {
                message.m_7220_(Component.m_237110_("region.mod_d7d28d98.leave", name(previous))).m_7220_(Component.m_237113_("  "));
            }
            player.m_5661_(message.m_7220_(Component.m_237110_(
                    "region.mod_d7d28d98.enter",
                    name(current),
                    Component.m_237115_("region.mod_d7d28d98." + current.kind().id() + ".description"))), false);
        } else if (activeStarted) {
            player.m_5661_(Component.m_237115_("event.mod_d7d28d98." + current.kind().id()), false);
        }
        // Sound plays on a region change, at the start of an active period, or on checked ticks
        // while active with phase 30. Active periods use 0.22 volume against 0.12 otherwise, and
        // DUST regions use a different sound and a higher pitch (0.70 vs 0.55).
        if (changed || activeStarted || active && phase == 30) {
            player.m_6330_(current.kind() == LawRegions.Kind.DUST ? SoundEvents.f_144243_ : SoundEvents.f_11689_.m_203334_(),
                    SoundSource.AMBIENT, active ? 0.22F : 0.12F, current.kind() == LawRegions.Kind.DUST ? 0.70F : 0.55F);
        }
    }

    /**
     * Emits particles around the player for the given region kind, with 24 base particles while
     * active and 8 otherwise.
     */
    private static void showField(
            ServerPlayer player, LawRegions.Kind kind, boolean active, long gameTime) {
        ServerLevel level = player.m_284548_();
        int count = active ? 24 : 8;
        switch (kind) {
            case TIDE -> {
                level.m_8624_(player, ParticleTypes.f_123789_, false, player.m_20185_(),
                        player.m_20186_() + 0.6D, player.m_20189_(), count, 6.0D, 0.4D, 6.0D, 0.015D);
                // Six points spaced π/3 apart on a 4-block ring; the whole ring's angle advances
                // by π/3 for every 40 ticks of gameTime.
                for (int point = 0; point < 6; point++) {
                    double angle = (gameTime / 40.0D + point) * Math.PI / 3.0D;
                    level.m_8624_(player, ParticleTypes.f_123810_, false,
                            player.m_20185_() + Math.cos(angle) * 4.0D, player.m_20186_() + 0.3D,
                            player.m_20189_() + Math.sin(angle) * 4.0D, 0, 0.0D, 0.06D, 0.0D, 1.0D);
                }
            }
            case ECHO -> {
                level.m_8624_(player, ParticleTypes.f_123809_, false, player.m_20185_(),
                        player.m_20186_() + 1.5D, player.m_20189_(), count, 5.0D, 1.0D, 5.0D, 0.02D);
                int mastered = active ? 16 : 12;
                // The ring radius steps with gameTime/20 modulo 4, giving 3.0, 3.6, 4.2 or 4.8
                // blocks; for example gameTime 100 gives 5 mod 4 = 1, so 3.6.
                double radius = 3.0D + Math.floorMod(gameTime / 20L, 4L) * 0.6D;
                for (int point = 0; point < mastered; point++) {
                    double angle = point * 2.0D * Math.PI / mastered;
                    level.m_8624_(player, ECHO_COLOR, false, player.m_20185_() + Math.cos(angle) * radius,
                            player.m_20186_() + 1.2D, player.m_20189_() + Math.sin(angle) * radius, 1, 0.03D, 0.03D, 0.03D, 0.0D);
                }
            }
            case DUST -> {
                for (int point = 0; point < count; point++) {
                    // Each point gets a fixed angular step from its index plus a slow drift with
                    // gameTime. The radius cycles through 2.0 to 6.8 in 1.2 steps (point % 5), and
                    // the height cycles 4 to 6 blocks above the player (point % 3).
                    double angle = point * 2.399963229728653D + gameTime / 60.0D;
                    double radius = 2.0D + point % 5 * 1.2D;
                    level.m_8624_(player, ParticleTypes.f_123810_, false,
                            player.m_20185_() + Math.cos(angle) * radius,
                            player.m_20186_() + 4.0D + point % 3, player.m_20189_() + Math.sin(angle) * radius,
                            0, 0.0D, -0.08D, 0.0D, 1.0D);
                }
            }
        }
    }

    /**
     * On each axis it picks whichever region edge is nearer the player and draws it only within 16
     * blocks. For example, with minX 0, maxX 100 and the player at x 10, the edge at 0 is chosen
     * and drawn.
     */
    private static void showBoundary(ServerPlayer player, LawRegions.Region region) {
        double x = player.m_20185_() - region.minX() < region.maxX() - player.m_20185_() ? region.minX() : region.maxX();
        double z = player.m_20189_() - region.minZ() < region.maxZ() - player.m_20189_() ? region.minZ() : region.maxZ();
        if (Math.abs(player.m_20185_() - x) <= 16.0D) {
            drawEdge(player, region, true, x);
        }
        if (Math.abs(player.m_20189_() - z) <= 16.0D) {
            drawEdge(player, region, false, z);
        }
    }

    /**
     * With fixedZ true, line is an X value and the particle columns run along Z; with false, line
     * is a Z value and they run along X.
     */
    private static void drawEdge(
            ServerPlayer player, LawRegions.Region region, boolean fixedZ, double line) {
        // Snaps the player's coordinate down to an even number so columns keep a stable 2-block
        // grid; floorDiv rounds toward negative infinity, so -3 becomes -4 rather than -2.
        int playerEdge = Math.floorDiv(fixedZ ? player.m_20183_().m_123343_() : player.m_20183_().m_123341_(), 2) * 2;
        // Nine columns from -8 to +8 around the snapped coordinate, each skipped if it falls
        // outside the region's range on that axis.
        for (int offset = -8; offset <= 8; offset += 2) {
            double edge = playerEdge + (double) offset;
            if (fixedZ ? edge < region.minZ() || edge > region.maxZ() : edge < region.minX() || edge > region.maxX()) {
                continue;
            }
            // Three particles per column, at 0.3, 1.8 and 3.3 blocks above the player's feet
            // height.
            for (int height = 0; height < 3; height++) {
                player.m_284548_().m_8624_(player, color(region.kind()), false,
                        fixedZ ? line : edge, player.m_20186_() + 0.3D + height * 1.5D,
                        fixedZ ? edge : line, 1, 0.025D, 0.05D, 0.025D, 0.0D);
            }
        }
    }

    private static ParticleOptions color(LawRegions.Kind kind) {
        return switch (kind) {
            case TIDE -> TIDE_COLOR;
            case ECHO -> ECHO_COLOR;
            case DUST -> DUST_COLOR;
        };
    }

    private static BossEvent.BossBarColor barColor(LawRegions.Kind kind) {
        return switch (kind) {
            case TIDE -> BossEvent.BossBarColor.BLUE;
            case ECHO -> BossEvent.BossBarColor.PURPLE;
            case DUST -> BossEvent.BossBarColor.YELLOW;
        };
    }

    private static Component name(LawRegions.Region region) {
        return Component.m_237115_("region.mod_d7d28d98." + region.kind().id());
    }

    /**
     * Detaches the bar before forgetting the view; a missing entry is simply ignored.
     */
    private static void removeView(UUID playerId) {
        RegionView view = VIEWS.remove(playerId);
        if (view != null) {
            view.bar.m_7706_();
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            removeView(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            removeView(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            removeView(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Every remaining bar gets m_7706_ before the map is emptied, so no view outlives the
        // server.
        VIEWS.values().forEach(view -> view.bar.m_7706_());
        VIEWS.clear();
    }

    private WorldAmbience() {
    }

    /**
     * Cached per-player region state; region stays null until the first tick in the dimension
     * assigns it.
     */
    private static final class RegionView {
        private final ServerBossEvent bar = new ServerBossEvent(
                Component.m_237119_(), BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);
        private LawRegions.Region region;
        private boolean active;

        /**
         * The bar is created with an empty title and immediately registered to the one player this
         * view belongs to.
         */
        private RegionView(ServerPlayer player) {
            this.bar.m_142711_(1.0F);
            this.bar.m_6543_(player);
        }
    }
}
