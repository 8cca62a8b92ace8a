/*
 * A pin's remaining count is active only from 1 up to HOLD inclusive.
 */
package cn.ixvemex.generated.bossboss5f6f;

/**
 * 黑枪钉住的持续时间与剩余时间判定。
 */
public final class BlackSpearGeometry
{
    public static final int HOLD = 60;

    private BlackSpearGeometry()
    {
    }

    public static boolean activePin(long remaining)
    {
        return remaining > 0L && remaining <= HOLD;
    }
}
