// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.nbt;

public interface Tag {
    /** The NBT type id: 8 for a string. */
    byte m_7060_();
}
