/*
 * Dagger module that wires the data layer. A ServiceGenerator builds the Client API,
 * KapiHelperImpl wraps that Client, and DataManagerImpl combines it with the preferences and
 * database helpers. Every provider is @Singleton, so within one component each object is built
 * once and shared. The Context it needs for SharedPreferences, toasts and URI utilities comes from
 * another module.
 */
package com.ralmetor.archisnapper5.di.module

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.ralmetor.archisnapper5.data.DataManager
import com.ralmetor.archisnapper5.data.DataManagerImpl
import com.ralmetor.archisnapper5.data.db.KdbHelper
import com.ralmetor.archisnapper5.data.db.KdbHelperImpl
import com.ralmetor.archisnapper5.data.network.Client
import com.ralmetor.archisnapper5.data.network.KapiHelper
import com.ralmetor.archisnapper5.data.network.KapiHelperImpl
import com.ralmetor.archisnapper5.data.network.ServiceGenerator
import com.ralmetor.archisnapper5.data.prefs.KpreferencesHelper
import com.ralmetor.archisnapper5.data.prefs.KpreferencesHelperImpl
import com.ralmetor.archisnapper5.utils.ToastUtils
import com.ralmetor.archisnapper5.utils.UriUtils
import com.ralmetor.archisnapper5.utils.impl.ToastUtilsImpl

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class UtilsModule {

    @Provides
    @Singleton
    fun provideServiceGenerator(): ServiceGenerator {
        return ServiceGenerator()
    }

    @Provides
    @Singleton
    fun provideClient(serviceGenerator: ServiceGenerator): Client {
        // createService turns the Client interface into an implementation, and Dagger passes in
        // the singleton ServiceGenerator from the provider above.
        return serviceGenerator.createService(Client::class.java)
    }

    @Provides
    @Singleton
    fun provideKapiHelper(client: Client): KapiHelper {
        return KapiHelperImpl(client)
    }

    @Provides
    @Singleton
    fun provideKdbHelper(): KdbHelper {
        return KdbHelperImpl()
    }

    @Provides
    @Singleton
    fun provideKpreferencesHelper(sharedPreferences: SharedPreferences): KpreferencesHelper {
        // KpreferencesHelperImpl also has an @Inject constructor, but this provider is what binds
        // the interface type.
        return KpreferencesHelperImpl(sharedPreferences)
    }

    @Provides
    @Singleton
    fun provideDataManager(kapiHelper: KapiHelper, kpreferencesHelper: KpreferencesHelper, kdbHelper: KdbHelper): DataManager {
        return DataManagerImpl(kapiHelper, kpreferencesHelper, kdbHelper)
    }

    @Provides
    @Singleton
    fun provideToastUtils(context: Context): ToastUtils {
        return ToastUtilsImpl(context)
    }

    @Provides
    @Singleton
    fun provideUriUtils(context: Context): UriUtils {
        return UriUtils(context)
    }

    @Provides
    @Singleton
    fun providerSharedPreferences(context: Context): SharedPreferences {
        // Uses the app's default preferences file, so the sync keys share storage with any other
        // default-preference settings.
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
