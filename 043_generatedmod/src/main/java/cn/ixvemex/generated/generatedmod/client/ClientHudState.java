/*
 * Client-side holder for what the HUD shows: update copies residence presence, name and current
 * value from a server payload. showProtection raises a notice for three seconds of wall-clock
 * time, and tick, when called regularly, clears it once that deadline passes.
 */
package cn.ixvemex.generated.generatedmod.client;

import cn.ixvemex.generated.generatedmod.Network;

public final class ClientHudState {
    private static boolean present; private static String name=""; private static int current; private static boolean showNotice; private static long noticeUntil;
    private ClientHudState(){}
    public static void update(Network.HudPayload p){present=p.present();name=p.name();current=p.current();}
    public static void showProtection(){showNotice=true;noticeUntil=System.currentTimeMillis()+3000L;}
    public static void tick(){if(showNotice&&System.currentTimeMillis()>noticeUntil)showNotice=false;}
    public static boolean present(){return present;} public static String name(){return name;} public static int current(){return current;} public static boolean notice(){return showNotice;}
}
