/*
 * Mirrors the master glove cast count, clamped to 0..4 to match CASTS_PER_GUARANTEE-1, along with
 * the orb toggle; clear restores the defaults of zero casts and orb on.
 */
package cn.ixvemex.generated.minecraft1211n422a;

final class ClientMagicToggleState{
 private static int casts;private static boolean orbEnabled=true;
 static void update(int castCount,boolean enabled){casts=Math.max(0,Math.min(4,castCount));orbEnabled=enabled;}static int casts(){return casts;}static boolean orbEnabled(){return orbEnabled;}static void clear(){casts=0;orbEnabled=true;}
 private ClientMagicToggleState(){}
}
