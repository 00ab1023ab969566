// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keeps ints, doubles, booleans, strings and lists by name; a missing or other-typed key reads as 0, false or "". */
public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Map<String, Object> values() {
        return values;
    }

    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    public int m_128451_(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public boolean m_128471_(String key) {
        return values.get(key) instanceof Boolean value && value;
    }

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    public String m_128461_(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    public double m_128459_(String key) {
        return values.get(key) instanceof Number number ? number.doubleValue() : 0.0D;
    }

    public void m_128347_(String key, double value) {
        values.put(key, value);
    }

    /** The list under the key when its elements have the given type, else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        if (values.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).m_7060_() == type)) return list;
        return new ListTag();
    }

    public void m_128365_(String key, ListTag value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
