/*
 * Client-only entry point for the same mod id; it registers nothing.
 */
package com.sollezo.blockwords;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.common.Mod;

@Mod(value = BlockedWords.MODID, dist = Dist.CLIENT)
public class BlockedWordsClient {

}
