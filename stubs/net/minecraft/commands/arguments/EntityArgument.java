// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** Takes a player's name; the player is looked up among those online when the command runs. */
public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() {
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        String playerName = context.getArgument(name, String.class);
        ServerPlayer player = context.getSource().m_81377_().m_6846_().m_11255_(playerName);
        if (player == null) throw new CommandSyntaxException("No player was found: " + playerName);
        return player;
    }

    @Override
    public String parse(String word) {
        return word;
    }
}
