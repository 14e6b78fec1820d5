/*
 * Draws a rounded, tinted panel of category chips, three per row, where the user picks the
 * category an event should have had. The selection lives in the caller's suggestedCategory state.
 * Each chip reads that state while composing to decide its highlight, and writes to it when
 * tapped, so a tap repaints every chip. Content is an extension on AnimatedVisibilityScope, so it
 * can only be called inside an AnimatedVisibility content block.
 */
package com.cydezo.app.ui.screens

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cydezo.app.ui.theme.FarolLine
import com.cydezo.app.ui.theme.FarolSurface
import com.cydezo.app.ui.theme.FarolSurfaceVariant
import com.cydezo.app.ui.theme.FarolTextPrimary
import com.cydezo.app.ui.theme.FarolTextSecondary
import com.cydezo.app.ui.theme.getCategoryColor

/**
 * Keeps no state of its own. allCategories fixes the order of the chips, and the caller owns
 * suggestedCategory, so the chosen value outlives this picker.
 */
internal class ReportEventErrorCategoryPicker(
    private val allCategories: List<String>,
    private val suggestedCategory: MutableState<String?>,
) {
    @Composable
    internal fun AnimatedVisibilityScope.Content() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(FarolSurfaceVariant.copy(alpha = 0.6f))
                .border(1.dp, FarolLine, RoundedCornerShape(10.dp))
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = "Qual deveria ser a categoria correta?",
                fontSize = 11.5.sp,
                fontWeight = FontWeight.Bold,
                color = FarolTextPrimary,
            )
            // chunked(3) splits the list into rows of three, and the last row may be shorter; for
            // example, seven categories give rows of 3, 3 and 1.
            for (row in allCategories.chunked(3)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (cat in row) {
                        // A chip is highlighted when it equals the current suggestion, so at most
                        // one chip lights up unless allCategories holds duplicates.
                        val isSelected = suggestedCategory.value == cat
                        // When the chip is selected, this colour tints the background at 22% alpha
                        // and also colours the border and the label.
                        val catColor = getCategoryColor(cat)
                        // weight(1f) splits the row width equally among that row's chips, so a
                        // lone chip in a short last row spans the full width.
                        Box(
                            modifier = Modifier.weight(1f)
                                .clip(RoundedCornerShape(7.dp))
                                .background(if (isSelected) catColor.copy(alpha = 0.22f) else FarolSurface)
                                .border(1.dp, if (isSelected) catColor else FarolLine, RoundedCornerShape(7.dp))
                                // Tapping the selected category clears the suggestion
                                .clickable { suggestedCategory.value = if (isSelected) null else cat }
                                .padding(horizontal = 4.dp, vertical = 6.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // One line with an ellipsis stops long category names from making the
                            // chip taller.
                            Text(
                                text = cat,
                                fontSize = 10.sp,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium,
                                color = if (isSelected) catColor else FarolTextSecondary,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        }
    }
}
