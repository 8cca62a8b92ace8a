package cn.ixvemex.generated.projectileoverhaul;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dev shoots from 0 0 0 at targets standing at x 0 10, each at its own x, so that shots flying on meet no other target. */
class ProjectileImpactTest {
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    static String run(String line) {
        return String.join("\n", host.run(line));
    }

    /** A player joins and stands at x 0 10; Dev acts again. */
    static ServerPlayer target(String name, int x) {
        run("join " + name);
        run("/tp " + x + " 0 10");
        ServerPlayer player = host.player();
        run("as Dev");
        return player;
    }

    @Test
    void takesOverTheHitEvenWhenCancelledAndDealsItOnce() {
        // Registered on the global bus and never removed, so every later impact in this class runs
        // cancelled too, and the hits must still land.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, false, ProjectileImpactEvent.class, event -> event.setCanceled(true));
        ServerPlayer ann = target("Ann", 0);
        String out = run("shoot minecraft:arrow Ann");
        // speed 3 x base damage 2, once (Forge's own hit is skipped); the arrow sticks: one more arrow, and it is gone
        assertEquals(14.0F, ann.getHealth());
        assertEquals(1, ann.getArrowCount());
        assertTrue(out.contains("minecraft:arrow: gone"), out);
        assertTrue(out.contains("Sound: minecraft:entity.arrow.hit"), out);
        assertTrue(out.contains("[Dev packet] game event arrow_hit_player"), out);
        assertEquals(ann, host.player().getLastHurtMob());
    }

    @Test
    void criticalBurningArrowWithPunchSetsFireAndKnocksBack() {
        ServerPlayer bob = target("Bob", 10);
        int packets = host.player().connection.sent.size();
        String out = run("shoot minecraft:arrow Bob crit fire punch 2 silent");
        // 6 plus a bonus of 0 to 4
        assertTrue(bob.getHealth() >= 10.0F && bob.getHealth() <= 14.0F, "health " + bob.getHealth());
        assertEquals(100, bob.getRemainingFireTicks());
        // 2 x 0.6 along the flight's horizontal direction, 0.1 up
        assertEquals(1.2, Math.hypot(bob.getDeltaMovement().x, bob.getDeltaMovement().z), 1e-9);
        assertEquals(0.1, bob.getDeltaMovement().y, 1e-9);
        // a silent arrow makes no sound and tells the shooter nothing
        assertFalse(out.contains("Sound:"), out);
        // The shooter got no packet at all from the silent shot.
        assertEquals(packets, host.player().connection.sent.size());
    }

    @Test
    void tippedAndSpectralArrowsGiveTheirEffects() {
        ServerPlayer cal = target("Cal", 20);
        run("shoot minecraft:arrow Cal potion minecraft:poison effect minecraft:speed");
        // 112 ticks of poison and 200 of speed are what these shot settings give.
        assertTrue(cal.getActiveEffects().toString().contains("effect.minecraft.poison x 1, Duration: 112"), cal.getActiveEffects().toString());
        assertTrue(cal.getActiveEffects().toString().contains("effect.minecraft.speed x 1, Duration: 200"), cal.getActiveEffects().toString());
        ServerPlayer dee = target("Dee", 30);
        run("shoot minecraft:spectral_arrow Dee");
        assertTrue(dee.getActiveEffects().toString().contains("effect.minecraft.glowing x 1, Duration: 200"), dee.getActiveEffects().toString());
    }

    @Test
    void piercingArrowCountsHitsAndIsGoneOnTheLastOne() {
        target("Eva", 40);
        // Eva and Fay stand at the same x, so after going through Eva the arrow meets Fay next
        // tick.
        ServerPlayer fay = target("Fay", 40);
        String first = run("shoot minecraft:arrow Eva pierce 1");
        // the first of two hits: the arrow flies on, and a piercing arrow adds no arrow to the target
        assertTrue(first.contains("minecraft:arrow: motion"), first);
        assertEquals(0, host.server().getPlayerList().getPlayerByName("Eva").getArrowCount());
        // Fay stands at the same place: the arrow's next tick hits her, the second hit, and it is gone
        long arrows = arrows();
        run("tick");
        assertEquals(14.0F, fay.getHealth());
        assertEquals(arrows - 1, arrows());
    }

    static long arrows() {
        return host.player().serverLevel().getAllEntities().stream().filter(e -> e.getType() == EntityType.ARROW).count();
    }

    @Test
    void refusedHitFallsBackToGenericDamageOrBounces() {
        // an enderman refuses arrows: generic damage lands, without fire; the arrow flies on
        run("as Dev");
        run("/tp 50 0 10");
        run("/summon minecraft:enderman");
        run("/tp 0 0 0");
        String out = run("shoot minecraft:arrow minecraft:enderman fire");
        // Health 34 is 40 - 6: generic damage landed; fire 0 shows the arrow's fire did not.
        assertTrue(out.contains("entity.minecraft.enderman: health 34.0, fire 0 ticks, arrows 0"), out);
        assertTrue(out.contains("minecraft:arrow: motion"), out);
        // a creative player refuses both: its fire comes back and the arrow turns back at a tenth of its speed
        ServerPlayer gus = target("Gus", 60);
        run("as Gus");
        run("/gamemode creative");
        run("as Dev");
        // 7 ticks of fire that the refused hit leaves in place; one tick later it is 6.
        gus.setRemainingFireTicks(7);
        out = run("shoot minecraft:arrow Gus fire");
        assertEquals(20.0F, gus.getHealth());
        assertEquals(6, gus.getRemainingFireTicks());
        assertTrue(out.contains(", yaw 180.0"), out);
    }

    @Test
    void tridentHitsBouncesAndCallsLightningInThunder() {
        ServerPlayer hal = target("Hal", 70);
        String out = run("shoot minecraft:trident Hal channeling");
        // 20 - 8 = 12.
        assertEquals(12.0F, hal.getHealth());
        assertTrue(out.contains("Sound: minecraft:item.trident.hit") && out.contains("volume 1.0"), out);
        ThrownTrident trident = (ThrownTrident) host.player().serverLevel().getAllEntities().stream().filter(e -> e instanceof ThrownTrident).findFirst().get();
        CompoundTag data = new CompoundTag();
        trident.addAdditionalSaveData(data);
        assertTrue(data.getBoolean("DealtDamage"));
        assertEquals(0.025, trident.getDeltaMovement().length(), 1e-9);
        // having dealt its damage, it hits no one else
        ServerPlayer lee = target("Lee", 70);
        run("tick");
        assertEquals(20.0F, lee.getHealth());

        run("/weather thunder");
        target("Ivy", 80);
        out = run("shoot minecraft:trident Ivy channeling");
        assertTrue(out.contains("Lightning bolt at 80 0 10, caused by Dev"), out);
        assertTrue(out.contains("Sound: minecraft:item.trident.thunder") && out.contains("volume 5.0"), out);
        // under a roof, or without Channeling, no bolt
        target("Jo", 90);
        // A stone block at y 5 over Jo at 90 0 10 keeps the sky from the target, so no bolt.
        host.player().level().setBlock(new BlockPos(90, 5, 10), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(run("shoot minecraft:trident Jo channeling").contains("Lightning"));
        target("Kim", 100);
        assertFalse(run("shoot minecraft:trident Kim").contains("Lightning"));
        // Cleared so later tests do not run in thunder.
        run("/weather clear");
    }
}
