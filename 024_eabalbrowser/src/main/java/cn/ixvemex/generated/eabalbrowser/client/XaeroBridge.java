/*
 * Drives an optional minimap mod entirely through reflection, so this code runs whether or not the
 * mod is present. Each public entry point walks a chain of links: a static module field, then the
 * current session, the world manager, the current world and finally the active waypoint set. Any
 * missing class, method or null link becomes a Result value instead of an exception. Methods are
 * located by name and parameter shape through findMethod, which searches up the superclass chain
 * and forces access. After a change, touch stamps the waypoint session and asks a separate map
 * helper to refresh. No state is kept between calls: listWaypoints hands out Info records whose
 * ref is later given back to removeWaypoint.
 */
package cn.ixvemex.generated.eabalbrowser.client;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class XaeroBridge {

    /**
     * Status codes shared by all three entry points: REPLACED also reports a successful removal,
     * and INCOMPATIBLE covers both an unexpected mod API shape and any thrown error.
     */
    public enum Result { ADDED, REPLACED, NOT_INSTALLED, NO_SESSION, INCOMPATIBLE }

    private XaeroBridge() {}

    /**
     * Adds a permanent waypoint, first removing waypoints at the same
     * coordinates whose name starts with the given prefix.
     */
    public static Result addShopWaypoint(int x, int y, int z, String name, String prefix) {
        // The catch below takes every Throwable, including linkage errors from a mod API of
        // another shape, so callers only ever see a Result.
        try {
            Object session = minimapSession();
            // A missing session and a null link anywhere down to the waypoint set are both
            // reported as NO_SESSION, not as NOT_INSTALLED.
            if (session == null) return Result.NO_SESSION;
            Object wpSet = waypointSet(session);
            if (wpSet == null) return Result.NO_SESSION;
            Class<?> wpClass = classOrNull("xaero.common.minimap.waypoints.Waypoint");
            if (wpClass == null) return Result.NOT_INSTALLED;

            // 1. Delete earlier waypoints with the same prefix at the same coords
            int removed = removeSame(wpSet, wpClass, x, y, z, prefix);

            // 2. Create new permanent waypoint
            Object wp = newWaypoint(wpClass, x, y, z, name);
            // Null means neither the 9-argument nor the 7-argument constructor shape was found.
            if (wp == null) return Result.INCOMPATIBLE;
            makePermanent(wp);
            // False only when the set has neither add(waypoint, boolean) nor add(waypoint).
            boolean ok = addWaypoint(wpSet, wpClass, wp);
            if (!ok) return Result.INCOMPATIBLE;

            // Runs only after a successful add, so a failed add leaves the session timestamp and
            // the map view untouched.
            touch(session);
            // With an empty or null prefix, removeSame never deletes anything, so the result is
            // ADDED even when a waypoint already sits at those coordinates.
            return removed > 0 ? Result.REPLACED : Result.ADDED;
        } catch (Throwable t) {
            return Result.INCOMPATIBLE;
        }
    }

    /** Snapshot of one waypoint in the current set. */
    public static final class Info { public String name = ""; public int x, y, z; public boolean enabled = true; Object ref; }

    /**
     * Appends one Info per waypoint in the current set to out; out is not cleared first, so
     * entries pile up if the same list is reused.
     */
    public static Result listWaypoints(List<Info> out) {
        try {
            Object session = minimapSession(); if (session == null) return Result.NO_SESSION;
            Object wpSet = waypointSet(session); if (wpSet == null) return Result.NO_SESSION;
            Class<?> wpClass = classOrNull("xaero.common.minimap.waypoints.Waypoint");
            if (wpClass == null) return Result.NOT_INSTALLED;
            Method getWaypoints = findMethod(wpSet.getClass(), 0, "getWaypoints");
            if (getWaypoints == null) return Result.INCOMPATIBLE;
            getWaypoints.setAccessible(true);
            Object collection = getWaypoints.invoke(wpSet);
            if (!(collection instanceof Iterable<?> it)) return Result.INCOMPATIBLE;
            for (Object wp : it) {
                // Skips nulls and objects that are not waypoints, so a mixed collection cannot
                // break the field reads below.
                if (wp == null || !wpClass.isInstance(wp)) continue;
                Info w = new Info(); w.ref = wp;
                String nm = callString(wp, "getName"); w.name = nm == null ? "?" : nm;
                // Each coordinate falls back to Integer.MIN_VALUE when its getter is missing or
                // returns a non-number.
                w.x = callInt(wp, "getX"); w.y = callInt(wp, "getY"); w.z = callInt(wp, "getZ");
                w.enabled = readEnabled(wp);
                out.add(w);
            }
            // Success is reported as ADDED, even when the set is empty.
            return Result.ADDED;
        } catch (Throwable t) { return Result.INCOMPATIBLE; }
    }

    /** Removes a waypoint previously returned by listWaypoints. */
    public static Result removeWaypoint(Info w) {
        try {
            Object session = minimapSession(); if (session == null) return Result.NO_SESSION;
            Object wpSet = waypointSet(session); if (wpSet == null) return Result.NO_SESSION;
            Class<?> wpClass = classOrNull("xaero.common.minimap.waypoints.Waypoint");
            // A null ref is also reported as NOT_INSTALLED, so an Info built by hand, rather than
            // by listWaypoints, is rejected.
            if (wpClass == null || w.ref == null) return Result.NOT_INSTALLED;
            Method rem = findMethod(wpSet.getClass(), 1, "remove", wpClass);
            // Since findMethod accepts a parameter type that is a supertype, the first lookup
            // already matches remove(Object); this second lookup only adds a retry.
            if (rem == null) rem = findMethod(wpSet.getClass(), 1, "remove", Object.class);
            if (rem == null) return Result.INCOMPATIBLE;
            rem.setAccessible(true); rem.invoke(wpSet, w.ref);
            touch(session);
            // Success is reported as REPLACED; nothing checks whether the ref was still in the
            // set.
            return Result.REPLACED;
        } catch (Throwable t) { return Result.INCOMPATIBLE; }
    }

    /**
     * Tries three getter names in order and takes the first one that returns a Boolean; if none
     * does, the waypoint counts as enabled.
     */
    private static boolean readEnabled(Object wp) {
        for (String g : new String[]{"getEnable", "isEnable", "isEnabled"}) {
            try {
                Method m = findMethod(wp.getClass(), 0, g); if (m == null) continue;
                m.setAccessible(true);
                Object v = m.invoke(wp); if (v instanceof Boolean b) return b;
            } catch (Throwable ignore) {}
        }
        return true;
    }

    /**
     * Reads the public static MINIMAP field, which is why it uses getField and get(null), then
     * asks that module for its current session.
     */
    private static Object minimapSession() throws Exception {
        Class<?> builtIn = classOrNull("xaero.hud.minimap.BuiltInHudModules");
        if (builtIn == null) return null;
        Field f = builtIn.getField("MINIMAP");
        Object module = f.get(null);
        if (module == null) return null;
        Method m = findMethod(module.getClass(), 0, "getCurrentSession");
        if (m == null) return null;
        m.setAccessible(true);
        return m.invoke(module);
    }

    /**
     * Each link may be absent or null, for example before a world is loaded; the walk stops with
     * null at the first gap.
     */
    private static Object waypointSet(Object session) throws Exception {
        Method wm = findMethod(session.getClass(), 0, "getWorldManager");
        if (wm == null) return null;
        wm.setAccessible(true);
        Object manager = wm.invoke(session);
        if (manager == null) return null;
        Method cw = findMethod(manager.getClass(), 0, "getCurrentWorld");
        if (cw == null) return null;
        cw.setAccessible(true);
        Object world = cw.invoke(manager);
        if (world == null) return null;
        Method cws = findMethod(world.getClass(), 0, "getCurrentWaypointSet");
        if (cws == null) return null;
        cws.setAccessible(true);
        return cws.invoke(world);
    }

    /**
     * Prefers the 9-argument shape and only then tries the 7-argument one; the "$" passed in both
     * is the second String argument, and the booleans go in unchanged.
     */
    private static Object newWaypoint(Class<?> wpClass, int x, int y, int z, String name) throws Exception {
        for (Constructor<?> c : wpClass.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            // (int,int,int,String,String,WaypointColor,WaypointPurpose,boolean,boolean)
            if (p.length == 9 && p[0] == int.class && p[1] == int.class && p[2] == int.class
                    && p[3] == String.class && p[4] == String.class
                    && p[7] == boolean.class && p[8] == boolean.class
                    && p[5].isEnum() && p[6].isEnum()) {
                // Picks the constant named GOLD, ignoring case, or else index 2, clamped to the
                // last constant; an enum with two constants therefore yields index 1.
                Object color = enumConstant(p[5], "GOLD", 2);
                Object purpose = enumConstant(p[6], "NORMAL", 0);
                return c.newInstance(x, y, z, name, "$", color, purpose, false, true);
            }
        }
        // Older shape with a plain int in place of both enums.
        for (Constructor<?> c : wpClass.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length == 7 && p[0] == int.class && p[1] == int.class && p[2] == int.class
                    && p[3] == String.class && p[4] == String.class && p[5] == int.class && p[6] == boolean.class) {
                return c.newInstance(x, y, z, name, "$", 4, true);
            }
        }
        return null;
    }

    /** Clears the temporary flag so the created waypoint is kept */
    private static void makePermanent(Object wp) {
        try {
            Method isTmp = findMethod(wp.getClass(), 0, "isTemporary");
            if (isTmp == null) return;
            isTmp.setAccessible(true);
            Object tmp = isTmp.invoke(wp);
            // Stops only on an explicit false; a true or non-Boolean result still tries
            // setTemporary(false).
            if (Boolean.FALSE.equals(tmp)) return;
            Method setTmp = findMethod(wp.getClass(), 1, "setTemporary", boolean.class);
            if (setTmp != null) { setTmp.setAccessible(true); setTmp.invoke(wp, false); }
        } catch (Throwable ignored) {}
    }

    /**
     * Removes waypoints at the same coords whose name starts with the prefix.
     * Returns total count removed.
     */
    private static int removeSame(Object wpSet, Class<?> wpClass, int x, int y, int z, String prefix) throws Exception {
        Method getWaypoints = findMethod(wpSet.getClass(), 0, "getWaypoints");
        Method remove = findMethod(wpSet.getClass(), 1, "remove", wpClass);
        if (remove == null) remove = findMethod(wpSet.getClass(), 1, "remove", Object.class);
        // Without either method nothing can be found or removed, so the caller gets 0 and will
        // report ADDED.
        if (getWaypoints == null || remove == null) return 0;
        getWaypoints.setAccessible(true);
        remove.setAccessible(true);
        Object collection = getWaypoints.invoke(wpSet);
        if (!(collection instanceof Iterable<?> it)) return 0;

        int count = 0;
        // Matches are collected first and removed afterwards, so the set is not changed while its
        // waypoints are being iterated.
        List<Object> toRemove = new ArrayList<>();
        for (Object wp : it) {
            if (wp == null || !wpClass.isInstance(wp)) continue;
            // A coordinate that cannot be read comes back as Integer.MIN_VALUE and so does not
            // match an ordinary x, y or z.
            if (callInt(wp, "getX") != x || callInt(wp, "getY") != y || callInt(wp, "getZ") != z) continue;
            String nm = callString(wp, "getName");
            // Only waypoints carrying the prefix are replaced
            if (nm != null && prefix != null && !prefix.isEmpty() && nm.startsWith(prefix)) {
                toRemove.add(wp);
            }
        }
        for (Object wp : toRemove) {
            remove.invoke(wpSet, wp);
            count++;
        }
        return count;
    }

    private static boolean addWaypoint(Object wpSet, Class<?> wpClass, Object wp) throws Exception {
        // The two-argument form is tried first and always given true; the one-argument form is the
        // fallback.
        Method add = findMethod(wpSet.getClass(), 2, "add", wpClass, boolean.class);
        if (add != null) { add.setAccessible(true); add.invoke(wpSet, wp, true); return true; }
        add = findMethod(wpSet.getClass(), 1, "add", wpClass);
        if (add != null) { add.setAccessible(true); add.invoke(wpSet, wp); return true; }
        return false;
    }

    /**
     * Two independent try blocks: a failure while stamping the session time does not stop the map
     * refresh request.
     */
    private static void touch(Object session) {
        try {
            Method gws = findMethod(session.getClass(), 0, "getWaypointSession");
            if (gws != null) {
                gws.setAccessible(true);
                Object ws = gws.invoke(session);
                if (ws != null) {
                    Method t = findMethod(ws.getClass(), 1, "setSetChangedTime", long.class);
                    if (t != null) { t.setAccessible(true); t.invoke(ws, System.currentTimeMillis()); }
                }
            }
        } catch (Throwable ignored) {}
        try {
            // Uses Class.forName directly; if the class is absent, the catch skips the refresh.
            Class<?> support = Class.forName("xaero.map.mods.SupportMods");
            java.lang.reflect.Field f = support.getField("xaeroMinimap");
            Object helper = f.get(null);
            if (helper != null) {
                Method r = findMethod(helper.getClass(), 0, "requestWaypointsRefresh");
                if (r != null) { r.setAccessible(true); r.invoke(helper); }
            }
        } catch (Throwable ignored) {}
    }

    private static Class<?> classOrNull(String name) {
        try { return Class.forName(name); } catch (Throwable t) { return null; }
    }

    /**
     * Returns null when the class has no constants or is not an enum, and the constructor then
     * receives a null argument.
     */
    private static Object enumConstant(Class<?> enumClass, String want, int fallbackIndex) {
        Object[] consts = enumClass.getEnumConstants();
        if (consts == null || consts.length == 0) return null;
        for (Object c : consts) { if (((Enum<?>) c).name().equalsIgnoreCase(want)) return c; }
        return consts[Math.min(fallbackIndex, consts.length - 1)];
    }

    /**
     * argc is the expected parameter count, and types, when given, must match position by
     * position, where a declared parameter may be the same as or a supertype of the requested one.
     */
    private static Method findMethod(Class<?> cls, int argc, String name, Class<?>... types) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                // Negative argc means an exact getDeclaredMethod lookup; a NoSuchMethodException
                // is swallowed and the superclass is tried next.
                if (argc < 0) {
                    return c.getDeclaredMethod(name, types);
                }
                for (Method m : c.getDeclaredMethods()) {
                    if (!m.getName().equals(name)) continue;
                    // A candidate that does not match in count or types is skipped, and the search
                    // goes on to later methods and superclasses.
                    if (types.length > 0) {
                        if (argc >= 0 && m.getParameterCount() != argc) continue;
                        Class<?>[] p = m.getParameterTypes();
                        boolean same = p.length == types.length;
                        for (int i = 0; same && i < p.length; i++) {
                            same = p[i].equals(types[i]) || p[i].isAssignableFrom(types[i]);
                        }
                        if (same) return m;
                        continue;
                    }
                    // Without types, only a zero-parameter method matches; the first one declared
                    // nearest the runtime class wins.
                    if (argc < 0 || m.getParameterCount() == 0) return m;
                }
            } catch (Throwable ignored) {}
        }
        // Null after the whole chain up to Object has been searched without a match.
        return null;
    }

    private static String callString(Object obj, String getter) throws Exception {
        Method m = findMethod(obj.getClass(), 0, getter);
        if (m == null) return null;
        m.setAccessible(true);
        Object v = m.invoke(obj);
        return v == null ? null : v.toString();
    }

    /**
     * Integer.MIN_VALUE stands for missing or non-numeric, so callers compare against it rather
     * than against 0.
     */
    private static int callInt(Object obj, String getter) throws Exception {
        Method m = findMethod(obj.getClass(), 0, getter);
        if (m == null) return Integer.MIN_VALUE;
        m.setAccessible(true);
        Object v = m.invoke(obj);
        return v instanceof Number n ? n.intValue() : Integer.MIN_VALUE;
    }
}
