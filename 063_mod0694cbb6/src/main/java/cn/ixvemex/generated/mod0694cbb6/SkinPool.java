/*
 * Builds, once per server, the list of blade skins usable for a random look and caches it until
 * clear is called.
 */
package cn.ixvemex.generated.mod0694cbb6;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SkinPool {
    private static final Map<MinecraftServer, List<BladeCompat.Skin>> CACHE = new WeakHashMap<>();
    public static synchronized void clear() { CACHE.clear(); }
    /**
     * Auto-pooled named skins come first, then data-defined ones. The linked set drops duplicates
     * but keeps the first order, and the result is an immutable copy.
     */
    public static synchronized List<BladeCompat.Skin> get(ServerPlayer player) { return CACHE.computeIfAbsent(player.f_8924_, server -> { LinkedHashSet<BladeCompat.Skin> pool = new LinkedHashSet<>(); if (AddonConfig.get().autoPool()) pool.addAll(BladeCompat.namedSkins(server.m_206579_())); pool.addAll(AddonData.skins()); pool.removeIf(skin -> !valid(skin)); GeneratedMod.LOGGER.info("无形无相可用外观：{} 组", pool.size()); return List.copyOf(pool); }); }
    public static boolean valid(BladeCompat.Skin skin) { if (!skin.complete() || AddonConfig.get().excludedModels().contains(skin.model().toString())) return false; return safeAsset(skin.model(), ".obj") && safeAsset(skin.texture(), ".png"); }
    /**
     * Rejects paths that begin with a slash or contain "..", and requires the expected file
     * extension.
     */
    private static boolean safeAsset(ResourceLocation id, String extension) { String path = id.m_135815_(); return !path.startsWith("/") && !path.contains("..") && path.endsWith(extension); }
    private SkinPool() {}
}
