package cn.ixvemex.generated.swarmdrones.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Client-side store of the downed player's revive candidate set. A freshness timeout is enforced on
 * read so targets silently disappear from the UI when updates stop (mirrors {@link ClientTeamHud}).
 */
public final class ClientReviveState {

    private static final long STALE_MS = 4000L;

    /**
     * @param uuid the reviver's UUID
     * @param name display name
     * @param cost the attached revive fee
     */
    public record Target(UUID uuid, String name, int cost) {
    }

    private static volatile List<Target> targets = List.of();
    private static volatile long lastUpdateMs = 0L;

    private ClientReviveState() {
    }

    public static void set(List<Target> list) {
        // A null list is stored as empty; otherwise the list is copied so later changes by the
        // caller don't reach the stored set.
        List<Target> next = list == null ? List.of() : new ArrayList<>(list);
        targets = Collections.unmodifiableList(next);
        lastUpdateMs = System.currentTimeMillis();
    }

    public static void clear() {
        targets = List.of();
        // Zero makes every read stale at once, so targets() stays empty until the next set().
        lastUpdateMs = 0L;
    }

    public static List<Target> targets() {
        // A set older than 4000 ms reads as empty, so the revive targets drop off the UI once
        // updates stop, with no explicit clear.
        if (System.currentTimeMillis() - lastUpdateMs > STALE_MS) return List.of();
        return targets;
    }

    public static int count() {
        return targets().size();
    }

    public static boolean hasTargets() {
        return !targets().isEmpty();
    }

    /**
     * The first candidate in the received order, or {@code null} when there are no candidates.
     */
    public static Target preferredTarget() {
        List<Target> list = targets();
        // Index 0 is taken as preferred, so the sender's ordering decides the default target.
        return list.isEmpty() ? null : list.get(0);
    }
}
