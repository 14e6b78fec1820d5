/*
 * Turns a "yyyy-MM-dd" string into a relative or weekday label by comparing formatted day strings
 * against today and tomorrow.
 */
package com.cydezo.app.ui.screens

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private val WEEKDAY_NAMES = listOf("Domingo", "Segunda", "Terça", "Quarta", "Quinta", "Sexta", "Sábado")

/**
 * The day of a "yyyy-MM-dd" date in words, for the cinema date pills and the date headers of the
 * event lists: "Hoje", "Amanhã", otherwise the weekday and the day, as in "Sábado, 21/12".
 * Today is taken in the device's default time zone; a string that does not parse is returned as is.
 */
fun formatDateHeaderClean(dateStr: String): String {
    // Strict parsing rejects impossible dates such as month 13 instead of rolling them over.
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }
    val date = try {
        format.parse(dateStr.trim())
    } catch (e: Exception) {
        null
    } ?: return dateStr
    val cal = Calendar.getInstance()
    val todayStr = format.format(cal.time)
    // Adding a day through Calendar carries month and year ends over.
    cal.add(Calendar.DAY_OF_YEAR, 1)
    val tomorrowStr = format.format(cal.time)
    val dayStr = format.format(date)
    if (dayStr == todayStr) return "Hoje"
    if (dayStr == tomorrowStr) return "Amanhã"
    cal.time = date
    // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY indexes the list
    // from 0.
    val weekday = WEEKDAY_NAMES[cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]
    val dayMonth = SimpleDateFormat("dd/MM", Locale.US).format(date)
    return "$weekday, $dayMonth"
}
