/*
 * Carries the email and password credentials, both required non-null strings.
 */
package com.ralmetor.archisnapper5.data.network.models.req

data class LoginRequest (
    val email : String,
    val password : String
)
