// Stand-in for NeoForge's HandlerThread: where a payload's handler runs (the stand-in has one thread).
package net.neoforged.neoforge.network.registration;

public enum HandlerThread {
    MAIN, NETWORK
}
