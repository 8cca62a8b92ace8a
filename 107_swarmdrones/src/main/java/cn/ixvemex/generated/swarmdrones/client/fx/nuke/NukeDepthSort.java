/*
 * Orders n indices from far to near by dropping their depth keys into 257 linear bins spanning 0
 * to the largest key. The arrays are reused between calls, so order() holds the result of the
 * latest sortFarToNear only until the next call.
 */
package cn.ixvemex.generated.swarmdrones.client.fx.nuke;

/**
 * 分桶深度排序。本函数只产出远→近顺序，由调用方按该顺序迭代。
 */
final class NukeDepthSort {

    /** 分桶数：键值按最大值线性映射到 0..BUCKETS-1。 */
    private static final int BUCKETS = 257;

    private final int[] order;
    private final int[] count = new int[BUCKETS];
    private final int[] start = new int[BUCKETS];

    NukeDepthSort(int capacity) {
        this.order = new int[capacity];
    }

    int[] order() {
        return order;
    }

    /** 输出远→近的下标序列。keys[i] 越大越远——先扫一遍求最大值来定桶宽。 */
    void sortFarToNear(float[] keys, int n) {
        // Starting at 0 means negative keys never raise the maximum. All-negative or all-zero
        // input therefore takes the identity path below.
        float maxKey = 0.0F;
        for (int i = 0; i < n; i++) {
            if (keys[i] > maxKey) {
                maxKey = keys[i];
            }
        }
        if (maxKey <= 1.0e-6F) {
            for (int i = 0; i < n; i++) {
                order[i] = i;
            }
            return;
        }
        for (int b = 0; b < BUCKETS; b++) {
            count[b] = 0;
        }
        // With maxKey = 10 the scale is 25.6, so key 5 lands in bucket 128 and key 10 in bucket
        // 256.
        float scale = (BUCKETS - 1) / maxKey;
        for (int i = 0; i < n; i++) {
            count[bucketOf(keys[i], scale)]++;
        }
        int cursor = 0;
        // The prefix sums run from the highest bucket down, so the farthest bucket starts at 0.
        // Within a bucket, indices keep their ascending order.
        for (int b = BUCKETS - 1; b >= 0; b--) {
            start[b] = cursor;
            cursor += count[b];
        }
        for (int i = 0; i < n; i++) {
            order[start[bucketOf(keys[i], scale)]++] = i;
        }
    }

    private static int bucketOf(float key, float scale) {
        int b = (int) (key * scale);
        // Negative keys fold into the nearest bucket, and the upper cap keeps any product above
        // 256 in the last bucket.
        if (b < 0) {
            return 0;
        }
        return b >= BUCKETS ? BUCKETS - 1 : b;
    }
}
