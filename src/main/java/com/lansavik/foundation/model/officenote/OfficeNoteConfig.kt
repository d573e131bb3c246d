package com.lansavik.foundation.model.officenote

sealed class OfficeNoteConfig {
    // Sign-in with the user's Office Note account (password grant)
    class AuthConfig(
        val userId: String,
        val userPassword: String,
        val clientId: String = "officemail",
        val clientSecret: String = "officemail",
    ) : OfficeNoteConfig()

    // Document calls with the bearer token from the sign-in
    class APIConfig(val accessToken: String) : OfficeNoteConfig()
}
