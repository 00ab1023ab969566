// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    /**
     * Parses a whole word, unlike the game, which reads an id from a StringReader.
     */
    @Override
    public ResourceLocation parse(String word) throws CommandSyntaxException {
        try {
            return new ResourceLocation(word);
        } catch (IllegalArgumentException exception) {
            throw new CommandSyntaxException(exception.getMessage());
        }
    }
}
