// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String text) {
        this.text = text;
    }

    public MutableComponent m_130940_(ChatFormatting format) {
        // Only records the format; the game folds it into one Style instead.
        style.add(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        style.addAll(Arrays.asList(formats));
        return this;
    }

    @Override
    public String getString() {
        return text;
    }
}
