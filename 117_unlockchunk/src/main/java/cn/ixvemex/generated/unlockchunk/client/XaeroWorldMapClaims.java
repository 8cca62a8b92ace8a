/*
 * Keeps a claims highlighter installed in the Xaero world map, driven by repeated tick calls. A
 * registry not seen before gets the highlighter injected by reflection and its world's highlight
 * caches cleared; after that, any change in the ClientUnlocks version clears those caches again.
 */
package cn.ixvemex.generated.unlockchunk.client;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;
import xaero.map.highlight.AbstractHighlighter;
import xaero.map.highlight.HighlighterRegistry;
import xaero.map.world.MapWorld;

/**
 * 把我们的高亮器挂到 Xaero 世界地图上。
 *
 * <p>这里是从注册表里<b>反射</b>出它自己维护的列表，把我们的挂进去，不动原有的。</p>
 */
final class XaeroWorldMapClaims {

    /** 挂过的那份注册表——换成新的就重挂。 */
    private static HighlighterRegistry injected;

    private XaeroWorldMapClaims() {
    }

    /** 上次处理过的解锁版本号；初始为最小值，保证首次必清。 */
    private static long seenVersion = Long.MIN_VALUE;

    /** 注册表换了就重挂，解锁版本变了就清高亮缓存。 */
    static void tick() {
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (session == null || !session.isUsable()) {
            return;
        }
        MapProcessor processor = session.getMapProcessor();
        if (processor == null) {
            return;
        }
        HighlighterRegistry registry = processor.getHighlighterRegistry();
        if (registry == null) {
            return;
        }
        // injected is assigned only after inject returns, so if inject throws, the next tick
        // retries the same registry.
        if (registry != injected) {
            inject(registry);
            injected = registry;
            // 新挂的提供者对已有瓦片从未跑过，不管版本号都得清一次。
            seenVersion = Long.MIN_VALUE;
            clearHighlights(processor);
        }
        // Inequality rather than ordering is checked, so any change, even to a lower version,
        // triggers a clear.
        long version = ClientUnlocks.version();
        if (version != seenVersion) {
            seenVersion = version;
            clearHighlights(processor);
        }
    }

    /** 清掉当前世界所有缓存的高亮哈希，让高亮重新计算。 */
    private static void clearHighlights(MapProcessor processor) {
        MapWorld world = processor.getMapWorld();
        if (world == null) {
            return;
        }
        world.clearAllCachedHighlightHashes();
    }

    private static void inject(HighlighterRegistry registry) {
        try {
            Field field = findHighlighterListField();
            field.setAccessible(true);
            Object raw = field.get(registry);
            // A missing or non-List value starts an empty list; working on a copy leaves the
            // registry's old list object untouched until the whole field is replaced below.
            List<AbstractHighlighter> list = raw instanceof List<?> existing
                    ? new ArrayList<>((List<AbstractHighlighter>) existing)
                    : new ArrayList<>();
            // 列表里可能已有先前挂上的我们的高亮器，按类摘掉再加，免得画两遍。
            list.removeIf(highlighter -> highlighter instanceof XaeroClaimsHighlighter);
            list.add(new XaeroClaimsHighlighter());
            field.set(registry, list);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Reflection failures and runtime errors alike surface as one IllegalStateException
            // carrying the cause.
            throw new IllegalStateException("无法把高亮器挂进 Xaero 世界地图", e);
        }
    }

    /** 找到注册表里第一个 List 类型的字段。 */
    private static Field findHighlighterListField() throws NoSuchFieldException {
        // Only fields declared directly on HighlighterRegistry are scanned, in whatever order
        // getDeclaredFields returns them.
        for (Field field : HighlighterRegistry.class.getDeclaredFields()) {
            if (List.class.isAssignableFrom(field.getType())) {
                return field;
            }
        }
        throw new NoSuchFieldException("HighlighterRegistry 里没有找到 List 类型的字段");
    }
}
