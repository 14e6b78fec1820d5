/*
 * Defines the app's fixed light palette as top-level Compose colors, plus two parallel lookups
 * that map an event category label to its color, one as a Compose Color and one as a "#rrggbb"
 * string. Both lookups lowercase and trim the label before matching, so case and surrounding
 * spaces are ignored, but accents are not stripped, which is why accented and unaccented spellings
 * appear as separate entries. Unknown labels fall back to the same orange in both functions.
 */
package com.cydezo.app.ui.theme

import androidx.compose.ui.graphics.Color

// ─── Paleta principal do Farol da Cidade ──────────────────────────────────────

val FarolBg = Color(0xFFF8FAFC)           // Fundo claro
val FarolSurface = Color(0xFFFFFFFF)       // Superficie branca
val FarolSurfaceVariant = Color(0xFFF1F5F9) // Fundo de superficie secundaria
val FarolLine = Color(0xFFE2E8F0)          // Linhas/bordas
/**
 * Also the fallback color for unmatched categories; getCategoryHex returns the same value as
 * "#d97706".
 */
val FarolAccent = Color(0xFFD97706)        // Laranja dominante (acao primaria)
val FarolAccentLight = Color(0xFFEA580C)   // Laranja secundario

val FarolTextPrimary = Color(0xFF0F172A)   // Texto quase preto
val FarolTextSecondary = Color(0xFF334155) // Texto cinza escuro
val FarolTextMuted = Color(0xFF64748B)     // Texto cinza medio

val FarolSuccess = Color(0xFF16A34A)
val FarolError = Color(0xFFE11D48)
val FarolInfo = Color(0xFF2563EB)

// ─── Cores por categoria ──────────────────────────────────────────────────────
fun getCategoryColor(category: String): Color {
    // Normalizes before matching, e.g. "  Festas E Baladas " becomes "festas e baladas" and yields
    // the orange entry; an empty string matches nothing and gets FarolAccent.
    return when (category.lowercase().trim()) {
        "festas", "baladas", "festas e baladas" -> Color(0xFFea580c)
        "parques" -> Color(0xFF16a34a)
        "filmes", "cinema" -> Color(0xFFb81828)
        "teatro", "teatro & dança", "teatro e dança" -> Color(0xFF5e35b1)
        "gastronomia" -> Color(0xFFe87810)
        "literatura" -> Color(0xFFd97706)
        "cursos e palestras" -> Color(0xFF0284c7)
        "danca", "dança" -> Color(0xFFd02858)
        "exposicoes", "exposições" -> Color(0xFF008ea0)
        "musica", "música" -> Color(0xFF4338ca)
        "esporte", "esporte e bem-estar" -> Color(0xFF43a047)
        "passeios" -> Color(0xFF16a34a)
        "artes visuais" -> Color(0xFF008ea0)
        else -> FarolAccent
    }
}

/**
 * Must stay entry-for-entry in step with getCategoryColor, returning the same RGB without alpha,
 * so hex consumers and Compose show matching colors.
 */
fun getCategoryHex(category: String): String {
    return when (category.lowercase().trim()) {
        "festas", "baladas", "festas e baladas" -> "#ea580c"
        "parques" -> "#16a34a"
        "filmes", "cinema" -> "#b81828"
        "teatro", "teatro & dança", "teatro e dança" -> "#5e35b1"
        "gastronomia" -> "#e87810"
        "literatura" -> "#d97706"
        "cursos e palestras" -> "#0284c7"
        "danca", "dança" -> "#d02858"
        "exposicoes", "exposições" -> "#008ea0"
        "musica", "música" -> "#4338ca"
        "esporte", "esporte e bem-estar" -> "#43a047"
        "passeios" -> "#16a34a"
        "artes visuais" -> "#008ea0"
        else -> "#d97706"
    }
}
