/*
 * Holds a fixed, ordered list of seven vanilla villager tracks, each pairing an id, a translation
 * key and a SoundEvent, and looks them up by id. The id list is computed once from TRACKS and has
 * the same order.
 */
package cn.ixvemex.generated.wasd323232.sound;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * 原版村民音事件清单（非文件），
 * 每条是 (内部 id, 显示 i18n key, {@link SoundEvent})。
 */
public final class VillagerVanillaSounds {
    public record Track(String id, String nameKey, SoundEvent event) {
    }

    /** 有序列表（顺序模式按此排）。 */
    public static final List<Track> TRACKS = List.of(
            new Track("ambient", "sound.villager_vehicle.vanilla.ambient", SoundEvents.VILLAGER_AMBIENT),
            new Track("yes", "sound.villager_vehicle.vanilla.yes", SoundEvents.VILLAGER_YES),
            new Track("no", "sound.villager_vehicle.vanilla.no", SoundEvents.VILLAGER_NO),
            new Track("trade", "sound.villager_vehicle.vanilla.trade", SoundEvents.VILLAGER_TRADE),
            new Track("celebrate", "sound.villager_vehicle.vanilla.celebrate", SoundEvents.VILLAGER_CELEBRATE),
            new Track("hurt", "sound.villager_vehicle.vanilla.hurt", SoundEvents.VILLAGER_HURT),
            new Track("death", "sound.villager_vehicle.vanilla.death", SoundEvents.VILLAGER_DEATH)
    );

    /**
     * Built once when the class loads and unmodifiable; index 0 is "ambient" and index 6 is
     * "death".
     */
    private static final List<String> IDS = TRACKS.stream().map(Track::id).toList();

    public static List<String> ids() {
        return IDS;
    }

    /**
     * Searches all seven entries in order with case-sensitive equals, so "Yes" returns null. Null
     * or empty ids return null without searching.
     */
    public static Track byId(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        for (Track track : TRACKS) {
            if (track.id().equals(id)) {
                return track;
            }
        }
        return null;
    }

    /**
     * True exactly when byId finds a track.
     */
    public static boolean isKnownId(String id) {
        return byId(id) != null;
    }

    private VillagerVanillaSounds() {
    }
}
