// Stand-in for Minecraft's TicketType: a kind of chunk ticket (what keeps chunks loaded), with how
// its values compare and how long it lasts (0: until removed).
package net.minecraft.server.level;

import java.util.Comparator;

public class TicketType<T> {
    public static final TicketType<net.minecraft.core.BlockPos> PORTAL = new TicketType<>("portal", Comparator.comparingLong(net.minecraft.core.BlockPos::asLong), 300);
    public static final TicketType<net.minecraft.world.level.ChunkPos> FORCED = new TicketType<>("forced", Comparator.comparingLong(net.minecraft.world.level.ChunkPos::toLong), 0);

    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    public TicketType(String name, Comparator<T> comparator, long timeout) {
        this.name = name;
        this.comparator = comparator;
        this.timeout = timeout;
    }

    public Comparator<T> getComparator() {
        return comparator;
    }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, comparator, lifespan);
    }

    public long timeout() {
        return timeout;
    }

    @Override
    public String toString() {
        return name;
    }
}
