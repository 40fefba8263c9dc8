/*
 * Drives the server through console lines (players joining and leaving, chat, slash commands and
 * tab completion) and asserts on the text it prints. Each test starts from an empty temporary
 * folder, calls start, then calls run one or more times, and the AfterEach hook stops the server.
 * Because run clears the captured output first, each result covers only the lines that call was
 * given. Some tests edit the config file on disk and check that a restart or reload applies the
 * change.
 */
package com.sollezo.blockwords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Commands and chat through the stand-in server, which loads the mod as NeoForge does. */
class BlockedWordsServerTest {
    /**
     * Regex alternation of the three default replacement texts, so an assertion accepts whichever
     * one the filter put in.
     */
    private static final String POOL = "(\\*\\*\\*|🔞|已屏蔽)";

    /**
     * JUnit gives each test its own empty folder, so one test's config file never reaches another.
     */
    @TempDir
    Path dir;
    /**
     * Collects every line the server prints, including messages to players, which show up as "[to
     * Name] text".
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private MinecraftServer server;

    /**
     * The server writes the mod's config here, under its world folder, and tests read and edit
     * this file directly.
     */
    private Path configFile() {
        return dir.resolve("world/serverconfig/blockedwords-server.toml");
    }

    /** Starts the server, first writing the config file when it is given. */
    private void start(String toml) throws Exception {
        // With null, the server creates the file with every default; a given snippet sets only
        // some keys, and the server adds the missing ones when it loads the file.
        if (toml != null) {
            Files.createDirectories(configFile().getParent());
            Files.writeString(configFile(), toml);
        }
        // Autoflush and UTF-8 mean every printed line, Han characters and emoji included, is
        // already in out when run decodes it.
        server = new MinecraftServer(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start();
    }

    /** What the console lines make the server print. */
    private String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void loadWritesDefaultConfig() throws Exception {
        start(null);
        String toml = Files.readString(configFile());
        for (String line : new String[] {"#过滤策略。", "replaceMode = \"word\"", "replacementTexts = [\"***\", \"🔞\", \"已屏蔽\"]",
                "blockedWords = [\"傻逼\", \"fuck you\", \"nigger\"]", "banList = []", "bannedMessagePlaceholder = \"\""}) {
            assertTrue(toml.contains(line), line);
        }
    }

    @Test
    void wordModeReplacesEachHit() throws Exception {
        start(null);
        // FUCK is hit in any case and the Han word is hit inside a sentence, while youth is left
        // alone because fuck you only matches whole words.
        String shown = run("join Steve", "join Alex", "Alex: hi FUCK you", "Alex: 你是傻逼吗", "Alex: fuck youth");
        assertTrue(shown.matches("(?s).*\\[to Steve] <Alex> hi " + POOL + "\n.*"), shown);
        assertTrue(shown.matches("(?s).*\\[to Alex] <Alex> 你是" + POOL + "吗\n.*"), shown);
        assertTrue(shown.contains("[to Steve] <Alex> fuck youth\n"), shown);
    }

    @Test
    void sentenceModeReplacesTheMessage() throws Exception {
        // In sentence mode the whole message, "well fuck you then", arrives as a single pool
        // entry.
        start("replaceMode = \"sentence\"\n");
        String shown = run("join Steve", "join Alex", "Alex: well fuck you then", "Alex: hello");
        assertTrue(shown.matches("(?s).*\\[to Steve] <Alex> " + POOL + "\n.*"), shown);
        assertTrue(shown.contains("[to Steve] <Alex> hello\n"), shown);
    }

    @Test
    void bannedPlayerChatOnlyReachesTheSender() throws Exception {
        // The ban list holds "alex" in lower case, yet it still mutes the player Alex.
        start("banList = [\"alex\"]\n");
        assertEquals("[to Alex] <Alex> hi\n", run("join Steve", "join Alex", "Alex: hi"));
        // A reload while the banned player chats must not let the message through.
        Thread reloads = new Thread(() -> {
            // Reloads the config in a tight loop until it is interrupted.
            while (!Thread.interrupted()) {
                Config.load();
            }
        });
        reloads.start();
        try {
            for (int i = 0; i < 1000; i++) {
                assertEquals("[to Alex] <Alex> hi\n", run("Alex: hi"));
            }
        } finally {
            // Interrupt and join, so the reloading thread is gone before the server stops.
            reloads.interrupt();
            reloads.join();
        }
        // Restart after the edit so the new placeholder is read at start; the new server has no
        // players, hence the joins again.
        server.stop();
        Files.writeString(configFile(), Files.readString(configFile()).replace("bannedMessagePlaceholder = \"\"",
                "bannedMessagePlaceholder = \"(muted)\""));
        start(null);
        // With a placeholder set, other players get it in place of the banned text, while the
        // sender still sees the original.
        assertEquals("[to Alex] <Alex> hi\n[to Steve] <Alex> (muted)\n", run("join Steve", "join Alex", "Alex: hi"));
    }

    @Test
    void banResolvesSavesAndCompletes() throws Exception {
        start(null);
        // Steve and Carl join at operator level 2 and Alex at 0; the ban is typed once in lower
        // case and once as the profile name, then completed from "a".
        String shown = run("join Steve 2", "join Carl 2", "join Alex", "Steve: /blockwords ban alex", "Steve: /blockwords ban Alex",
                "tab Steve /blockwords ban a");
        assertTrue(shown.contains("[to Steve] Banned Alex: "), shown);
        // Carl is another operator, so the success is also broadcast to him as a bracketed note.
        assertTrue(shown.contains("[to Carl] [Steve: Banned Alex: "), shown);
        assertTrue(shown.contains("[to Steve] Alex is already banned.\n"), shown);
        assertTrue(shown.endsWith("[to Steve] completions: Alex\n"), shown);
        // The saved entry uses the profile's spelling, not the typed "alex".
        assertTrue(Files.readString(configFile()).contains("banList = [\"Alex\"]"));
        // A ban that cannot be written is not reported as done.
        Files.delete(configFile());
        // A directory in the file's place makes the save fail.
        Files.createDirectory(configFile());
        assertFalse(run("Steve: /blockwords ban Bob").contains("Banned Bob"));
    }

    @Test
    void unbanRemovesSavesAndCompletes() throws Exception {
        start("banList = [\"Alex\"]\n");
        String shown = run("join Steve 2", "tab Steve /blockwords unban ", "Steve: /blockwords unban alex", "Steve: /blockwords unban alex");
        // Unbanning ignores case but echoes the name as typed; the second attempt finds nothing to
        // remove.
        assertEquals("[to Steve] completions: Alex\n[to Steve] Unbanned alex.\n[to Steve] alex is not on the ban list.\n", shown);
        assertTrue(Files.readString(configFile()).contains("banList = []"));
    }

    @Test
    void listShowsModeWordsAndReplacements() throws Exception {
        start("blockedWords = []\nreplacementTexts = [\"x\", \"y\"]\n");
        assertEquals("=== BlockedWords ===\nMode: word\nBlocked words: (none)\nReplacements: x, y\n", run("/blockwords list"));
    }

    @Test
    void reloadAppliesAnEditedFile() throws Exception {
        start(null);
        Files.writeString(configFile(), Files.readString(configFile()).replace("\"傻逼\", \"fuck you\", \"nigger\"", "\"hello\""));
        String shown = "";
        // Retries up to 100 times, 100 ms apart (about ten seconds in all), until list shows the
        // edited word.
        for (int i = 0; i < 100 && !shown.contains("Blocked words: hello\n"); i++) {
            Thread.sleep(100);
            shown = run("/blockwords reload", "/blockwords list");
        }
        assertTrue(shown.startsWith("BlockedWords config reloaded.\n"), shown);
        assertTrue(shown.contains("Blocked words: hello\n"), shown);
        assertTrue(run("join Alex", "Alex: hello there").matches("\\[to Alex] <Alex> " + POOL + " there\n"));
    }

    @Test
    void banResolvesNamesThroughTheProfileCacheOrAsTyped() throws Exception {
        start(null);
        // Bob joins and then leaves, so only the profile cache knows him and bob resolves to Bob;
        // zed was never seen, so it is banned as typed.
        String shown = run("join Steve 2", "join Bob", "leave Bob", "Steve: /blockwords ban bob", "Steve: /blockwords ban zed");
        assertTrue(shown.contains("Banned Bob: ") && shown.contains("Banned zed: "), shown);
    }

    @Test
    void everySubcommandNeedsOperatorLevelTwo() throws Exception {
        start(null);
        // At operator level 1, each of the four commands fails as unknown and the tab line offers
        // nothing, so no subcommand is visible to Low.
        String shown = run("join Low 1", "Low: /blockwords reload", "Low: /blockwords ban Low", "Low: /blockwords unban Low",
                "Low: /blockwords list", "tab Low /blockwords ");
        assertEquals(4, shown.split("Unknown or incomplete command").length - 1, shown);
        assertTrue(shown.endsWith("[to Low] completions: \n"), shown);
        assertTrue(Files.readString(configFile()).contains("banList = []"));
    }

    @Test
    void banListSurvivesARestart() throws Exception {
        start(null);
        run("/blockwords ban Alex");
        server.stop();
        start(null);
        assertEquals("[to Alex] <Alex> hi\n", run("join Steve", "join Alex", "Alex: hi"));
        assertFalse(Files.readString(configFile()).contains("banList = []"));
    }
}
