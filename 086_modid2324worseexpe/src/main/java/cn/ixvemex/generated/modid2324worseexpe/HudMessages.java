/*
 * Sends a HUD message to a single player by wrapping a translation key, its arguments, an RGB
 * colour and a display length in ticks into a HudMessagePayload and pushing it with
 * PacketDistributor. The key constants give server code one shared set of keys, and the two send
 * overloads differ only in whether the argument list is empty or holds one string.
 */
package cn.ixvemex.generated.modid2324worseexpe;

import cn.ixvemex.generated.modid2324worseexpe.network.Payloads;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side helper that sends a HUD message to one player.
 *
 * <p>A message is a translation key rendered on the client, with optional arguments, a colour and
 * a display length in ticks.
 */
public final class HudMessages {

    /**
     * Each key below is this prefix plus a suffix, so MINE_BROKEN is
     * "worse_experience.hud.mine_broken".
     */
    private static final String PREFIX = "worse_experience.hud.";

    /**
     * Keys are plain strings, and send accepts any string, not only these.
     */
    public static final String MINE_BROKEN = PREFIX + "mine_broken";
    public static final String NATURE_PUNISHMENT = PREFIX + "nature_punishment";
    public static final String FISH_SLAP = PREFIX + "fish_slap";
    public static final String FURNACE_HOT = PREFIX + "furnace_hot";
    public static final String VOMIT = PREFIX + "vomit";
    public static final String INJURY = PREFIX + "injury";
    public static final String RESONANCE_ENDERMAN = PREFIX + "resonance_enderman";
    public static final String RESONANCE_END = PREFIX + "resonance_end";
    public static final String RESONANCE_BLINK = PREFIX + "resonance_blink";
    public static final String TUNER_ALREADY = PREFIX + "tuner_already";
    public static final String TUNER_DONE = PREFIX + "tuner_done";
    public static final String MEDKIT_NOT_HURT = PREFIX + "medkit_not_hurt";
    public static final String MEDKIT_HEALED = PREFIX + "medkit_healed";
    public static final String MEDKIT_EMPTY = PREFIX + "medkit_empty";
    public static final String AD_PAID = PREFIX + "ad_paid";
    public static final String AD_NO_DIAMOND = PREFIX + "ad_no_diamond";
    public static final String AD_VIP_FIRST = PREFIX + "ad_vip_first";
    public static final String AD_VIP_PAID = PREFIX + "ad_vip_paid";
    public static final String AD_VIP_NO_DIAMOND = PREFIX + "ad_vip_no_diamond";

    private HudMessages() {
    }

    /**
     * Sends the key with an empty argument list; at 20 ticks per second, a ticks value of 60 shows
     * the message for three seconds.
     */
    public static void send(final ServerPlayer player, final String key, final int color, final int ticks) {
        PacketDistributor.sendToPlayer(player, new Payloads.HudMessagePayload(key, List.of(), color, ticks));
    }

    /**
     * List.of rejects null, so a null arg throws NullPointerException before anything is sent.
     */
    public static void send(final ServerPlayer player, final String key, final String arg, final int color,
            final int ticks) {
        PacketDistributor.sendToPlayer(player, new Payloads.HudMessagePayload(key, List.of(arg), color, ticks));
    }
}
