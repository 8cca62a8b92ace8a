// Stand-in for NeoForge's FakePlayer: a server player that no client drives (machines, automation).
package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, String name) {
        super(level.getServer(), level, name);
    }

    /** NeoForge's form: the profile's name (the stand-in's players are named, not keyed by the profile's id). */
    public FakePlayer(ServerLevel level, com.mojang.authlib.GameProfile profile) {
        this(level, profile.getName());
    }
}
