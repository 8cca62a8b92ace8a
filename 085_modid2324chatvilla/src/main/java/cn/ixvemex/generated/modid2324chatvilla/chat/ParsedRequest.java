/*
 * Immutable holder of four final values: a query string, a long amount, and two flags, direct and
 * triggered. All four are set only in the constructor.
 */
package cn.ixvemex.generated.modid2324chatvilla.chat;

public final class ParsedRequest {
    public final String query;
    public final long amount;
    public final boolean direct;
    public final boolean triggered;

    public ParsedRequest(String query, long amount, boolean direct, boolean triggered) {
        this.query = query;
        this.amount = amount;
        this.direct = direct;
        this.triggered = triggered;
    }
}
