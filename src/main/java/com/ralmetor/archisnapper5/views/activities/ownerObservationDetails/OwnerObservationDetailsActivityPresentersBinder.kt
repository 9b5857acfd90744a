/*
 * Connects the activity's innerPresenter field to the presenter framework. It reports one
 * presenter field, asks the activity to build the presenter through providePresenter, and writes
 * the bound instance back into innerPresenter.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationDetails

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
// Moxy finds this class by its generated name
class `OwnerObservationDetailsActivity$$PresentersBinder` : PresenterBinder<OwnerObservationDetailsActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<OwnerObservationDetailsActivity>> {
        val presenters = ArrayList<PresenterField<OwnerObservationDetailsActivity>>(1)

        presenters.add(innerPresenterBinder())

        return presenters
    }

    /**
     * The string must match the activity's field name, innerPresenter.
     */
    inner class innerPresenterBinder : PresenterField<OwnerObservationDetailsActivity>("innerPresenter", null, OwnerObservationDetailsPresenter::class.java) {

        override fun bind(target: OwnerObservationDetailsActivity, presenter: MvpPresenter<*>?) {
            // The cast throws if a presenter of another type is supplied.
            target.innerPresenter = presenter as OwnerObservationDetailsPresenter
        }

        override fun providePresenter(delegated: OwnerObservationDetailsActivity): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }
}
