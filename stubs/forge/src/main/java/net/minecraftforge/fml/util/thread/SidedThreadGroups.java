// Stand-in for Forge's SidedThreadGroups: the thread group the server's thread runs in. The stand-in's
// server runs on the host's one thread, so it is that thread's group.
package net.minecraftforge.fml.util.thread;

public final class SidedThreadGroups {
    public static final ThreadGroup SERVER = Thread.currentThread().getThreadGroup();

    private SidedThreadGroups() {
    }
}
