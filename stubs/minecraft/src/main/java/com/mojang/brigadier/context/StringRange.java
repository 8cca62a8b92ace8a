// Stand-in for Mojang's Brigadier (StringRange): written for this project from its callers.
package com.mojang.brigadier.context;

import com.mojang.brigadier.ImmutableStringReader;

public class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public static StringRange at(int pos) { return new StringRange(pos, pos); }
    public static StringRange between(int start, int end) { return new StringRange(start, end); }

    public static StringRange encompassing(StringRange a, StringRange b) {
        return new StringRange(Math.min(a.start, b.start), Math.max(a.end, b.end));
    }

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public int getLength() { return end - start; }
    public boolean isEmpty() { return start == end; }
    public String get(ImmutableStringReader reader) { return reader.getString().substring(start, end); }
    public String get(String string) { return string.substring(start, end); }
}
