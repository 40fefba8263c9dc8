// Stand-in for Minecraft 1.21.1 (net.minecraft), which is not served here.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the console (player null) at operator level 4. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public String getTextName() {
        return player == null ? "Server" : player.getGameProfile().getName();
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** Sends the message to the source; with broadcast, also to the other online operators. */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        Component shown = message.get();
        tell(shown);
        if (broadcast) {
            Component note = Component.literal("[" + getTextName() + ": " + shown.getString() + "]");
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                // Level 2 or more counts here, while Minecraft tells op-list players, subject to
                // game rules.
                if (other != player && other.createCommandSourceStack().hasPermission(2)) {
                    other.sendSystemMessage(note, false);
                }
            }
        }
    }

    public void sendFailure(Component message) {
        tell(message);
    }

    private void tell(Component message) {
        if (player == null) {
            server.print(message.getString());
        } else {
            player.sendSystemMessage(message, false);
        }
    }
}
