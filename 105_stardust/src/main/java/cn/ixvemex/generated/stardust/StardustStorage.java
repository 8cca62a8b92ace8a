package cn.ixvemex.generated.stardust;

/**
 * 可存储星屑的容器契约。
 */
public interface StardustStorage {

    /** 已存储的星屑量。 */
    int stardustStored();

    /**
     * 接收最多 {@code amount} 单位星屑，返回实际接收的数量。
     */
    int receiveStardust(int amount);

    /** 星屑转移后调用。 */
    void onStardustTransfer();
}
