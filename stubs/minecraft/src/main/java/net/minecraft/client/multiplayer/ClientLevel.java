// Stand-in for Minecraft's ClientLevel: the world as the client sees it. Its entities, blocks and time
// are those of the server's level the client plays in (the client's own player in place of its server
// copy), as the server's packets would bring them; its block entities are its own, filled from the server's.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.TickRateManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final TickRateManager tickRateManager = new TickRateManager();

    public ClientLevel() {
        super(new GameRules());
    }

    @Override
    public boolean isClientSide() {
        return true;
    }

    @Override
    public List<? extends Entity> getAllEntities() {
        Minecraft minecraft = Minecraft.getInstance();
        List<Entity> all = new ArrayList<>();
        // Empty unless this is the client's level and a singleplayer server runs; Minecraft's
        // client level keeps entities of its own.
        if (minecraft.level == this && minecraft.getSingleplayerServer() != null) {
            for (Entity entity : minecraft.getSingleplayerServer().overworld().getAllEntities()) {
                all.add(minecraft.player != null && entity.getUUID().equals(minecraft.player.getUUID()) ? minecraft.player : entity);
            }
        }
        return all;
    }

    /** The entities drawn: every one the client's level has. */
    public Iterable<Entity> entitiesForRendering() {
        return new ArrayList<>(getAllEntities());
    }

    /** The blocks the server's level holds, as its chunks bring them, where the client set none itself. */
    @Override
    public net.minecraft.world.level.block.state.BlockState getBlockState(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.state.BlockState own = super.getBlockState(pos);
        Minecraft minecraft = Minecraft.getInstance();
        return own.isAir() && minecraft.level == this && minecraft.getSingleplayerServer() != null
            ? minecraft.getSingleplayerServer().overworld().getBlockState(pos) : own;
    }

    /** The client's own block entity for each one of the server's level that it reads, as its chunk brings it. */
    private final java.util.Map<net.minecraft.world.level.block.entity.BlockEntity, net.minecraft.world.level.block.entity.BlockEntity> copies = new java.util.WeakHashMap<>();

    /** The block entity there: one the client set itself, else its own copy of the server level's one (a new block entity of its
     * type that took the server one's update tag, as a chunk's data brings it; the update packets fill it after, Level.sendBlockUpdated). */
    @Override
    public net.minecraft.world.level.block.entity.BlockEntity getBlockEntity(net.minecraft.core.BlockPos pos) {
        net.minecraft.world.level.block.entity.BlockEntity own = super.getBlockEntity(pos);
        Minecraft minecraft = Minecraft.getInstance();
        if (own != null || minecraft.level != this || minecraft.getSingleplayerServer() == null) {
            return own;
        }
        net.minecraft.world.level.block.entity.BlockEntity served = minecraft.getSingleplayerServer().overworld().getBlockEntity(pos);
        return served == null ? null : copies.computeIfAbsent(served, this::copyOf);
    }

    private net.minecraft.world.level.block.entity.BlockEntity copyOf(net.minecraft.world.level.block.entity.BlockEntity served) {
        if (served.getType() == null) {
            return served; // a stand-in vanilla block entity made without its type (a sign's, a lectern's) has no copy to make
        }
        net.minecraft.world.level.block.entity.BlockEntity copy = served.getType().create(served.getBlockPos(), served.getBlockState());
        copy.setLevel(this);
        copy.handleUpdateTag(served.getUpdateTag(registryAccess()), registryAccess());
        return copy;
    }

    /** A sound the client's own player makes plays at once on the client (others' come from the server). */
    @Override
    public void playSound(net.minecraft.world.entity.player.Player player, double x, double y, double z, net.minecraft.sounds.SoundEvent sound,
            net.minecraft.sounds.SoundSource source, float volume, float pitch) {
        if (player != null && player == Minecraft.getInstance().player) {
            Minecraft.getInstance().getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, volume, pitch));
        }
    }

    @Override
    public long getGameTime() {
        net.minecraft.server.level.ServerLevel server = serverLevel();
        return server != null ? server.getGameTime() : super.getGameTime();
    }

    /** The server's time of day, as its time packets bring it (at joining, each second and when /time changes it). */
    @Override
    public long getDayTime() {
        net.minecraft.server.level.ServerLevel server = serverLevel();
        return server != null ? server.getDayTime() : super.getDayTime();
    }

    /** The server's level this client plays in, if it is the client's level; null otherwise. */
    private net.minecraft.server.level.ServerLevel serverLevel() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == this && minecraft.getSingleplayerServer() != null ? minecraft.getSingleplayerServer().overworld() : null;
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    /** Plays a sound on this client only; the stand-in records it with the client's sound manager. */
    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
        // Position, source and distanceDelay are ignored here; Minecraft's plays the sound at the
        // position and, with distanceDelay, later the farther away it is.
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, volume, pitch));
    }

    /** Closes the connection to the world's server (the client's disconnect follows). */
    public void disconnect() {
    }

    private final java.util.Map<java.util.UUID, net.minecraft.client.player.RemotePlayer> remotePlayers = new java.util.HashMap<>();

    /** The players of the server's level: the client's own, and for each other one a RemotePlayer where the server has it. */
    @Override
    public java.util.List<net.minecraft.client.player.AbstractClientPlayer> players() {
        Minecraft minecraft = Minecraft.getInstance();
        List<net.minecraft.client.player.AbstractClientPlayer> players = new ArrayList<>();
        if (minecraft.level == this && minecraft.getSingleplayerServer() != null) {
            for (net.minecraft.server.level.ServerPlayer player : minecraft.getSingleplayerServer().overworld().players()) {
                if (minecraft.player != null && player.getUUID().equals(minecraft.player.getUUID())) {
                    players.add(minecraft.player);
                } else {
                    net.minecraft.client.player.RemotePlayer remote = remotePlayers.computeIfAbsent(player.getUUID(),
                        uuid -> new net.minecraft.client.player.RemotePlayer(this, player.getScoreboardName()));
                    remote.mirror(player);
                    players.add(remote);
                }
            }
        }
        return players;
    }

    /** How far through the day it is, as vanilla's sun angle: 0 at noon, 0.25 at dusk, 0.5 at midnight. */
    private float timeOfDayFraction() {
        double d = net.minecraft.util.Mth.frac(getDayTime() / 24000.0 - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    /** How dark the sky is: 0.2 at night to 1 at noon, less in rain and thunder. */
    public float getSkyDarken(float partialTick) {
        float f = 1.0F - (net.minecraft.util.Mth.cos(timeOfDayFraction() * ((float) Math.PI * 2.0F)) * 2.0F + 0.2F);
        f = 1.0F - net.minecraft.util.Mth.clamp(f, 0.0F, 1.0F);
        f *= 1.0F - getRainLevel(partialTick) * 5.0F / 16.0F;
        f *= 1.0F - getThunderLevel(partialTick) * 5.0F / 16.0F;
        return f * 0.8F + 0.2F;
    }

    /** The sky's colour over a position: a plains sky (0x78A7FF) as bright as the time of day. */
    public net.minecraft.world.phys.Vec3 getSkyColor(net.minecraft.world.phys.Vec3 pos, float partialTick) {
        // The position is ignored here; Minecraft's blends the sky colours of the biomes around
        // it.
        float brightness = net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.cos(timeOfDayFraction() * ((float) Math.PI * 2.0F)) * 2.0F + 0.5F, 0.0F, 1.0F);
        return new net.minecraft.world.phys.Vec3(0x78 / 255.0 * brightness, 0xA7 / 255.0 * brightness, 0xFF / 255.0 * brightness);
    }

    /** The clouds' colour: white as bright as the time of day. */
    public net.minecraft.world.phys.Vec3 getCloudColor(float partialTick) {
        float brightness = net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.cos(timeOfDayFraction() * ((float) Math.PI * 2.0F)) * 2.0F + 0.5F, 0.0F, 1.0F);
        // Rain and thunder leave the clouds this bright here; Minecraft's greys them.
        return new net.minecraft.world.phys.Vec3(0.9 * brightness + 0.1, 0.9 * brightness + 0.1, 0.85 * brightness + 0.15);
    }
}
