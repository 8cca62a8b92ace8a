/*
 * Computes a procedural pose for a ten-bone rig from walk phase, movement amount, run blend, age
 * and attack progress. sample fills one six-float row per bone, indexed by the constants that
 * follow the order of BONES; slots 0 to 2 hold angles in radians and slots 3 to 5 hold offsets.
 * Locomotion is laid down first, then an attack swing overrides the active arm, and shoulder
 * offsets are derived last from the final body yaw.
 */
package cn.ixvemex.generated.eternity;

public final class ConvergenceMotion {
    public static final String[] BONES = {"body","head","right_arm","left_arm","right_leg","left_leg","mantle","right_tasset","left_tasset","halo"};
    public static final int BODY = 0, HEAD = 1, RIGHT_ARM = 2, LEFT_ARM = 3, RIGHT_LEG = 4, LEFT_LEG = 5, MANTLE = 6, RIGHT_TASSET = 7, LEFT_TASSET = 8, HALO = 9;
    private ConvergenceMotion() {}
    /**
     * amount and run are clamped to 0..1 first; leftHand picks which arm swings and mirrors attack
     * yaw and roll through side.
     */
    public static float[][] sample(float phase, float amount, float run, float age, float attack, boolean weapon, boolean leftHand) {
        float[][] p = new float[BONES.length][6]; amount=clamp(amount); run=clamp(run);
        float stride=(float)Math.cos(phase)*amount, pitch=rad(11)*run*amount, bob=-(float)Math.abs(Math.sin(phase))*amount*(0.35f+0.55f*run), yaw=rad(4)*stride;
        // Offsets 4 and 5 move the body as if it pitches about a point 12 units away; at zero
        // pitch both stay at zero.
        p[BODY][0]=pitch; p[BODY][1]=yaw; p[BODY][2]=rad(1.5f)*stride; p[BODY][4]=bob+12*(1-(float)Math.cos(pitch)); p[BODY][5]=-12*(float)Math.sin(pitch);
        p[HEAD][0]=-pitch*.25f;
        p[RIGHT_LEG][0]=rad(28+19*run)*stride; p[LEFT_LEG][0]=-p[RIGHT_LEG][0];
        p[RIGHT_ARM][0]=-rad(20+20*run)*stride-rad(15)*run*amount; p[LEFT_ARM][0]=rad(20+20*run)*stride-rad(15)*run*amount;
        p[RIGHT_ARM][2]=rad(7); p[LEFT_ARM][2]=-rad(7);
        int active=leftHand?LEFT_ARM:RIGHT_ARM, passive=leftHand?RIGHT_ARM:LEFT_ARM; float side=leftHand?-1:1;
        if(weapon){p[active][0]=p[active][0]*.4f-rad(20);}
        // Idle sway scales with 1-amount, so it vanishes at full movement.
        float idle=(float)Math.sin(age*.08f)*rad(1.2f)*(1-amount); p[RIGHT_ARM][2]+=idle; p[LEFT_ARM][2]-=idle;
        p[MANTLE][0]=-rad(7+23*run)*amount-rad(2)*(float)Math.sin(age*.06f); p[RIGHT_TASSET][0]=Math.min(0,p[RIGHT_LEG][0])-pitch; p[LEFT_TASSET][0]=Math.min(0,p[LEFT_LEG][0])-pitch; p[HALO][0]=-pitch*.45f; p[HALO][2]=rad(2)*(float)Math.sin(age*.035f);
        // The attack blends only strictly inside 0..1. key eases between keyframes with
        // smoothstep: at attack 0.42 the segment 0.34..0.5 gives f 0.5, cut 1 and a weapon arm
        // pitch of -103.5 degrees.
        if(attack>0&&attack<1){float[] tm={0,.34f,.5f,.7f,1}; float cut=key(attack,tm,new float[]{0,1,1,.85f,0});
            p[active][0]=mix(p[active][0],rad(key(attack,tm,weapon?new float[]{-20,-145,-62,-40,-20}:new float[]{0,-38,-91,-75,0})),cut);
            p[active][1]=side*rad(key(attack,tm,weapon?new float[]{0,8,24,16,0}:new float[]{0,-16,4,2,0}));
            p[active][2]=side*rad(key(attack,tm,weapon?new float[]{7,-24,-12,-5,7}:new float[]{7,18,6,9,7}));
            p[passive][0]=mix(p[passive][0],-rad(48),cut*.8f); p[passive][2]=mix(p[passive][2],-side*rad(12),cut);
            p[BODY][1]=side*rad(key(attack,tm,new float[]{0,-16,20,12,0})); p[BODY][0]+=rad(key(attack,tm,new float[]{0,-3,8,5,0})); p[HEAD][1]=-p[BODY][1]*.5f;
            p[RIGHT_LEG][0]*=1-cut*.7f;p[LEFT_LEG][0]*=1-cut*.7f;p[HALO][2]+=-side*rad(6)*cut;}
        float sy=(float)Math.sin(p[BODY][1]), cy=(float)Math.cos(p[BODY][1]);
        // Each shoulder pivot, 5 units to either side, is turned with the body yaw, and the arm
        // also inherits that yaw, so this must follow every change to body yaw.
        for(int i:new int[]{RIGHT_ARM,LEFT_ARM}){float x=i==RIGHT_ARM?-5:5; p[i][3]=x*cy-x; p[i][4]=p[BODY][4]; p[i][5]=p[BODY][5]-x*sy; p[i][1]+=p[BODY][1]; }
        p[HEAD][4]=p[BODY][4]; p[HEAD][5]=p[BODY][5];p[RIGHT_LEG][4]=bob;p[LEFT_LEG][4]=bob; return p;
    }
    private static float clamp(float v){return Math.max(0,Math.min(1,v));} private static float rad(float d){return d*0.017453292f;}
    /**
     * Past the final keyframe key holds the last value.
     */
    private static float mix(float a,float b,float t){return a+(b-a)*t;} private static float key(float t,float[] x,float[] y){for(int i=1;i<x.length;i++)if(t<=x[i]){float f=clamp((t-x[i-1])/(x[i]-x[i-1]));f=f*f*(3-2*f);return mix(y[i-1],y[i],f);} return y[y.length-1];}
}
