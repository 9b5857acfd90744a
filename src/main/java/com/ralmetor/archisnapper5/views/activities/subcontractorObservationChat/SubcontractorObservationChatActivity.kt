/*
 * Runs the subcontractor side of the observation chat screen by giving a shared base chat activity
 * three Moxy presenters: chat, picture manager and sync. The start intent carries the checklist
 * UUID, site name and site id as extras, and this class reads back only the UUID, which it uses to
 * build the chat presenter. The picture manager presenter is built from the chat presenter that
 * has already been injected, so the chat presenter has to be bound first. PresentersBinder creates
 * and assigns the three presenters in that order. The overridden base properties then pass the
 * injected instances to the base class.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.feedback_loop_chat.BaseFeedbackLoopObservationChatPresenter
import com.ralmetor.archisnapper5.base.feedback_loop_chat.BaseFeedbackloopObservationChatActivity
import com.ralmetor.archisnapper5.base.presenter.PictureManagerPresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.BaseFeedbackLoopSyncPresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.SubcontractorSyncPresenter

class SubcontractorObservationChatActivity : BaseFeedbackloopObservationChatActivity() {
    companion object {
        /**
         * The extra keys must match the strings read later; "checklist_id" is the only one this
         * class reads back.
         */
        fun getStartIntent(context: Context, checklistUUID: String, siteName: String, siteId: Long): android.content.Intent {
            val intent = android.content.Intent(context, SubcontractorObservationChatActivity::class.java)
            intent.putExtra("checklist_id", checklistUUID)
            intent.putExtra("site_name_id", siteName)
            intent.putExtra("site_id", siteId)
            return intent
        }
    }

    @InjectPresenter
    lateinit var innerChatPresenter: SubcontractorObservationChatPresenter
    @InjectPresenter
    lateinit var innerPictureManagerPresenter: PictureManagerPresenter
    // moxy-x has no GLOBAL presenters: the tag keys this screen's own sync presenter.
    @InjectPresenter(tag = "sync_collaborator")
    lateinit var innerSyncPresenter: SubcontractorSyncPresenter

    /**
     * The base class gets its content area through this method, so the layout must contain a
     * FrameLayout with the contentView id.
     */
    override fun getContentView(): View {
        return findViewById<FrameLayout>(R.id.contentView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @ProvidePresenter
    override fun provideFeedbackloopObservationChatPresenter(): SubcontractorObservationChatPresenter {
        // If the extra is missing, the empty-string fallback still gives the presenter a non-null
        // UUID.
        val checklistUUID = intent.getStringExtra("checklist_id") ?: ""
        return SubcontractorObservationChatPresenter(checklistUUID)
    }

    @ProvidePresenter
    override fun providePictureManagerPresenter(): PictureManagerPresenter {
        // This reads the lateinit chat presenter, so it throws
        // UninitializedPropertyAccessException if it runs before the chat presenter is bound.
        return PictureManagerPresenter(innerChatPresenter)
    }

    /**
     * Each of these getters returns a lateinit field, so the base class must not read them before
     * Moxy has bound the presenters.
     */
    override val syncPresenter: BaseFeedbackLoopSyncPresenter
        get() = innerSyncPresenter

    override val chatPresenter: BaseFeedbackLoopObservationChatPresenter
        get() = innerChatPresenter

    override val pictureManagerPresenter: PictureManagerPresenter
        get() = innerPictureManagerPresenter


    class PresentersBinder : PresenterBinder<SubcontractorObservationChatActivity>() {
        override fun getPresenterFields(): MutableList<PresenterField<SubcontractorObservationChatActivity>> {
            // The chat presenter binder comes before the picture manager binder because
            // providePictureManagerPresenter reads innerChatPresenter.
            return mutableListOf(innerChatPresenterBinder(),
                    innerPictureManagerPresenterBinder(),
                    innerSyncPresenterBinder())
        }

        inner class innerSyncPresenterBinder : PresenterField<SubcontractorObservationChatActivity>(
                "sync_collaborator", null, SubcontractorSyncPresenter::class
                .java) {
            override fun providePresenter(delegated: SubcontractorObservationChatActivity): MvpPresenter<*> {
                return SubcontractorSyncPresenter()
            }

            override fun bind(target: SubcontractorObservationChatActivity, presenter: MvpPresenter<*>) {
                target.innerSyncPresenter = presenter as SubcontractorSyncPresenter
            }
        }

        inner class innerPictureManagerPresenterBinder : PresenterField<SubcontractorObservationChatActivity>(
                "innerPictureManagerPresenter", null, PictureManagerPresenter
        ::class.java) {
            override fun providePresenter(delegated: SubcontractorObservationChatActivity): MvpPresenter<*> {
                return delegated.providePictureManagerPresenter()
            }

            override fun bind(delegated: SubcontractorObservationChatActivity, presenter: MvpPresenter<*>) {
                delegated.innerPictureManagerPresenter = presenter as PictureManagerPresenter
            }
        }

        inner class innerChatPresenterBinder : PresenterField<SubcontractorObservationChatActivity>("innerChatPresenter", null, SubcontractorObservationChatPresenter::class.java) {
            override fun providePresenter(delegated: SubcontractorObservationChatActivity): MvpPresenter<*> {
                return delegated.provideFeedbackloopObservationChatPresenter()
            }

            override fun bind(delegated: SubcontractorObservationChatActivity, presenter: MvpPresenter<*>) {
                delegated.innerChatPresenter = presenter as SubcontractorObservationChatPresenter
            }
        }
    }
}
