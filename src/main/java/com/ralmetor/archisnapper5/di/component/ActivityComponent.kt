/*
 * Dagger component scoped per activity and built from ActivityModule that fills the @Inject
 * members of fifteen listed activities. An activity gets a built component and calls the inject
 * overload for its own type. The overload is picked by the static argument type, so an activity
 * passed as a supertype gets only that supertype's members. Bindings marked @PerActivity are
 * shared within one component instance.
 */
package com.ralmetor.archisnapper5.di.component

import com.ralmetor.archisnapper5.di.module.ActivityModule
import com.ralmetor.archisnapper5.di.scope.PerActivity
import com.ralmetor.archisnapper5.views.activities.ChecklistChooserKActivity
import com.ralmetor.archisnapper5.views.activities.CommentKActivity
import com.ralmetor.archisnapper5.views.activities.ContactDetailActivity
import com.ralmetor.archisnapper5.views.activities.ContactsListActivity
import com.ralmetor.archisnapper5.views.activities.DocumentListKActivity
import com.ralmetor.archisnapper5.views.activities.ImportContactsListActivity
import com.ralmetor.archisnapper5.views.activities.InternalNotesListKActivity
import com.ralmetor.archisnapper5.views.activities.InternalPicturesListActivity
import com.ralmetor.archisnapper5.views.activities.NoteKActivity
import com.ralmetor.archisnapper5.views.activities.ProjectInfoKActivity
import com.ralmetor.archisnapper5.views.activities.RemarkEditActivity
import com.ralmetor.archisnapper5.views.activities.ReportsListActivity
import com.ralmetor.archisnapper5.views.activities.ResponsibleListActivity
import com.ralmetor.archisnapper5.views.activities.ShowBigPictureKActivity
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity

import dagger.Component

@PerActivity
@Component(modules = [(ActivityModule::class)])
interface ActivityComponent {

    fun inject(activity: ContactDetailActivity)
    fun inject(activity: ContactsListActivity)
    fun inject(activity: CommentKActivity)
    fun inject(activity: InternalPicturesListActivity)
    fun inject(activity: DocumentListKActivity)
    fun inject(activity: NoteKActivity)
    fun inject(activity: InternalNotesListKActivity)
    fun inject(activity: ProjectInfoKActivity)
    fun inject(activity: ProjectListActivity)
    fun inject(activity: ReportsListActivity)
    fun inject(activity: ResponsibleListActivity)
    fun inject(activity: ImportContactsListActivity)
    fun inject(activity: ShowBigPictureKActivity)
    fun inject(activity: RemarkEditActivity)
    fun inject(activity: ChecklistChooserKActivity)
}
