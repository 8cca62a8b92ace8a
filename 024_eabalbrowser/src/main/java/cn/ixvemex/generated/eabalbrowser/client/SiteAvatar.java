/*
 * One volatile status string shared across threads, starting with fixed text.
 */
package cn.ixvemex.generated.eabalbrowser.client;

/** 官网头像同步的最近一条结果（/eabal site 状态里显示）。 */
public final class SiteAvatar {
    private SiteAvatar() {}

    public static volatile String lastMsg = "还没同步过";
}
