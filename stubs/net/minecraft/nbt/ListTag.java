// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> {
    /** The element's text for a string element, else "". */
    public String m_128778_(int index) {
        return index >= 0 && index < size() && get(index) instanceof StringTag tag ? tag.toString() : "";
    }
}
