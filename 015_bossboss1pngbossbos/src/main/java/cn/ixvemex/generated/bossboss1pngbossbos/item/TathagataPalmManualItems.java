package cn.ixvemex.generated.bossboss1pngbossbos.item;

/** Shared constants for the 如来神掌之书籍. */
public final class TathagataPalmManualItems {
    private TathagataPalmManualItems() {
    }

    /** Curios mod id. */
    public static final String CURIOS_MOD_ID = "curios";

    /** Curios hands slot identifier. */
    public static final String HANDS_SLOT = "hands";
}
