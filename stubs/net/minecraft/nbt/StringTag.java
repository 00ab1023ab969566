// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public byte m_7060_() {
        return 8;
    }

    @Override
    public String toString() {
        return value;
    }
}
