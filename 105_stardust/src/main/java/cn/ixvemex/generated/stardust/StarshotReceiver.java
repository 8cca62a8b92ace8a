package cn.ixvemex.generated.stardust;

/**
 * 星矢命中结果的回调接收方。
 */
public interface StarshotReceiver {
    /** @param hit true=命中 / false=未命中 */
    void onStarshotHit(boolean hit);
}
