package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState
import com.cydezo.app.data.model.Event

// The card's callbacks for the Events list. Each one only stores an event in one of the screen's
// state holders; the dialogs shown from those holders do the rest.

/** The bookmark button: asks to save (or unsave) this card's event. */
internal fun saveAction(event: Event, eventToSave: MutableState<Event?>): () -> Unit = {
    eventToSave.value = event
}

/** The swipe that saves: asks to save the swiped event. */
internal fun saveSwipeAction(eventToSave: MutableState<Event?>): (Event) -> Unit =
    SaveEventSelected(eventToSave)

/** The swipe that hides, and the details' hide button: asks to hide the event. */
internal fun hideAction(eventToHide: MutableState<Event?>): (Event) -> Unit =
    HideEventSelected(eventToHide)

/** The details' report button: opens the error report for this card's event. */
internal fun reportAction(event: Event, eventToReport: MutableState<Event?>): () -> Unit = {
    eventToReport.value = event
}
