/*
 * Supplies default composable content for a search screen: field text and icons, plus ad banner
 * rows for a lazy list. Each slot is a mutable lambda property on a singleton, so code can swap
 * one out and later readers draw the replacement. The two banner slots share one ad unit ID and
 * differ only in vertical padding.
 */
package com.cydezo.app.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.ui.theme.FarolAccent
import com.cydezo.app.ui.theme.FarolTextMuted

/**
 * Fields here are process-wide plain vars rather than Compose state, so reassigning one does not
 * by itself recompose screens that have already read it.
 */
internal object ScreenSlots {

  /**
   * The banner slots are LazyItemScope extensions, so they can only be invoked inside a lazy list
   * item block, for example as item content.
   */
  internal object Search {
    /** Placeholder text of the search field. */
    internal var placeholder: @Composable () -> Unit = {
      Text(
        text =
          "Buscar eventos, locais, Sesc, filmes, cinemas...",
        color = FarolTextMuted,
        fontSize = 13.5.sp
      )
    }

    /** Leading search icon of the search field. */
    internal var searchIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Default.Search,
        contentDescription = "Buscar",
        modifier = Modifier.size(20.dp),
        tint = FarolAccent
      )
    }

    /** Icon of the button that clears the search query. */
    internal var clearIcon: @Composable () -> Unit = {
      Icon(
        imageVector = Icons.Default.Close,
        contentDescription = "Limpar busca",
        modifier = Modifier.size(18.dp),
        tint = FarolTextMuted
      )
    }

    /** Ad banner list item with vertical padding. */
    internal var adBannerItem: @Composable LazyItemScope.() -> Unit = {
      EventStripAdBanner(
        adUnitId =
          "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
        verticalPadding = 12.dp
      )
    }

    /** Ad banner list item without vertical padding. */
    internal var adBannerItemWithoutPadding: @Composable LazyItemScope.() -> Unit = {
      EventStripAdBanner(
        adUnitId =
          "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
        verticalPadding = 0.dp
      )
    }
  }
}
