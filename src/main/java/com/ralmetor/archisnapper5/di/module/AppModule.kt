/*
 * Dagger module that exposes the App instance passed in at construction as the singleton Context
 * binding.
 */
package com.ralmetor.archisnapper5.di.module

import android.content.Context

import com.ralmetor.archisnapper5.App

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(private val app: App) {

    @Provides
    @Singleton
    fun getContext(): Context {
        return app
    }
}
