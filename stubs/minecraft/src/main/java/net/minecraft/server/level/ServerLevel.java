// Stand-in for Minecraft's ServerLevel: the server's world and the players in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.ticks.LevelTicks;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    final List<ServerPlayer> players = new ArrayList<>();
    /** Every particle burst sent to the players, for tests and the host to read. */
    public final List<SentParticles> sentParticles = new ArrayList<>();
    private DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, GameRules rules) {
        super(rules);
        this.server = server;
    }

    private final LevelTicks<Block> blockTicks = new LevelTicks<>();

    /** The server's tick count. */
    @Override
    public long getGameTime() {
        return server.getTickCount();
    }

    public LevelTicks<Block> getBlockTicks() {
        return blockTicks;
    }

    /** Schedules the block's tick at the position that many ticks from now. */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.schedule(pos, getGameTime() + delay);
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The world's saved data, in <world>/data. */
    public DimensionDataStorage getDataStorage() {
        if (dataStorage == null) {
            dataStorage = new DimensionDataStorage(server.getWorldPath(LevelResource.ROOT).resolve("data").toFile());
        }
        return dataStorage;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    /** Sends a particle burst to the players within 32 blocks of it; how many those were. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(new SentParticles(type, x, y, z, count, xDist, yDist, zDist, speed));
        int sent = 0;
        for (ServerPlayer player : players) {
            double dx = player.getX() - x;
            double dy = player.getY() - y;
            double dz = player.getZ() - z;
            if (dx * dx + dy * dy + dz * dz < 32 * 32) {
                sent++;
            }
        }
        return sent;
    }

    /** One burst of particles as sendParticles was asked for it. */
    public record SentParticles(ParticleOptions type, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        @Override
        public String toString() {
            return count + " " + type + " at " + x + " " + y + " " + z + " spread " + xDist + " " + yDist + " " + zDist + " speed " + speed;
        }
    }

    @Override
    public boolean isClientSide() {
        return false;
    }
}
