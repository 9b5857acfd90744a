/*
 * Fills a SubcontractorProjectListPresenter's dataManager and context fields under Dagger's
 * MembersInjector contract. The providers are fixed at construction. injectMembers takes one value
 * from each, DataManager first, and writes it through a static setter. Unlike the sibling
 * presenters, the fields here are named without the inner prefix.
 */
package com.ralmetor.archisnapper5.views.activities.subcontractorProjectList;

import android.content.Context;

import com.ralmetor.archisnapper5.data.DataManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubcontractorProjectListPresenter_MembersInjector implements MembersInjector<SubcontractorProjectListPresenter> {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<Context> contextProvider;

  public SubcontractorProjectListPresenter_MembersInjector(
      Provider<DataManager> dataManagerProvider, Provider<Context> contextProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<SubcontractorProjectListPresenter> create(
      Provider<DataManager> dataManagerProvider, Provider<Context> contextProvider) {
    return new SubcontractorProjectListPresenter_MembersInjector(dataManagerProvider, contextProvider);
  }

  @Override
  public void injectMembers(SubcontractorProjectListPresenter instance) {
    // Each call gets fresh values from the providers, and the DataManager is assigned before the
    // Context.
    injectDataManager(instance, dataManagerProvider.get());
    injectContext(instance, contextProvider.get());
  }

  /**
   * Writes the package-visible field directly, with no null check.
   */
  public static void injectDataManager(SubcontractorProjectListPresenter instance,
      DataManager dataManager) {
    instance.dataManager = dataManager;
  }

  public static void injectContext(SubcontractorProjectListPresenter instance, Context context) {
    instance.context = context;
  }
}
