package com.ralmetor.archisnapper5.di.module

import com.ralmetor.archisnapper5.di.scope.PerActivity

import dagger.Module
import dagger.Provides

import io.realm.Realm

/**
 * Supplies the Realm that ActivityComponent injects into its activities.
 */
@Module
class ActivityModule {

    /**
     * One instance per component; the activity that receives it closes it.
     */
    @Provides
    @PerActivity
    fun provideRealm(): Realm {
        return Realm.getDefaultInstance()
    }
}
