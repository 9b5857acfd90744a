package com.ralmetor.archisnapper5.di.scope

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Scope for per activity dependency
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerActivity
