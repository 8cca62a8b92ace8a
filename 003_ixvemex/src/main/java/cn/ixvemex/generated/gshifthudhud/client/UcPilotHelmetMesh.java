package cn.ixvemex.generated.gshifthudhud.client;

/**
 * The pilot helmet model that UcPilotHelmetLayer draws; it is art not in the part, so the cache
 * holds nothing and invalidate (called on resource reload) has nothing to drop.
 */
public final class UcPilotHelmetMesh {
    /**
     * Only static members, so the class is never instantiated.
     */
    private UcPilotHelmetMesh() {
    }

    /**
     * Holds no state, so a reload before or after any draw leaves nothing behind.
     */
    public static void invalidate() {
    }
}
