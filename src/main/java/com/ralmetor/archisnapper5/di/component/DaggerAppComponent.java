/*
 * Holds the app-wide object graph: it creates the context, toast, network, preferences, database
 * and data-manager services once each. It pushes them into the activities and presenters passed to
 * inject. The Builder requires an AppModule and fills in a default UtilsModule. initialize then
 * chains the providers. The context feeds the toast, preferences and URI helpers; the service
 * generator feeds the client and then the API helper; and the API, preferences and database
 * helpers together feed the DataManager. Each inject call only assigns fields on the given object,
 * so that object must be injected before it reads them.
 */
package com.ralmetor.archisnapper5.di.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmetor.archisnapper5.base.BaseMvpViewActivity;
import com.ralmetor.archisnapper5.base.BaseMvpViewActivity_MembersInjector;
import com.ralmetor.archisnapper5.base.feedback_loop_details.BaseFeedbackloopObservationDetailsPresenter_MembersInjector;
import com.ralmetor.archisnapper5.base.presenter.PictureManagerPresenter;
import com.ralmetor.archisnapper5.base.presenter.PictureManagerPresenter_MembersInjector;
import com.ralmetor.archisnapper5.base.subcontractor_sync.OwnerSyncPresenter;
import com.ralmetor.archisnapper5.base.subcontractor_sync.OwnerSyncPresenter_MembersInjector;
import com.ralmetor.archisnapper5.base.subcontractor_sync.SubcontractorSyncPresenter;
import com.ralmetor.archisnapper5.base.subcontractor_sync.SubcontractorSyncPresenter_MembersInjector;
import com.ralmetor.archisnapper5.data.DataManager;
import com.ralmetor.archisnapper5.data.db.KdbHelper;
import com.ralmetor.archisnapper5.data.network.Client;
import com.ralmetor.archisnapper5.data.network.KapiHelper;
import com.ralmetor.archisnapper5.data.network.ServiceGenerator;
import com.ralmetor.archisnapper5.data.prefs.KpreferencesHelper;
import com.ralmetor.archisnapper5.di.module.AppModule;
import com.ralmetor.archisnapper5.di.module.AppModule_GetContextFactory;
import com.ralmetor.archisnapper5.di.module.UtilsModule;
import com.ralmetor.archisnapper5.di.module.UtilsModule_ProvideClientFactory;
import com.ralmetor.archisnapper5.di.module.UtilsModule_ProvideDataManagerFactory;
import com.ralmetor.archisnapper5.di.module.UtilsModule_ProvideKapiHelperFactory;
import com.ralmetor.archisnapper5.di.module.UtilsModule_ProvideKdbHelperFactory;
import com.ralmetor.archisnapper5.di.module.UtilsModule_ProvideKpreferencesHelperFactory;
import com.ralmetor.archisnapper5.di.module.UtilsModule_ProvideServiceGeneratorFactory;
import com.ralmetor.archisnapper5.di.module.UtilsModule_ProvideToastUtilsFactory;
import com.ralmetor.archisnapper5.di.module.UtilsModule_ProvideUriUtilsFactory;
import com.ralmetor.archisnapper5.di.module.UtilsModule_ProviderSharedPreferencesFactory;
import com.ralmetor.archisnapper5.utils.ToastUtils;
import com.ralmetor.archisnapper5.utils.UriUtils;
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatPresenter;
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatPresenter_MembersInjector;
import com.ralmetor.archisnapper5.views.activities.ownerObservationDetails.OwnerObservationDetailsPresenter;
import com.ralmetor.archisnapper5.views.activities.ownerObservationDetails.OwnerObservationDetailsPresenter_MembersInjector;
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListPresenter;
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListPresenter_MembersInjector;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat.SubcontractorObservationChatPresenter;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat.SubcontractorObservationChatPresenter_MembersInjector;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails.SubcontractorObservationDetailsPresenter;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails.SubcontractorObservationDetailsPresenter_MembersInjector;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListActivity;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListPresenter;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListPresenter_MembersInjector;
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListActivity;
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListPresenter;
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListPresenter_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Root of the graph. The toast, shared-preferences and URI providers all read it, so each of
   * them sees the one Context that AppModule supplies.
   */
  private Provider<Context> getContextProvider;

  private Provider<ToastUtils> provideToastUtilsProvider;

  private Provider<ServiceGenerator> provideServiceGeneratorProvider;

  private Provider<Client> provideClientProvider;

  private Provider<KapiHelper> provideKapiHelperProvider;

  private Provider<SharedPreferences> providerSharedPreferencesProvider;

  /**
   * Built on the cached SharedPreferences provider below it, so this helper and any other user of
   * that provider work on the same SharedPreferences object.
   */
  private Provider<KpreferencesHelper> provideKpreferencesHelperProvider;

  private Provider<KdbHelper> provideKdbHelperProvider;

  /**
   * Built from the API, preferences and database helper providers. Because it is cached, every
   * presenter injected here receives the same DataManager object.
   */
  private Provider<DataManager> provideDataManagerProvider;

  private Provider<UriUtils> provideUriUtilsProvider;

  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Every service here is wrapped in DoubleCheck. Each is therefore created lazily on its first
    // get() and then reused for the life of this component.
    this.getContextProvider = DoubleCheck.provider(AppModule_GetContextFactory.create(builder.appModule));
    this.provideToastUtilsProvider = DoubleCheck.provider(UtilsModule_ProvideToastUtilsFactory.create(builder.utilsModule, getContextProvider));
    this.provideServiceGeneratorProvider = DoubleCheck.provider(UtilsModule_ProvideServiceGeneratorFactory.create(builder.utilsModule));
    // Network chain: the service generator feeds the client, and the client feeds the API helper
    // on the next line. Each link is cached on its own.
    this.provideClientProvider = DoubleCheck.provider(UtilsModule_ProvideClientFactory.create(builder.utilsModule, provideServiceGeneratorProvider));
    this.provideKapiHelperProvider = DoubleCheck.provider(UtilsModule_ProvideKapiHelperFactory.create(builder.utilsModule, provideClientProvider));
    // SharedPreferences are obtained through the context, then wrapped by the preferences helper
    // on the next line.
    this.providerSharedPreferencesProvider = DoubleCheck.provider(UtilsModule_ProviderSharedPreferencesFactory.create(builder.utilsModule, getContextProvider));
    this.provideKpreferencesHelperProvider = DoubleCheck.provider(UtilsModule_ProvideKpreferencesHelperFactory.create(builder.utilsModule, providerSharedPreferencesProvider));
    // The database helper takes no other provider, only the utils module.
    this.provideKdbHelperProvider = DoubleCheck.provider(UtilsModule_ProvideKdbHelperFactory.create(builder.utilsModule));
    this.provideDataManagerProvider = DoubleCheck.provider(UtilsModule_ProvideDataManagerFactory.create(builder.utilsModule, provideKapiHelperProvider, provideKpreferencesHelperProvider, provideKdbHelperProvider));
    // Only PictureManagerPresenter receives this provider's object.
    this.provideUriUtilsProvider = DoubleCheck.provider(UtilsModule_ProvideUriUtilsFactory.create(builder.utilsModule, getContextProvider));
  }

  /**
   * Each public overload delegates to a private helper. The overload is chosen by the argument's
   * static type, so any activity passed as a BaseMvpViewActivity gets only the toast utility.
   */
  @Override
  public void inject(BaseMvpViewActivity instance) {
    injectBaseMvpViewActivity(instance);
  }

  @Override
  public void inject(SubcontractorProjectListActivity instance) {
    injectSubcontractorProjectListActivity(instance);
  }

  @Override
  public void inject(SubcontractorObservationListActivity instance) {
    injectSubcontractorObservationListActivity(instance);
  }

  /**
   * Presenters are injected as well as activities; their data manager and context fields stay
   * unset until this call.
   */
  @Override
  public void inject(SubcontractorProjectListPresenter instance) {
    injectSubcontractorProjectListPresenter(instance);
  }

  @Override
  public void inject(SubcontractorObservationListPresenter instance) {
    injectSubcontractorObservationListPresenter(instance);
  }

  @Override
  public void inject(SubcontractorObservationDetailsPresenter instance) {
    injectSubcontractorObservationDetailsPresenter(instance);
  }

  @Override
  public void inject(SubcontractorObservationChatPresenter instance) {
    injectSubcontractorObservationChatPresenter(instance);
  }

  @Override
  public void inject(PictureManagerPresenter instance) {
    injectPictureManagerPresenter(instance);
  }

  @Override
  public void inject(SubcontractorSyncPresenter instance) {
    injectSubcontractorSyncPresenter(instance);
  }

  @Override
  public void inject(OwnerObservationListPresenter instance) {
    injectOwnerObservationListPresenter(instance);
  }

  @Override
  public void inject(OwnerSyncPresenter instance) {
    injectOwnerSyncPresenter(instance);
  }

  @Override
  public void inject(OwnerObservationDetailsPresenter instance) {
    injectOwnerObservationDetailsPresenter(instance);
  }

  @Override
  public void inject(OwnerObservationChatPresenter instance) {
    injectOwnerObservationChatPresenter(instance);
  }

  /**
   * Sets only the toast utility and returns the same object; the returned value is ignored by
   * inject.
   */
  private BaseMvpViewActivity injectBaseMvpViewActivity(BaseMvpViewActivity instance) {
    BaseMvpViewActivity_MembersInjector.injectToastUtils(instance, provideToastUtilsProvider.get());
    return instance;
  }

  /**
   * Sets the same toast field as the base-activity helper; no other member of this activity is
   * assigned here.
   */
  private SubcontractorProjectListActivity injectSubcontractorProjectListActivity(
      SubcontractorProjectListActivity instance) {
    BaseMvpViewActivity_MembersInjector.injectToastUtils(instance, provideToastUtilsProvider.get());
    return instance;
  }

  private SubcontractorObservationListActivity injectSubcontractorObservationListActivity(
      SubcontractorObservationListActivity instance) {
    BaseMvpViewActivity_MembersInjector.injectToastUtils(instance, provideToastUtilsProvider.get());
    return instance;
  }

  /**
   * Both values come from cached providers, so repeated injections hand every such presenter the
   * same DataManager and Context.
   */
  private SubcontractorProjectListPresenter injectSubcontractorProjectListPresenter(
      SubcontractorProjectListPresenter instance) {
    SubcontractorProjectListPresenter_MembersInjector.injectDataManager(instance, provideDataManagerProvider.get());
    SubcontractorProjectListPresenter_MembersInjector.injectContext(instance, getContextProvider.get());
    return instance;
  }

  private SubcontractorObservationListPresenter injectSubcontractorObservationListPresenter(
      SubcontractorObservationListPresenter instance) {
    // The order of the two assignments differs between presenters. Each sets a field from its own
    // provider, and neither reads the other.
    SubcontractorObservationListPresenter_MembersInjector.injectInnerContext(instance, getContextProvider.get());
    SubcontractorObservationListPresenter_MembersInjector.injectInnerDataManager(instance, provideDataManagerProvider.get());
    return instance;
  }

  private SubcontractorObservationDetailsPresenter injectSubcontractorObservationDetailsPresenter(
      SubcontractorObservationDetailsPresenter instance) {
    // The context setter comes from the injector of the shared base details presenter, while the
    // data-manager setter belongs to the subcontractor subclass.
    BaseFeedbackloopObservationDetailsPresenter_MembersInjector.injectInnerContext(instance, getContextProvider.get());
    SubcontractorObservationDetailsPresenter_MembersInjector.injectInnerDataManager(instance, provideDataManagerProvider.get());
    return instance;
  }

  private SubcontractorObservationChatPresenter injectSubcontractorObservationChatPresenter(
      SubcontractorObservationChatPresenter instance) {
    // Gets the same DataManager and Context objects as the list and details presenters.
    SubcontractorObservationChatPresenter_MembersInjector.injectInnerDataManager(instance, provideDataManagerProvider.get());
    SubcontractorObservationChatPresenter_MembersInjector.injectInnerContext(instance, getContextProvider.get());
    return instance;
  }

  /**
   * The only injection that uses the URI helper. It also gets the context and toast utility, but
   * no DataManager.
   */
  private PictureManagerPresenter injectPictureManagerPresenter(PictureManagerPresenter instance) {
    PictureManagerPresenter_MembersInjector.injectContext(instance, getContextProvider.get());
    PictureManagerPresenter_MembersInjector.injectUriUtils(instance, provideUriUtilsProvider.get());
    PictureManagerPresenter_MembersInjector.injectToastUtils(instance, provideToastUtilsProvider.get());
    return instance;
  }

  private SubcontractorSyncPresenter injectSubcontractorSyncPresenter(
      SubcontractorSyncPresenter instance) {
    // The sync presenter shares the cached DataManager with the list, details and chat presenters.
    SubcontractorSyncPresenter_MembersInjector.injectInnerDataManager(instance, provideDataManagerProvider.get());
    SubcontractorSyncPresenter_MembersInjector.injectInnerContext(instance, getContextProvider.get());
    return instance;
  }

  private OwnerObservationListPresenter injectOwnerObservationListPresenter(
      OwnerObservationListPresenter instance) {
    OwnerObservationListPresenter_MembersInjector.injectInnerContext(instance, getContextProvider.get());
    OwnerObservationListPresenter_MembersInjector.injectInnerDataManager(instance, provideDataManagerProvider.get());
    return instance;
  }

  private OwnerSyncPresenter injectOwnerSyncPresenter(OwnerSyncPresenter instance) {
    OwnerSyncPresenter_MembersInjector.injectInnerDataManager(instance, provideDataManagerProvider.get());
    OwnerSyncPresenter_MembersInjector.injectInnerContext(instance, getContextProvider.get());
    return instance;
  }

  private OwnerObservationDetailsPresenter injectOwnerObservationDetailsPresenter(
      OwnerObservationDetailsPresenter instance) {
    // Same split as the subcontractor details presenter: the base injector sets the context, and
    // the subclass injector sets the data manager.
    BaseFeedbackloopObservationDetailsPresenter_MembersInjector.injectInnerContext(instance, getContextProvider.get());
    OwnerObservationDetailsPresenter_MembersInjector.injectInnerDataManager(instance, provideDataManagerProvider.get());
    return instance;
  }

  private OwnerObservationChatPresenter injectOwnerObservationChatPresenter(
      OwnerObservationChatPresenter instance) {
    // The owner-side presenters receive the same two cached objects as their subcontractor
    // counterparts.
    OwnerObservationChatPresenter_MembersInjector.injectInnerDataManager(instance, provideDataManagerProvider.get());
    OwnerObservationChatPresenter_MembersInjector.injectInnerContext(instance, getContextProvider.get());
    return instance;
  }

  /**
   * Collects modules before building. Each build() call makes a separate component with its own
   * fresh set of cached providers, though the module objects are shared.
   */
  public static final class Builder {
    private AppModule appModule;

    private UtilsModule utilsModule;

    private Builder() {
    }

    public AppComponent build() {
      // AppModule is required: without appModule(...), build() throws an IllegalStateException
      // naming the module's class. UtilsModule, by contrast, gets a default.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (utilsModule == null) {
        this.utilsModule = new UtilsModule();
      }
      return new DaggerAppComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Null is rejected here, so a null module fails at this call instead of at build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder utilsModule(UtilsModule utilsModule) {
      // A module passed here replaces the default one that build() would otherwise create.
      this.utilsModule = Preconditions.checkNotNull(utilsModule);
      return this;
    }
  }
}
