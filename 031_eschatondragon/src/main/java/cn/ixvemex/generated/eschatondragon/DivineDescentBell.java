/*
 * Queues a two-strike bell sound on the server and plays it to every online player once each
 * strike's game tick is reached. schedule turns the current overworld game time into fire times
 * and adds them to a shared pending list. The post-tick handler scans that list every tick,
 * removes each entry that is due, and plays only those that are not too old.
 */
package cn.ixvemex.generated.eschatondragon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "eschaton_dragon")
public final class DivineDescentBell {
    /**
     * Gap between strikes: with REPEATS at 2, a call at game time 1000 queues 1000 and 1110.
     */
    private static final int INTERVAL_TICKS = 110;
    private static final int REPEATS = 2;
    /**
     * A due entry older than this is dropped without playing; for example, fireAt 1000 first seen
     * at now 1250 is removed silently.
     */
    private static final long STALE_TICKS = 200L;
    private static final List<Long> PENDING = new ArrayList<>();

    private DivineDescentBell() {
    }

    public static void schedule(MinecraftServer server) {
        long now = server.overworld().getGameTime();
        for (int i = 0; i < REPEATS; i++) {
            PENDING.add(now + i * (long) INTERVAL_TICKS);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        long now = server.overworld().getGameTime();
        Iterator<Long> iterator = PENDING.iterator();
        while (iterator.hasNext()) {
            long fireAt = iterator.next();
            if (fireAt > now) {
                continue;
            }
            iterator.remove();
            // Due entries are removed whether or not they play, so each queued time fires at most
            // once.
            if (now - fireAt > STALE_TICKS) {
                continue;
            }
            play(server);
        }
    }

    private static void play(MinecraftServer server) {
        // One seed is shared by all packets of a strike, so every player gets the same random
        // sound variant.
        long seed = server.overworld().random.nextLong();
        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            // Each player gets the sound at their own position on the MASTER channel, so distance
            // to any source never matters.
            target.connection.send(new ClientboundSoundPacket(GeneratedMod.DIVINE_DESCENT_BELL,
                    SoundSource.MASTER, target.getX(), target.getY(), target.getZ(), 1.0F, 1.0F, seed));
        }
    }
}
