/*
 * Wires activities to a Realm that ActivityModule supplies. The Builder takes a module or makes a
 * default one, and the constructor builds one memoizing Realm provider from it. Each inject
 * overload then hands its activity what it needs. Only CommentKActivity receives anything: its
 * global Realm field is set from the shared provider, and every other inject body leaves the
 * activity untouched.
 */
package com.ralmetor.archisnapper5.di.component;

import com.ralmetor.archisnapper5.di.module.ActivityModule;
import com.ralmetor.archisnapper5.di.module.ActivityModule_ProvideRealmFactory;
import com.ralmetor.archisnapper5.views.activities.ChecklistChooserKActivity;
import com.ralmetor.archisnapper5.views.activities.CommentKActivity;
import com.ralmetor.archisnapper5.views.activities.CommentKActivity_MembersInjector;
import com.ralmetor.archisnapper5.views.activities.ContactDetailActivity;
import com.ralmetor.archisnapper5.views.activities.ContactsListActivity;
import com.ralmetor.archisnapper5.views.activities.DocumentListKActivity;
import com.ralmetor.archisnapper5.views.activities.ImportContactsListActivity;
import com.ralmetor.archisnapper5.views.activities.InternalNotesListKActivity;
import com.ralmetor.archisnapper5.views.activities.InternalPicturesListActivity;
import com.ralmetor.archisnapper5.views.activities.NoteKActivity;
import com.ralmetor.archisnapper5.views.activities.ProjectInfoKActivity;
import com.ralmetor.archisnapper5.views.activities.RemarkEditActivity;
import com.ralmetor.archisnapper5.views.activities.ReportsListActivity;
import com.ralmetor.archisnapper5.views.activities.ResponsibleListActivity;
import com.ralmetor.archisnapper5.views.activities.ShowBigPictureKActivity;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.realm.Realm;

import javax.inject.Provider;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Wrapped in DoubleCheck, so the first get() asks the module for the Realm, and later calls on
   * this component return that same object.
   */
  private Provider<Realm> provideRealmProvider;

  private DaggerActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shortcut for builder().build(), which always uses a default ActivityModule.
   */
  public static ActivityComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // The module factory alone would call the module on every get(). DoubleCheck keeps the first
    // result, so all injections from this component share one Realm.
    this.provideRealmProvider =
        DoubleCheck.provider(ActivityModule_ProvideRealmFactory.create(builder.activityModule));
  }

  @Override
  public void inject(CommentKActivity modActivity) {
    // The private helper returns the activity, but that return value is ignored here.
    injectCommentKActivity(modActivity);
  }

  /**
   * Empty body: nothing is assigned to this activity, so any field there that expects injection
   * stays unset after the call. The same holds for each of the empty overloads below.
   */
  @Override
  public void inject(ChecklistChooserKActivity modActivity) {
  }

  @Override
  public void inject(ContactDetailActivity modActivity) {
  }

  @Override
  public void inject(ContactsListActivity modActivity) {
  }

  @Override
  public void inject(DocumentListKActivity modActivity) {
  }

  @Override
  public void inject(ImportContactsListActivity modActivity) {
  }

  @Override
  public void inject(InternalNotesListKActivity modActivity) {
  }

  @Override
  public void inject(InternalPicturesListActivity modActivity) {
  }

  @Override
  public void inject(NoteKActivity modActivity) {
  }

  @Override
  public void inject(ProjectInfoKActivity modActivity) {
  }

  @Override
  public void inject(RemarkEditActivity modActivity) {
  }

  @Override
  public void inject(ReportsListActivity modActivity) {
  }

  @Override
  public void inject(ResponsibleListActivity modActivity) {
  }

  @Override
  public void inject(ShowBigPictureKActivity modActivity) {
  }

  @Override
  public void inject(ProjectListActivity modActivity) {
  }

  /**
   * Reads the cached provider, so repeated injections into different comment activities hand out
   * the same Realm.
   */
  private CommentKActivity injectCommentKActivity(CommentKActivity instance) {
    CommentKActivity_MembersInjector.injectGlobalRealm(instance, provideRealmProvider.get());
    return instance;
  }

  public static final class Builder {
    private ActivityModule activityModule;

    private Builder() {
    }

    /**
     * The module is optional: if activityModule(...) was never called, a new ActivityModule is
     * made before the component is built.
     */
    public ActivityComponent build() {
      if (activityModule == null) {
        this.activityModule = new ActivityModule();
      }
      return new DaggerActivityComponent(this);
    }

    public Builder activityModule(ActivityModule activityModule) {
      // Null is rejected at this call, instead of build() quietly putting a default in its place.
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }
  }
}
