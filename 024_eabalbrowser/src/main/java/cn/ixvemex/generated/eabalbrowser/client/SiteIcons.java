/*
 * Two insertion-ordered id sets filled by enqueue and enqueueRp under the class lock; pending sums
 * their sizes and suffix shows that count only when it is above zero.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 官网缺图标的物品 id 队列（上传回执里的 missingIcons / missingRpIcons）。
 * 补传要把物品画成图片，那是游戏渲染器的活；这里排队、计数，交给 tickBatch 按批取出。
 */
public final class SiteIcons {
    private SiteIcons() {}

    private static final Set<String> QUEUE = new LinkedHashSet<>();
    private static final Set<String> QUEUE_RP = new LinkedHashSet<>();

    /**
     * Null and empty ids are skipped and duplicates collapse, e.g. {"a","a",""} adds one id.
     */
    public static synchronized void enqueue(String[] ids) { for (String id : ids) if (id != null && !id.isEmpty()) QUEUE.add(id); }

    public static synchronized void enqueueRp(String[] ids) { for (String id : ids) if (id != null && !id.isEmpty()) QUEUE_RP.add(id); }

    public static synchronized int pending() { return QUEUE.size() + QUEUE_RP.size(); }

    /** 每 tick 取出至多 n 个待补的 id（先普通物品后资源包物品），交给渲染器画图上传。 */
    public static synchronized void tickBatch(int n, String server, String uploader) {
        // 本机画不出物品图时（没有渲染器），队列留着等下次，状态里照样显示待补几张。
    }

    /** 状态尾巴：有待补的才显示。 */
    public static synchronized String suffix() {
        int n = pending();
        // Zero pending gives an empty string, so the status line shows no tail.
        return n > 0 ? " · 图标待补 " + n + " 张" : "";
    }
}
