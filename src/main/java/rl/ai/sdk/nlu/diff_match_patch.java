package rl.ai.sdk.nlu;

import com.sksamuel.diffpatch.DiffMatchPatch;

/**
 * The served diff library under the name that commands and documents use.
 */
public class diff_match_patch extends DiffMatchPatch {
}
