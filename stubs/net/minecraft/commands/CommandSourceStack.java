// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The console (permission 4) or a player (4 for an operator, else 0). */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public boolean m_6761_(int level) {
        // Every operator counts as level 4 here, whereas a real server reads each operator's own
        // level from its ops list.
        return (player == null || player.isOp() ? 4 : 0) >= level;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        System.out.println("[" + name() + "] " + message.get().getString());
    }

    public void m_81352_(Component message) {
        System.out.println("[" + name() + " error] " + message.getString());
    }

    private String name() {
        return player == null ? "console" : player.m_6302_();
    }
}
