/*
 * Tells Moxy which presenter fields the activity has and how to fill them. There is one entry, for
 * innerPresenter, with a null tag and the presenter's class. Its bind casts the presenter and
 * assigns the field. Its providePresenter calls the activity's own factory, so the presenter gets
 * the checklist id from the intent.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
// Generated code from Moxy.


class `SubcontractorObservationDetailsActivity$$PresentersBinder` :
        PresenterBinder<SubcontractorObservationDetailsActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<SubcontractorObservationDetailsActivity>> {
        return mutableListOf(
                innerPresenterBinder()
        )
    }

    inner class innerPresenterBinder : PresenterField<SubcontractorObservationDetailsActivity>(
            "innerPresenter",
            null,
            SubcontractorObservationDetailsPresenter::class.java
    ) {
        /**
         * If Moxy passes a presenter of another type, the cast throws ClassCastException.
         */
        override fun bind(target: SubcontractorObservationDetailsActivity, presenter: MvpPresenter<*>) {
            target.innerPresenter = presenter as SubcontractorObservationDetailsPresenter
        }

        override fun providePresenter(delegated: SubcontractorObservationDetailsActivity): MvpPresenter<*> {
            return delegated.providePresenter()
        }
    }

}
