// Stand-in for Minecraft 1.21.1 (net.minecraft), which is not served here.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Every profile that has joined, looked up ignoring case. */
public class GameProfileCache {
    private final Map<String, GameProfile> profiles = new ConcurrentHashMap<>();

    public void add(GameProfile profile) {
        profiles.put(profile.getName().toLowerCase(Locale.ROOT), profile);
    }

    public Optional<GameProfile> get(String name) {
        return Optional.ofNullable(profiles.get(name.toLowerCase(Locale.ROOT)));
    }
}
