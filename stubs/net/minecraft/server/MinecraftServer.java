// Stand-in for Minecraft 1.21.1's dedicated server with NeoForge 21.1's mod loader, which are not served here.
// It loads the mods on the classpath, posts their events and takes players, chat and commands from the console.
package net.minecraft.server;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileWatcher;
import com.electronwill.nightconfig.json.JsonFormat;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Pattern CHAT = Pattern.compile("(\\S+): (.*)");

    private final Path directory;
    private final PrintStream out;
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final IEventBus gameBus = BusBuilder.builder().build();
    private final FileWatcher fileWatcher = new FileWatcher();

    /** A server whose world lives in the directory and whose players' messages are printed to out. */
    public MinecraftServer(Path directory, PrintStream out) {
        this.directory = directory;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Path.of(""), System.out);
        server.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            try {
                server.handle(line);
            } catch (IllegalArgumentException e) {
                server.print("Cannot take the line: " + e.getMessage());
            }
        }
        server.stop();
    }

    /** Loads every mod that a META-INF/neoforge.mods.toml on the classpath declares, then its configs. */
    public void start() throws Exception {
        ClassLoader loader = MinecraftServer.class.getClassLoader();
        Map<ModConfig, IEventBus> configs = new LinkedHashMap<>();
        for (URL modsToml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            Path root = modRoot(modsToml);
            List<Class<?>> classes = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
                    classes.add(Class.forName(name, false, loader));
                }
            }
            for (Config mod : TomlFormat.instance().createParser().parse(modsToml).<List<Config>>get("mods")) {
                String modId = mod.get("modId");
                ModContainer container = new ModContainer(modId);
                IEventBus modBus = BusBuilder.builder().build();
                loadLanguage(loader.getResourceAsStream("assets/" + modId + "/lang/en_us.json"));
                for (Class<?> type : classes) {
                    Mod entry = type.getAnnotation(Mod.class);
                    if (entry != null && entry.value().equals(modId) && Arrays.asList(entry.dist()).contains(Dist.DEDICATED_SERVER)) {
                        construct(type, modBus, container);
                    }
                    EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                    if (subscriber != null && subscriber.modid().equals(modId)) {
                        gameBus.register(type);
                    }
                }
                LOGGER.info("Loaded mod {}", modId);
                container.getConfigs().forEach(config -> configs.put(config, modBus));
            }
        }
        // Posts RegisterCommandsEvent only once, here; NeoForge posts it again on every data pack
        // reload.
        gameBus.post(new RegisterCommandsEvent(dispatcher));
        for (Map.Entry<ModConfig, IEventBus> config : configs.entrySet()) {
            loadConfig(config.getKey(), config.getValue());
        }
    }

    /** Stops watching the config files. */
    public void stop() {
        // Only stops the file watcher; Minecraft's shutdown also saves players and worlds.
        fileWatcher.stop();
    }

    /** Takes one console line. */
    public void handle(String line) throws Exception {
        Matcher chat = CHAT.matcher(line);
        String[] words = line.split(" ");
        if (line.startsWith("/")) {
            runCommand(new CommandSourceStack(this, null, 4), line.substring(1));
        } else if (chat.matches()) {
            chat(chat.group(1), chat.group(2));
        } else if (words[0].equals("join") && words.length > 1) {
            GameProfile profile = profileCache.get(words[1]).orElseGet(() -> new GameProfile(
                    UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)), words[1]));
            profileCache.add(profile);
            // The operator level comes from the line and is 0 when absent, whereas Minecraft takes
            // it from the ops list.
            playerList.getPlayers().add(new ServerPlayer(this, profile, words.length > 2 ? Integer.parseInt(words[2]) : 0));
        } else if (words[0].equals("leave") && words.length > 1) {
            playerList.getPlayers().remove(playerList.getPlayerByName(words[1]));
        } else if (words[0].equals("tab") && words.length > 2 && words[2].startsWith("/")) {
            ServerPlayer player = online(words[1]);
            String partial = line.substring(line.indexOf('/') + 1);
            player.sendSystemMessage(Component.literal("completions: "
                    + String.join(", ", dispatcher.complete(partial, player.createCommandSourceStack()))), false);
        } else {
            print("Unknown console line: " + line);
        }
    }

    public void print(String line) {
        out.println(line);
    }

    public String[] getPlayerNames() {
        return playerList.getPlayers().stream().map(p -> p.getGameProfile().getName()).toArray(String[]::new);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    private void chat(String name, String text) throws Exception {
        ServerPlayer player = online(name);
        if (text.startsWith("/")) {
            runCommand(player.createCommandSourceStack(), text.substring(1));
            return;
        }
        ServerChatEvent event = gameBus.post(new ServerChatEvent(player, text, Component.literal(text)));
        if (!event.isCanceled()) {
            Component shown = Component.translatable("chat.type.text", player.getDisplayName(), event.getMessage());
            // Sends the chat to every player as a system message, whereas Minecraft broadcasts it
            // as a player chat message.
            playerList.getPlayers().forEach(p -> p.sendSystemMessage(shown, false));
        }
    }

    private ServerPlayer online(String name) {
        ServerPlayer player = playerList.getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void runCommand(CommandSourceStack source, String command) throws Exception {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
    }

    /** Reads world/serverconfig/<file>, gives it the defaults and comments, and reloads it when it is edited. */
    private void loadConfig(ModConfig config, IEventBus modBus) throws Exception {
        Path file = directory.resolve("world/serverconfig").resolve(config.getFileName());
        Files.createDirectories(file.getParent());
        CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        data.load();
        config.getSpec().correct(data);
        data.save();
        config.setLoadedConfig(data);
        modBus.post(new ModConfigEvent.Loading(config));
        fileWatcher.addWatchFuture(file, () -> {
            data.load();
            if (config.getSpec().correct(data) > 0) {
                data.save();
            }
            modBus.post(new ModConfigEvent.Reloading(config));
            LOGGER.info("Reloaded config {}", file);
        }).join();
        LOGGER.info("Loaded config {}", file);
    }

    private static void loadLanguage(InputStream json) {
        if (json != null) {
            Component.addLanguage(JsonFormat.minimalInstance().createParser().parse(json).valueMap());
        }
    }

    private static void construct(Class<?> type, IEventBus modBus, ModContainer container) throws Exception {
        // Uses the first public constructor and passes Dist to any parameter that is not IEventBus
        // or ModContainer; NeoForge instead fails on a parameter type it does not support.
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes())
                .map(p -> p == IEventBus.class ? modBus : p == ModContainer.class ? container : Dist.DEDICATED_SERVER)
                .toArray();
        constructor.newInstance(args);
    }

    /** The folder or jar that holds the mod's META-INF. */
    private static Path modRoot(URL modsToml) throws Exception {
        try {
            return Path.of(modsToml.toURI()).getParent().getParent();
        } catch (FileSystemNotFoundException e) {
            return FileSystems.newFileSystem(modsToml.toURI(), Map.of()).getPath("/");
        }
    }
}
