/*
 * Private top-level helpers that read or assign the value of Compose state holders for strings,
 * booleans, ints, string sets and a FarolUser. Because they are private, only code in this file
 * can call them. Each takes its holder as an argument and keeps no state of its own, so any call
 * order works.
 */
package com.cydezo.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.cydezo.app.data.model.FarolUser

// Read and write helpers for the state holders behind the account profile content.

private fun stringFromState15(state: MutableState<String>) = state.value
/**
 * Reading value inside a composable registers a snapshot read, so that composable recomposes when
 * the value changes. Reading outside composition just returns the current value.
 */
private fun stringFromState18(state: MutableState<String>) = state.value
private fun stringFromState21(state: MutableState<String>) = state.value
private fun booleanFromState24(state: MutableState<Boolean>) = state.value
/**
 * Writing value invalidates every composable that read it, which then recomposes.
 */
private fun setBooleanState25(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun booleanFromState27(state: MutableState<Boolean>) = state.value
/**
 * Whether writing a value equal to the current one invalidates readers depends on the mutation
 * policy the holder was created with.
 */
private fun setBooleanState28(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * These helpers take read-only State, so there are no matching setters for them here.
 */
private fun booleanFromState1(state: State<Boolean>) = state.value
private fun userFromState2(state: State<FarolUser>) = state.value
private fun stringFromState3(state: State<String>) = state.value
private fun booleanFromState4(state: State<Boolean>) = state.value
private fun stringFromState5(state: State<String>) = state.value
private fun stringFromState6(state: State<String>) = state.value
/**
 * The result is typed as the read-only Set interface, so callers cannot add or remove elements
 * through it.
 */
private fun setFromState7(state: State<Set<String>>) = state.value
private fun setFromState8(state: State<Set<String>>) = state.value
private fun intFromState9(state: State<Int>) = state.value
private fun intFromState10(state: State<Int>) = state.value
private fun booleanFromState11(state: State<Boolean>) = state.value
private fun stringFromState12(state: State<String>) = state.value
private fun setFromState13(state: State<Set<String>>) = state.value
/**
 * Assigning replaces the whole string rather than editing it in place.
 */
private fun setStringState16(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState19(state: MutableState<String>, s: String) { state.value = s }
private fun setStringState22(state: MutableState<String>, s: String) { state.value = s }
