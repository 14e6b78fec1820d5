package com.cydezo.app.ui

// Top-level navigation target.
enum class AppTab { EVENTOS, CINEMA, ADD_EVENT, BUSCA, PERFIL, FEEDBACK }
