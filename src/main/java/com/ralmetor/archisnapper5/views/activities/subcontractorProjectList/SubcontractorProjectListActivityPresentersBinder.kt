/*
 * Tells Moxy how to create and inject the two presenter fields of
 * SubcontractorProjectListActivity. Each inner PresenterField gives a tag, the presenter class, a
 * factory for new instances and a bind step that writes the presenter into the activity property.
 * The "sync_collaborator" tag matches the @InjectPresenter tag on syncPresenter.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorProjectList

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.ralmetor.archisnapper5.base.subcontractor_sync.SubcontractorSyncPresenter

class `SubcontractorProjectListActivity$$PresentersBinder` : PresenterBinder<SubcontractorProjectListActivity>() {
    /**
     * Returns the list presenter's field first and the sync presenter's field second.
     */
    override fun getPresenterFields(): MutableList<PresenterField<SubcontractorProjectListActivity>> {
        return mutableListOf<PresenterField<SubcontractorProjectListActivity>>().apply {
            add(presenterBinder())
            add(syncPresenterBinder())
        }
    }

    inner class presenterBinder : PresenterField<SubcontractorProjectListActivity>(
            "presenter", null, SubcontractorProjectListPresenter::class.java) {
        override fun bind(target: SubcontractorProjectListActivity?, presenter: MvpPresenter<*>?) {
            // A null target is skipped, and a presenter of another type would fail the cast with
            // ClassCastException.
            target?.presenter = presenter as SubcontractorProjectListPresenter
        }

        /**
         * Builds a new presenter with no arguments, ignoring the delegated activity.
         */
        override fun providePresenter(delegated: SubcontractorProjectListActivity?): MvpPresenter<*> {
            return SubcontractorProjectListPresenter()
        }
    }

    inner class syncPresenterBinder : PresenterField<SubcontractorProjectListActivity>(
            "sync_collaborator", null, SubcontractorSyncPresenter::class.java) {
        override fun bind(target: SubcontractorProjectListActivity?, presenter: MvpPresenter<*>?) {
            target?.syncPresenter = presenter as SubcontractorSyncPresenter
        }

        override fun providePresenter(delegated: SubcontractorProjectListActivity?): MvpPresenter<*> {
            return SubcontractorSyncPresenter()
        }
    }
}
