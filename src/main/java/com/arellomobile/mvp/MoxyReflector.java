/*
 * Static lookup tables, filled once by the static block when the class loads, map a presenter
 * class to a provider of its view state, an activity class to a one-element list of presenter
 * binders, and a strategy class to one shared instance of it. getViewState asks the presenter's
 * provider for a view state on every call. The other two getters hand back the stored object
 * itself. Lookups match the exact class key, so a class that was never put in a map, even a
 * subclass of one that was, gets null. The maps are written only during class initialisation and
 * only read afterwards.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy;
import com.ralmetor.archisnapper5.base.presenter.PictureManagerPresenter;
import com.ralmetor.archisnapper5.base.presenter.PictureManagerPresenter$$ViewStateProvider;
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatActivity;
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatActivity$$PresentersBinder;
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatPresenter;
import com.ralmetor.archisnapper5.views.activities.ownerObservationChat.OwnerObservationChatPresenter$$ViewStateProvider;
import com.ralmetor.archisnapper5.views.activities.ownerObservationDetails.OwnerObservationDetailsActivity;
import com.ralmetor.archisnapper5.views.activities.ownerObservationDetails.OwnerObservationDetailsActivity$$PresentersBinder;
import com.ralmetor.archisnapper5.views.activities.ownerObservationDetails.OwnerObservationDetailsPresenter;
import com.ralmetor.archisnapper5.views.activities.ownerObservationDetails.OwnerObservationDetailsPresenter$$ViewStateProvider;
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListActivity;
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListActivity$$PresentersBinder;
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListPresenter;
import com.ralmetor.archisnapper5.views.activities.ownerObservationList.OwnerObservationListPresenter$$ViewStateProvider;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat.SubcontractorObservationChatActivity;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationChat.SubcontractorObservationChatPresenter;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails.SubcontractorObservationDetailsActivity;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails.SubcontractorObservationDetailsActivity$$PresentersBinder;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails.SubcontractorObservationDetailsPresenter;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationDetails.SubcontractorObservationDetailsPresenter$$ViewStateProvider;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListActivity;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListActivity$$PresentersBinder;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListPresenter;
import com.ralmetor.archisnapper5.views.activities.subcontractorObservationList.SubcontractorObservationListPresenter$$ViewStateProvider;
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListActivity;
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListActivity$$PresentersBinder;
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListPresenter;
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListPresenter$$ViewStateProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The registry that Moxy's annotation processor generates: it maps each presenter to its
 * view-state provider, each activity to its presenter binders and each strategy class to its
 * instance. The project holds its own binders, providers and view states, so the registry is
 * written by hand over them.
 */
public final class MoxyReflector {

    /**
     * Keyed by presenter class. Values are stored as Object and cast to ViewStateProvider in
     * getViewState, so an entry of any other type would fail there with a ClassCastException.
     */
    private static final Map<Class<?>, Object> sViewStateProviders = new HashMap<>();
    /**
     * Each activity maps to a Collections.singletonList, which cannot be changed, so a caller that
     * adds to or removes from the returned list gets UnsupportedOperationException.
     */
    private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();
    /**
     * One instance per strategy class, and every caller of getStrategy for that class receives
     * that same object.
     */
    private static final Map<Class<?>, Object> sStrategies = new HashMap<>();

    static {
        sViewStateProviders.put(OwnerObservationListPresenter.class, new OwnerObservationListPresenter$$ViewStateProvider());
        sViewStateProviders.put(SubcontractorObservationListPresenter.class, new SubcontractorObservationListPresenter$$ViewStateProvider());
        sViewStateProviders.put(OwnerObservationDetailsPresenter.class, new OwnerObservationDetailsPresenter$$ViewStateProvider());
        sViewStateProviders.put(SubcontractorObservationDetailsPresenter.class, new SubcontractorObservationDetailsPresenter$$ViewStateProvider());
        sViewStateProviders.put(OwnerObservationChatPresenter.class, new OwnerObservationChatPresenter$$ViewStateProvider());
        // This presenter's provider is a nested class named with a dot rather than a $$ suffix. It
        // is stored and used exactly like the others.
        sViewStateProviders.put(SubcontractorObservationChatPresenter.class, new SubcontractorObservationChatPresenter.ViewStateProvider());
        sViewStateProviders.put(SubcontractorProjectListPresenter.class, new SubcontractorProjectListPresenter$$ViewStateProvider());
        sViewStateProviders.put(PictureManagerPresenter.class, new PictureManagerPresenter$$ViewStateProvider());

        // Every activity gets a single binder. A second put for the same activity key would
        // replace the first list rather than add to it.
        sPresenterBinders.put(OwnerObservationListActivity.class, Collections.<Object>singletonList(new OwnerObservationListActivity$$PresentersBinder()));
        sPresenterBinders.put(SubcontractorObservationListActivity.class, Collections.<Object>singletonList(new SubcontractorObservationListActivity$$PresentersBinder()));
        sPresenterBinders.put(OwnerObservationDetailsActivity.class, Collections.<Object>singletonList(new OwnerObservationDetailsActivity$$PresentersBinder()));
        sPresenterBinders.put(SubcontractorObservationDetailsActivity.class, Collections.<Object>singletonList(new SubcontractorObservationDetailsActivity$$PresentersBinder()));
        sPresenterBinders.put(OwnerObservationChatActivity.class, Collections.<Object>singletonList(new OwnerObservationChatActivity$$PresentersBinder()));
        // As with its presenter, this activity's binder is a nested class, registered the same way
        // as the $$-named binders.
        sPresenterBinders.put(SubcontractorObservationChatActivity.class, Collections.<Object>singletonList(new SubcontractorObservationChatActivity.PresentersBinder()));
        sPresenterBinders.put(SubcontractorProjectListActivity.class, Collections.<Object>singletonList(new SubcontractorProjectListActivity$$PresentersBinder()));

        // Only these three strategy classes are registered. getStrategy returns null for any
        // other.
        sStrategies.put(AddToEndStrategy.class, new AddToEndStrategy());
        sStrategies.put(AddToEndSingleStrategy.class, new AddToEndSingleStrategy());
        sStrategies.put(SkipStrategy.class, new SkipStrategy());
    }

    /**
     * An unregistered presenter class gives null instead of an exception. Otherwise the provider
     * is asked anew each time, so whether two presenters share a view state depends on that
     * provider.
     */
    public static Object getViewState(Class<?> presenterClass) {
        ViewStateProvider provider = (ViewStateProvider) sViewStateProviders.get(presenterClass);
        return provider == null ? null : provider.getViewState();
    }

    /**
     * Returns the stored list itself, or null when the activity class has no entry.
     */
    public static List<Object> getPresenterBinders(Class<?> delegated) {
        return sPresenterBinders.get(delegated);
    }

    /**
     * Returns the shared instance, or null when the strategy class is not one of the three
     * registered above.
     */
    public static Object getStrategy(Class<?> strategyClass) {
        return sStrategies.get(strategyClass);
    }
}
