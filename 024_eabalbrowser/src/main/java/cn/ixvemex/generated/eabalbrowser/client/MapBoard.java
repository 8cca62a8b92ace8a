/*
 * One static volatile flag, readable across threads without locking.
 */
package cn.ixvemex.generated.eabalbrowser.client;

/** 浏览器的地图页签：screenActive 表示地图正显示在浏览器里（MapWarmer 据此决定预热瓦片）。 */
public final class MapBoard {
    private MapBoard() {}

    public static volatile boolean screenActive;
}
