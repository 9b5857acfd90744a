/*
 * Moxy binder for OwnerObservationChatActivity, written in the form Moxy expects for a
 * PresenterBinder. It lists one PresenterField per injected presenter. Moxy calls providePresenter
 * to build an instance and bind to store it into the activity field. The chat field is listed
 * before the picture-manager field, which matches the ordering noted at
 * providePictureManagerPresenter. Field tags must match the tags used by @InjectPresenter.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationChat

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.ralmetor.archisnapper5.base.presenter.PictureManagerPresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.OwnerSyncPresenter

class `OwnerObservationChatActivity$$PresentersBinder`: PresenterBinder<OwnerObservationChatActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<OwnerObservationChatActivity>> {

        // The capacity of 3 matches the three fields added below.
        val result = ArrayList<PresenterField<OwnerObservationChatActivity>>(3)

        result.add(innerChatPresenterBinder())
        result.add(innerPictureManagerPresenterBinder())
        result.add(innerSyncPresenterBinder())

        return result
    }

    inner class innerChatPresenterBinder:
            PresenterField<OwnerObservationChatActivity>
            (
            "innerChatPresenter", null, OwnerObservationChatPresenter::class.java){
        override fun bind(target: OwnerObservationChatActivity?, presenter: MvpPresenter<*>?) {
            // The cast fails with ClassCastException if Moxy passes a presenter of another type.
            target!!.innerChatPresenter = presenter as OwnerObservationChatPresenter
        }

        override fun providePresenter(delegated: OwnerObservationChatActivity?): MvpPresenter<*> {
            // Delegates to the activity's @ProvidePresenter method, so the checklist id comes from
            // the activity's intent.
            return delegated?.provideFeedbackloopObservationChatPresenter() as MvpPresenter<*>
        }
    }

    inner class innerPictureManagerPresenterBinder:
            PresenterField<OwnerObservationChatActivity>
            (
            "innerPictureManagerPresenter", null, PictureManagerPresenter::class.java){
        override fun bind(target: OwnerObservationChatActivity?, presenter: MvpPresenter<*>?) {
            target!!.innerPictureManagerPresenter = presenter as PictureManagerPresenter
        }

        override fun providePresenter(delegated: OwnerObservationChatActivity?): MvpPresenter<*> {
            return delegated?.providePictureManagerPresenter() as MvpPresenter<*>
        }
    }

    inner class innerSyncPresenterBinder:
            PresenterField<OwnerObservationChatActivity>
            (
            "sync_owner", null, OwnerSyncPresenter::class.java){
        override fun bind(target: OwnerObservationChatActivity?, presenter: MvpPresenter<*>?) {
            target!!.innerSyncPresenter = presenter as OwnerSyncPresenter
        }

        override fun providePresenter(delegated: OwnerObservationChatActivity?): MvpPresenter<*> {
            // Builds a fresh OwnerSyncPresenter without calling the activity.
            return OwnerSyncPresenter()
        }
    }

}
