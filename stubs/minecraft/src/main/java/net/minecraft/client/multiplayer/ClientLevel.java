// Stand-in for Minecraft's ClientLevel: the world as the client sees it. Its entities, blocks and time
// are those of the server's level the client plays in (the client's own player in place of its server
// copy), as the server's packets would bring them.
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
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level == this && minecraft.getSingleplayerServer() != null ? minecraft.getSingleplayerServer().overworld().getGameTime() : super.getGameTime();
    }

    public TickRateManager tickRateManager() {
        return tickRateManager;
    }

    /** Plays a sound on this client only; the stand-in records it with the client's sound manager. */
    public void playLocalSound(double x, double y, double z, net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source,
                               float volume, float pitch, boolean distanceDelay) {
        net.minecraft.client.Minecraft.getInstance().getSoundManager().play(new net.minecraft.client.resources.sounds.SimpleSoundInstance(sound, volume, pitch));
    }

    @Override
    @SuppressWarnings("unchecked")
    public java.util.List<net.minecraft.client.player.AbstractClientPlayer> players() {
        return (java.util.List<net.minecraft.client.player.AbstractClientPlayer>) super.players();
    }
}
