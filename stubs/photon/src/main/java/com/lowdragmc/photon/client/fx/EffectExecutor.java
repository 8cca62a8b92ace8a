// Stand-in for the shared part of Photon 2's effect executors: offset, scale, whether several may run, and the
// running executors of a level (nothing is drawn).
package com.lowdragmc.photon.client.fx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.joml.Vector3f;

import net.minecraft.world.level.Level;

public abstract class EffectExecutor {
    public static final List<EffectExecutor> RUNNING = new CopyOnWriteArrayList<>();

    public final FX fx;
    public final Level level;
    protected Vector3f offset = new Vector3f();
    protected Vector3f scale = new Vector3f(1, 1, 1);
    protected boolean allowMulti;

    protected EffectExecutor(FX fx, Level level) {
        this.fx = fx;
        this.level = level;
    }

    public void setOffset(Vector3f offset) {
        this.offset = offset;
    }

    public void setScale(Vector3f scale) {
        this.scale = scale;
    }

    public void setAllowMulti(boolean allowMulti) {
        this.allowMulti = allowMulti;
    }

    protected abstract boolean sameAnchor(EffectExecutor other);

    public void start() {
        if (!allowMulti) {
            RUNNING.removeIf(e -> e.fx == fx && sameAnchor(e));
        }
        RUNNING.add(this);
    }
}
