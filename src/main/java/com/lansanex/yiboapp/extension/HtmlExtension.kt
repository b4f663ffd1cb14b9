/*
 * Renders HTML text from the server into spans, treating null as empty.
 */
package com.lansanex.yiboapp.extension

import android.text.Spanned
import androidx.core.text.HtmlCompat

fun String?.toHtmlSpanned(): Spanned = HtmlCompat.fromHtml(this ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

/** The first character that shows once the HTML is rendered, "" when none does. */
fun String?.firstVisibleCharacter(): String {
    val text = toHtmlSpanned().toString().trim()
    // codePointAt keeps a character made of two chars, such as an emoji, whole.
    return if (text.isEmpty()) "" else String(Character.toChars(text.codePointAt(0)))
}
