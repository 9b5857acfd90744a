/*
 * Moxy binder for OwnerObservationListActivity that hands the framework two presenter fields, each
 * with a tag, a presenter class, a way to build the presenter and a way to assign it back to the
 * activity. The list presenter is built by the activity from its intent, and the sync presenter is
 * built with no arguments.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationList

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.ralmetor.archisnapper5.base.subcontractor_sync.OwnerSyncPresenter

class `OwnerObservationListActivity$$PresentersBinder`: PresenterBinder<OwnerObservationListActivity>() {
    /**
     * Lists both fields so that Moxy creates or looks up each presenter and then binds it to the
     * activity.
     */
    override fun getPresenterFields(): MutableList<PresenterField<OwnerObservationListActivity>>
            = mutableListOf(innerPresenterBinder(), innerSyncPresenterBinder())


    inner class innerPresenterBinder
        : PresenterField<OwnerObservationListActivity>(
        "innerPresenter", null, OwnerObservationListPresenter::class.java) {

        override fun bind(target: OwnerObservationListActivity, presenter: MvpPresenter<*>) {
            target.innerPresenter = presenter as OwnerObservationListPresenter
        }

        override fun providePresenter(delegated: OwnerObservationListActivity): MvpPresenter<*> {
            // Delegates to the activity, which reads the site id from its intent extras.
            return delegated.providePresenter()
        }
    }

    inner class innerSyncPresenterBinder
        : PresenterField<OwnerObservationListActivity>(
        "sync_owner", null, OwnerSyncPresenter::class.java) {

        override fun bind(target: OwnerObservationListActivity, presenter: MvpPresenter<*>) {
            // The cast throws ClassCastException if Moxy hands over a presenter of another type.
            target.innerSyncPresenter = presenter as OwnerSyncPresenter
        }

        // Needs no data from the activity, so a new instance is built directly.
        override fun providePresenter(delegated: OwnerObservationListActivity): MvpPresenter<*> =
            OwnerSyncPresenter()
    }




}
