/*
 * Holds negative entity event ids for visual effects, plus a test that recognises them.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

// 视觉效果用的实体事件号。
public final class EmpressEntityEvents {
    public static final byte PHASE_CHANGE = -101;
    public static final byte DEFEAT = -102;
    public static final byte CRYSTAL_PULSE = -103;

    private EmpressEntityEvents() {
    }

    /**
     * True only for the three ids declared here.
     */
    public static boolean isVisual(byte event) {
        return event == PHASE_CHANGE || event == DEFEAT || event == CRYSTAL_PULSE;
    }
}
