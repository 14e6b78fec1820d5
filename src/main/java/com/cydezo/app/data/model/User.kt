/*
 * Defines a fixed set of administrator emails.
 */
package com.cydezo.app.data.model

/**
 * Lookups with contains are exact and case-sensitive.
 */
val ADMIN_EMAILS = setOf(
    "admin@mail.example"
)
