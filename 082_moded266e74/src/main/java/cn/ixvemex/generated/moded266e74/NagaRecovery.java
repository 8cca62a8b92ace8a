/*
 * delay maps a position to a wait in ticks, where 0 means no wait. Timer counts ticks against that
 * wait and blocks attempts for RETRY_TICKS after each one.
 */
package cn.ixvemex.generated.moded266e74;

public final class NagaRecovery {
    public static final int LOW_TICKS = 60, OUTSIDE_TICKS = 40, RETRY_TICKS = 20;
    private NagaRecovery(){}
    /**
     * The depth test comes first, so a position below -3 returns 1 even when it is outside the
     * 76-block square.
     */
    public static int delay(double x,double feetY,double z,boolean target){if(feetY<-3.0)return 1;if(Math.abs(x)>76||Math.abs(z)>76)return OUTSIDE_TICKS;if(feetY<-0.5&&!target)return LOW_TICKS;return 0;}
    public static boolean protectsFloor(int x,int y,int z){return y>=-16&&y<=0&&GrandCourtLayout.platform(x,z,56,96);}
    public static final class Timer{
        private int elapsed,retry;
        /**
         * elapsed is capped at LOW_TICKS, and a delay of 0 resets it.
         */
        public boolean tick(int delay){if(retry>0)retry--;if(delay==0){elapsed=0;return false;}elapsed=Math.min(LOW_TICKS,elapsed+1);return elapsed>=delay&&retry==0;}
        public void attempted(){elapsed=0;retry=RETRY_TICKS;}
    }
}
