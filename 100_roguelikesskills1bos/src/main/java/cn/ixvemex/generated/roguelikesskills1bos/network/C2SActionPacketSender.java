/*
 * Wraps each client action in a C2SActionPacket and sends it to the server over
 * SkillNetwork.CHANNEL. Skill actions carry the skill id as text with arg 0, slot actions carry
 * the slot as arg with empty text, and the rest send 0 and "".
 */
package cn.ixvemex.generated.roguelikesskills1bos.network;

/** Typed client-action senders. */
public final class C2SActionPacketSender {
    private C2SActionPacketSender() {}

    public static void buy(String skillId) {
        send("buy", 0, skillId);
    }

    public static void awake(String skillId) {
        send("awake", 0, skillId);
    }

    public static void exchange() {
        send("exchange", 0, "");
    }

    public static void pick(int kSlot) {
        send("pick", kSlot, "");
    }

    public static void pin(int kSlot) {
        send("pin", kSlot, "");
    }

    public static void reroll() {
        send("reroll", 0, "");
    }

    public static void openCards() {
        send("open_cards", 0, "");
    }

    public static void requestTree() {
        send("open_tree", 0, "");
    }

    /**
     * The packet encoder writes the action with a length limit of 32 and the text with a limit of
     * 64, so skill ids are bounded by the latter.
     */
    private static void send(String action, int arg, String text) {
        SkillNetwork.CHANNEL.sendToServer(new SkillNetwork.C2SActionPacket(action, arg, text));
    }
}
