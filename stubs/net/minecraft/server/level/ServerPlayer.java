// Stand-in for Minecraft 1.21.1 (net.minecraft), which is not served here.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

/** An online player; what it receives is printed as {@code [to <name>] <text>}. */
public class ServerPlayer {
    public final MinecraftServer server;
    private final GameProfile gameProfile;
    private final int permissionLevel;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel) {
        this.server = server;
        this.gameProfile = gameProfile;
        this.permissionLevel = permissionLevel;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Component getDisplayName() {
        return Component.literal(gameProfile.getName());
    }

    /**
     * Ignores overlay and only prints through the server; Minecraft sends the text to the player's
     * client, above the hotbar when overlay is true.
     */
    public void sendSystemMessage(Component message, boolean overlay) {
        server.print("[to " + gameProfile.getName() + "] " + message.getString());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }
}
