/*
 * Owner-side observation chat screen built on the shared feedback-loop chat activity. Moxy injects
 * three presenters through the generated-style binder. The chat presenter is built from the
 * checklist_id extra. The picture manager is built around the injected chat presenter. The
 * overridden properties hand all three injected instances to the base class. getStartIntent writes
 * checklist_id, site_name_id and site_id, and only checklist_id is read in this class.
 */
package com.ralmetor.archisnapper5.views.activities.ownerObservationChat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.ProvidePresenter
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.feedback_loop_chat.BaseFeedbackLoopObservationChatPresenter
import com.ralmetor.archisnapper5.base.feedback_loop_chat.BaseFeedbackloopObservationChatActivity
import com.ralmetor.archisnapper5.base.presenter.PictureManagerPresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.BaseFeedbackLoopSyncPresenter
import com.ralmetor.archisnapper5.base.subcontractor_sync.OwnerSyncPresenter

class OwnerObservationChatActivity : BaseFeedbackloopObservationChatActivity(){

    companion object {
        fun getStartIntent(context: Context, checklistUUID: String, siteName: String, siteId: Long): Intent {
            // with returns the result of the last putExtra, which is the same Intent with all
            // three extras set.
            return with(Intent(context, OwnerObservationChatActivity::class.java)){
                putExtra("checklist_id", checklistUUID)
                putExtra("site_name_id", siteName)
                putExtra("site_id", siteId)
            }
        }
    }

    /**
     * Set by the binder's bind; reading it before binding throws
     * UninitializedPropertyAccessException.
     */
    @InjectPresenter
    lateinit var innerChatPresenter: OwnerObservationChatPresenter

    @InjectPresenter
    lateinit var innerPictureManagerPresenter: PictureManagerPresenter

    // moxy-x has no GLOBAL presenters: the tag keys this screen's own sync presenter.
    @InjectPresenter(tag = "sync_owner")
    lateinit var innerSyncPresenter: OwnerSyncPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    @ProvidePresenter
    override fun provideFeedbackloopObservationChatPresenter(): OwnerObservationChatPresenter {
        // A missing checklist_id extra becomes an empty string instead of null.
        return OwnerObservationChatPresenter(intent.getStringExtra("checklist_id") ?: "")
    }

    @ProvidePresenter
    override fun providePictureManagerPresenter(): PictureManagerPresenter {
        // This reads innerChatPresenter, so the chat presenter must already be bound when it runs.
        return PictureManagerPresenter(innerChatPresenter)
    }

    override fun getContentView(): View {
        return findViewById<FrameLayout>(R.id.contentView)
    }

    /**
     * These getters read lateinit fields, so the base class may use them only after Moxy has bound
     * the presenters.
     */
    override val syncPresenter: BaseFeedbackLoopSyncPresenter
        get() = innerSyncPresenter

    override val chatPresenter: BaseFeedbackLoopObservationChatPresenter
        get() = innerChatPresenter

    override val pictureManagerPresenter: PictureManagerPresenter
        get() = innerPictureManagerPresenter
}
