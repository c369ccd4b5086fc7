/*
 * Hilt bindings for the app-wide singleton component: they build the mobile config from build
 * settings, create one shared cookie session store and one handoff client, and map each interface
 * to its Android or radio implementation so that callers depend only on the interface.
 */
package radio.mobile.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import radio.mobile.android.BuildConfig
import radio.mobile.auth.AndroidMobileHandoffClient
import radio.mobile.auth.AuthSessionStore
import radio.mobile.auth.MobileHandoffClient
import radio.mobile.model.MobileConfig
import radio.mobile.network.AndroidCookieSessionStore
import radio.mobile.playback.PlaybackCommandSink
import radio.mobile.playback.RadioPlaybackCommandSink
import radio.mobile.selfie.AndroidSelfieRepositoryFactory
import radio.mobile.selfie.SelfieRepositoryFactory
import radio.mobile.station.AndroidLastStationStore
import radio.mobile.station.AndroidListeningIntentStore
import radio.mobile.station.AndroidStationDirectory
import radio.mobile.station.AndroidStationInstanceTokenStore
import radio.mobile.station.LastStationStore
import radio.mobile.station.ListeningIntentStore
import radio.mobile.station.StationDirectory
import radio.mobile.station.StationInstanceTokenStore
import radio.mobile.web.AndroidWebViewCookieStore
import radio.mobile.web.WebViewCookieStore

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * The base URL and debug flag come from BuildConfig, so they are fixed for each build variant.
     */
    @Provides
    @Singleton
    fun provideMobileConfig(): MobileConfig = MobileConfig(
        BuildConfig.RADIO_BASE_URL,
        BuildConfig.DEBUG,
    )

    @Provides
    @Singleton
    fun provideAndroidCookieSessionStore(
        @ApplicationContext context: Context,
    ): AndroidCookieSessionStore = AndroidCookieSessionStore(context)

    /**
     * Returns the same AndroidCookieSessionStore instance, so code that asks for AuthSessionStore
     * shares one store with code that asks for the concrete type.
     */
    @Provides
    @Singleton
    fun provideAuthSessionStore(store: AndroidCookieSessionStore): AuthSessionStore = store

    @Provides
    @Singleton
    fun provideAndroidMobileHandoffClient(): AndroidMobileHandoffClient = AndroidMobileHandoffClient()

    /**
     * Same pattern: one AndroidMobileHandoffClient serves both the concrete binding and the
     * interface binding.
     */
    @Provides
    @Singleton
    fun provideMobileHandoffClient(client: AndroidMobileHandoffClient): MobileHandoffClient = client

    @Provides
    @Singleton
    fun provideWebViewCookieStore(): WebViewCookieStore = AndroidWebViewCookieStore()

    /**
     * This binding has no scope, so each request runs this method again; whether the same sink
     * comes back depends on how RadioPlaybackCommandSink itself is scoped.
     */
    @Provides
    internal fun providePlaybackCommandSink(sink: RadioPlaybackCommandSink): PlaybackCommandSink = sink

    @Provides
    fun provideSelfieRepositoryFactory(factory: AndroidSelfieRepositoryFactory): SelfieRepositoryFactory = factory

    /**
     * These bindings have no scope either and likewise rely on each implementation's own scoping.
     */
    @Provides
    fun provideLastStationStore(store: AndroidLastStationStore): LastStationStore = store

    @Provides
    fun provideListeningIntentStore(store: AndroidListeningIntentStore): ListeningIntentStore = store

    @Provides
    fun provideStationDirectory(directory: AndroidStationDirectory): StationDirectory = directory

    @Provides
    fun provideStationInstanceTokenStore(store: AndroidStationInstanceTokenStore): StationInstanceTokenStore = store
}
