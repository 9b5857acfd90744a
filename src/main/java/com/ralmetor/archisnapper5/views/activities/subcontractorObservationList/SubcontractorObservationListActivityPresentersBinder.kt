/*
 * Binds the activity's two presenter fields for the Moxy MVP library. Each inner PresenterField
 * names a tag and a presenter class, creates that presenter when asked, and assigns it to the
 * matching lateinit field.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationList

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.ralmetor.archisnapper5.base.subcontractor_sync.SubcontractorSyncPresenter

class `SubcontractorObservationListActivity$$PresentersBinder` : PresenterBinder<SubcontractorObservationListActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<SubcontractorObservationListActivity>> {
        // The capacity of 2 matches the two binders added below.
        val presenters = ArrayList<PresenterField<SubcontractorObservationListActivity>>(2)
        presenters.add(innerPresenterBinder())
        presenters.add(innerSyncPresenterBinder())
        return presenters
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    inner class innerPresenterBinder : PresenterField<SubcontractorObservationListActivity>(
        "innerPresenter", null, SubcontractorObservationListPresenter::class.java
    ) {
        override fun bind(target: SubcontractorObservationListActivity?, presenter: MvpPresenter<*>?) {
            // This throws if the target or the presenter is null, or if the presenter is of
            // another type.
            target!!.innerPresenter = ((presenter!! as SubcontractorObservationListPresenter?)!!)
        }

        override fun providePresenter(delegated: SubcontractorObservationListActivity?): MvpPresenter<*> {
            // Delegates to the activity's @ProvidePresenter method, so the site id comes from the
            // intent.
            return delegated!!.providePresenter()
        }
    }
    @Suppress("CAST_NEVER_SUCCEEDS")
    inner class innerSyncPresenterBinder : PresenterField<SubcontractorObservationListActivity>(
        "sync_collaborator", null, SubcontractorSyncPresenter::class.java
    ) {
        override fun bind(target: SubcontractorObservationListActivity?, presenter: MvpPresenter<*>?) {
            target!!.innerSyncPresenter = ((presenter!! as SubcontractorSyncPresenter?)!!)
        }

        override fun providePresenter(delegated: SubcontractorObservationListActivity?): MvpPresenter<*> {
            // Takes no arguments, so it is built here directly.
            return SubcontractorSyncPresenter()
        }
    }
}
