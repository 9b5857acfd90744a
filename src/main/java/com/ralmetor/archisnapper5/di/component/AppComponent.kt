/*
 * Application-wide Dagger component that combines AppModule, which supplies the Context, with
 * UtilsModule, which builds the network, database, preferences and data-manager singletons. It
 * members-injects presenters as well as activities, so those presenters receive their dependencies
 * through fields, not constructors. Each @Singleton binding is created once per component
 * instance, so shared state depends on the app keeping a single instance.
 */
package com.ralmetor.archisnapper5.di.component

import com.ralmetor.archisnapper5.base.BaseMvpViewActivity
import com.ralmetor.archisnapper5.base.presenter.PictureManagerPresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.OwnerSyncPresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.SubcontractorSyncPresenter
import com.ralmetor.archisnapper5.di.module.AppModule
import com.ralmetor.archisnapper5.di.module.UtilsModule
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatPresenter
import com.ralmetor.archisnapper5.views.activities.ownerObservationDetails.OwnerObservationDetailsPresenter
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListPresenter
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat.SubcontractorObservationChatPresenter
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails.SubcontractorObservationDetailsPresenter
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListPresenter
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListActivity
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListPresenter

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [(AppModule::class), (UtilsModule::class)])
interface AppComponent {

    fun inject(activity: BaseMvpViewActivity)

    fun inject(presenter: PictureManagerPresenter)

    fun inject(presenter: OwnerSyncPresenter)

    fun inject(presenter: SubcontractorSyncPresenter)

    /**
     * This activity is injected from the application graph, not from ActivityComponent, so it can
     * use the UtilsModule singletons.
     */
    fun inject(activity: SubcontractorProjectListActivity)

    fun inject(presenter: SubcontractorProjectListPresenter)

    fun inject(activity: SubcontractorObservationListActivity)

    fun inject(presenter: SubcontractorObservationListPresenter)

    fun inject(presenter: OwnerObservationDetailsPresenter)

    fun inject(presenter: SubcontractorObservationDetailsPresenter)

    fun inject(presenter: OwnerObservationListPresenter)

    fun inject(presenter: OwnerObservationChatPresenter)

    fun inject(presenter: SubcontractorObservationChatPresenter)
}
