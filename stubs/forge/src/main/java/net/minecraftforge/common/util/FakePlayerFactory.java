// Stand-in for Forge's FakePlayerFactory: the fake players of each level, one per profile.
package net.minecraftforge.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final GameProfile MINECRAFT = new GameProfile(UUID.fromString("41C82C87-7AfB-4024-BA57-13D2C99CAE77"), "[Minecraft]");
    private static final Map<String, FakePlayer> PLAYERS = new HashMap<>();

    private FakePlayerFactory() {
    }

    public static FakePlayer getMinecraft(ServerLevel level) {
        return get(level, MINECRAFT);
    }

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        // The key is the dimension plus the profile id, unlike Forge's level-and-profile key, so a
        // later level of the same dimension reuses the cached player.
        return PLAYERS.computeIfAbsent(level.dimension() + "/" + profile.getId(), key -> new FakePlayer(level, profile));
    }
}
