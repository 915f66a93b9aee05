// Stand-in for the melvizo payment SDK's whitespace-run replacer (com.melvizo.mobilepayments.utils.DuplicateSpacesReplacer).
package com.melvizo.mobilepayments.utils

/** Replaces one run of whitespace with a single space. */
object DuplicateSpacesReplacer : (MatchResult) -> CharSequence {
    override fun invoke(match: MatchResult): CharSequence = " "
}
