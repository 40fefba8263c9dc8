/*
 * Checks WordFilter's matching and replacement rules on one fixed sample line.
 */
package com.sollezo.blockwords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class WordFilterTest {
    private static String filter(List<String> pool, String... words) {
        return new WordFilter(true, pool, List.of(words)).filter("FUCK off, fucker; fuck you! 你是傻逼吗 a𠀀𠀁b");
    }

    @Test
    void matchingRules() {
        // Latin words whole and in any case, the longest first; Han words literally, outside the BMP too.
        assertEquals("X off, fucker; X! 你是X吗 aXb", filter(List.of("X"), "fuck", "fuck you", "傻逼", "𠀀𠀁"));
        // Empty and blank words never match.
        assertFalse(new WordFilter(true, List.of("X"), List.of("", "  ")).hasBlockedWord("anything"));
    }

    @Test
    void replacementRules() {
        // With an empty pool, hits become ***.
        assertEquals("*** off, fucker; *** you! 你是傻逼吗 a𠀀𠀁b", filter(List.of(), "fuck"));
        // $1 and a backslash come out literally, not as regex group references.
        assertEquals("$1\\ off, fucker; $1\\ you! 你是$1\\吗 a𠀀𠀁b", filter(List.of("$1\\"), "fuck", "傻逼"));
    }
}
