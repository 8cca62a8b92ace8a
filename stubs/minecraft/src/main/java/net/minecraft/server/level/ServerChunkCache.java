// Stand-in for Minecraft's ServerChunkCache: a server level's chunks and the generator that makes them;
// the generator is the overworld's noise generator over the stand-in's plains, or the one the world was
// created with (set by whoever creates it).
package net.minecraft.server.level;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

public class ServerChunkCache {
    public ChunkGenerator generator = new NoiseBasedChunkGenerator(new BiomeSource.Fixed(Holder.direct(Biome.PLAINS)),
        Holder.direct(NoiseGeneratorSettings.OVERWORLD));

    private final ServerLevel level;

    /** The chunks players are sent. */
    public final ChunkMap chunkMap = new ChunkMap();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The block there changed: players watching it are sent it (the stand-in's clients read the server's blocks). */
    public void blockChanged(net.minecraft.core.BlockPos pos) {
    }

    /** The chunk if it is loaded, without loading it. */
    public net.minecraft.world.level.chunk.LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return level.hasChunk(chunkX, chunkZ) ? level.getChunk(chunkX, chunkZ) : null;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    /** Sends the packet to the players tracking the entity, and to the entity if a player (the stand-in's
     * clients see the server's entities, so nothing needs to go). */
    public void broadcastAndSend(net.minecraft.world.entity.Entity entity, net.minecraft.network.protocol.Packet<?> packet) {
    }

    /** Sends the packet to the players tracking the entity (as broadcastAndSend, nothing needs to go here). */
    public void broadcast(net.minecraft.world.entity.Entity entity, net.minecraft.network.protocol.Packet<?> packet) {
    }

    private net.minecraft.world.level.levelgen.RandomState randomState;

    /** The noise the generator samples with. */
    public net.minecraft.world.level.levelgen.RandomState randomState() {
        // It is built with no noise settings or seed passed; the game's comes from the noise
        // settings and the world's seed.
        if (randomState == null) randomState = new net.minecraft.world.level.levelgen.RandomState();
        return randomState;
    }

    /** The tickets held: "type chunk level value" each, in order of adding. */
    private final java.util.List<String> tickets = new java.util.ArrayList<>();

    /** Keeps the chunks around that chunk loaded (the stand-in keeps every chunk loaded; the ticket is recorded). */
    public <T> void addRegionTicket(TicketType<T> type, net.minecraft.world.level.ChunkPos pos, int distance, T value) {
        tickets.add(type + " " + pos + " " + distance + " " + value);
    }

    public <T> void removeRegionTicket(TicketType<T> type, net.minecraft.world.level.ChunkPos pos, int distance, T value) {
        tickets.remove(type + " " + pos + " " + distance + " " + value);
    }

    /** The tickets held now. */
    public java.util.List<String> tickets() {
        return java.util.List.copyOf(tickets);
    }

    /** The chunk source's tick: sends what chunk tracking holds back (the stand-in's client sees the server's world: nothing). */
    public void tick(java.util.function.BooleanSupplier hasTimeLeft, boolean tickChunks) {
    }
}
