// Stand-in for Mojang's Library (blaze3d audio): the sound device and its two channel pools, static
// and streaming, sized from the device's channel count as vanilla's init does (the stand-in has no
// OpenAL device: it counts vanilla's default of 30 channels).
package com.mojang.blaze3d.audio;

import net.minecraft.util.Mth;

public class Library {
    private static final int DEFAULT_CHANNEL_COUNT = 30;

    /** The open device's handle: no OpenAL device is opened here, so it stays 0. */
    private long currentDevice;

    private ChannelPool staticChannels;
    private ChannelPool streamingChannels;

    /**
     * The device and HRTF arguments are ignored; Minecraft opens that device and sets HRTF on it.
     */
    public void init(String deviceSpecifier, boolean enableHrtf) {
        int count = DEFAULT_CHANNEL_COUNT;
        int streaming = Mth.clamp((int) Mth.sqrt((float) count), 2, 8);
        int statics = Mth.clamp(count - streaming, 8, 255);
        this.staticChannels = new CountingChannelPool(statics);
        this.streamingChannels = new CountingChannelPool(streaming);
    }

    /** How many sounds of each pool may play at once (static, streaming). */
    public int getChannelLimit(boolean streaming) {
        ChannelPool pool = streaming ? streamingChannels : staticChannels;
        return pool == null ? 0 : pool.getMaxCount();
    }

    /** "Sounds: playing/limit + playing/limit" (the stand-in plays none). */
    public String getDebugString() {
        return String.format(java.util.Locale.ROOT, "Sounds: %d/%d + %d/%d", 0, getChannelLimit(false), 0, getChannelLimit(true));
    }

    interface ChannelPool {
        int getMaxCount();
    }

    static class CountingChannelPool implements ChannelPool {
        private final int limit;

        CountingChannelPool(int limit) {
            this.limit = limit;
        }

        @Override
        public int getMaxCount() {
            return limit;
        }
    }

    /** Closes the device (nothing is open in the stand-in). */
    public void cleanup() {
        this.currentDevice = 0L;
    }
}
