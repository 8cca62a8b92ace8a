/*
 * Supplies the banner pattern layers for the invasion flag: one layer of the invasion pattern in
 * purple. ensurePattern fills a stack only when it has no pattern yet, and takes the layers from
 * the running server's registries on the server thread. Otherwise the stack is left as is, so a
 * later call can fill it.
 */
package cn.ixvemex.generated.machinerylegend.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BannerPattern;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 入侵旗帜纹样：颜色固定为紫色，纹样从旗帜纹样注册表中查找；
 * 仅在服务端线程中把解析出的 BannerPatternLayers 写入尚无纹样的物品。
 */
public final class InvasionFlagPatterns {

    public static final ResourceKey<BannerPattern> INVASION = ResourceKey.create(Registries.BANNER_PATTERN,
            ResourceLocation.fromNamespaceAndPath("machinery_legend", "invasion"));
    public static final DyeColor COLOR = DyeColor.PURPLE;

    private InvasionFlagPatterns() {
    }

    public static void ensurePattern(ItemStack stack) {
        // Existing patterns are never overwritten, so repeat calls leave the stack unchanged.
        if (stack.isEmpty() || stack.has(DataComponents.BANNER_PATTERNS)) {
            return;
        }
        BannerPatternLayers layers = serverLayers();
        if (layers != null) {
            stack.set(DataComponents.BANNER_PATTERNS, layers);
        }
    }

    @Nullable
    private static BannerPatternLayers serverLayers() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no server, or when called from another thread such as the client's, the result is
        // null and nothing is written.
        if (server == null || !server.isSameThread()) {
            return null;
        }
        return resolve(server.registryAccess());
    }

    @Nullable
    private static BannerPatternLayers resolve(HolderLookup.Provider provider) {
        if (provider == null) {
            return null;
        }
        // If the registry or the invasion entry is missing, the result is null rather than an
        // exception.
        return provider.lookup(Registries.BANNER_PATTERN)
                .flatMap(lookup -> lookup.get(INVASION))
                .map(holder -> new BannerPatternLayers(List.of(
                        new BannerPatternLayers.Layer(holder, COLOR)
                )))
                .orElse(null);
    }
}
