/*
 * Static public entry point of the SDK. init builds one singleton from the application context,
 * takes every collaborator from a TalsanoComponent, applies any workspace key stored beforehand,
 * then starts synchronization and a workspace load. Every other public method except
 * setWorkspaceKey first requires init and throws IllegalStateException otherwise. Screen and event
 * calls reload the workspace when it is missing or stale, then hand the call to the targeting
 * engine.
 */
package com.talsano.surveys;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talsano.surveys.entities.survey.Workspace;
import com.talsano.surveys.infrastructure.environment.WorkspaceKeyProvider;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.ErrorDisplayer;
import com.talsano.surveys.traits.UserTrait;
import com.talsano.surveys.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Talsano {

    private final PersistenceManager persistenceManager;
    private final EventManager eventManager;
    private final TargetingEngine targetingEngine;
    private final WorkspaceLoader workspaceLoader;
    private final SynchronizationManager synchronizationManager;
    private final WorkspaceKeyProvider workspaceKeyProvider;

    /**
     * Package-private so that SurveyActivity can read them through instance.
     */
    final DisplayEngine displayEngine;
    final ErrorDisplayer errorDisplayer;

    /**
     * A stored workspace is reloaded only when it is strictly older than this many minutes.
     */
    public static final int WORKSPACE_REFRESH_PERIOD_MINUTES = 10;
    /**
     * Becomes true only at the end of the first init; setWorkspaceKey refuses to run once it is
     * set.
     */
    private static boolean initialized = false;

    /**
     * Built from the application context in init, not from an activity.
     */
    @SuppressLint("StaticFieldLeak")
    static Talsano instance;
    /**
     * Held from setWorkspaceKey until init passes it to the constructor.
     */
    private static String workspaceKey;

    /**
     * The persistence manager is obtained first because obtainSynchronizationManager later reads
     * that field.
     */
    private Talsano(@NonNull Context context, boolean loggingEnabled, String workspaceKey) {
        TalsanoComponent talsanoComponent = new TalsanoComponent(context, loggingEnabled);
        persistenceManager = talsanoComponent.obtainPersistenceManager();
        eventManager = talsanoComponent.obtainEventManager();
        displayEngine = talsanoComponent.obtainDisplayEngine();
        targetingEngine = talsanoComponent.obtainTargetingEngine();
        workspaceLoader = talsanoComponent.obtainWorkspaceLoader();
        synchronizationManager = talsanoComponent.obtainSynchronizationManager();
        errorDisplayer = talsanoComponent.obtainErrorDisplayer();
        workspaceKeyProvider = talsanoComponent.obtainWorkspaceKeyProvider();
        // A null key leaves the provider untouched.
        if (workspaceKey != null) {
            workspaceKeyProvider.setWorkspaceKey(workspaceKey);
        }
    }

    public static void init(@NonNull Context context) {
        init(context, false);
    }

    public static void init(@NonNull Context context, boolean loggingEnabled) {
        // Later calls do nothing, even with a different loggingEnabled value.
        if (instance == null) {
            instance = new Talsano(context.getApplicationContext(), loggingEnabled, workspaceKey);
            // Synchronization starts before the first workspace load is requested.
            instance.synchronizationManager.init();
            instance.workspaceLoader.loadWorkspace();
            initialized = true;
        }
    }

    public static void setUserTraits(@NonNull List<UserTrait> userTraits) {
        assertInitialised();
        instance.persistenceManager.saveTraits(userTraits);
    }

    public static void setUserTrait(@NonNull UserTrait userTrait) {
        assertInitialised();
        // Wraps the single trait in a one-element list so it follows the same path as
        // setUserTraits.
        List<UserTrait> traits = new ArrayList<>();
        traits.add(userTrait);
        setUserTraits(traits);
    }

    public static void enterScreen(@NonNull String screenName) {
        assertInitialised();
        // Staleness is checked on every screen and event call before targeting sees it.
        instance.reloadWorkspaceIfOutdated();
        instance.targetingEngine.userEntersScreen(screenName);
    }

    public static void leaveScreen(@NonNull String screenName) {
        assertInitialised();
        instance.reloadWorkspaceIfOutdated();
        instance.targetingEngine.userLeavesScreen(screenName);
    }

    public static void invokeEvent(@NonNull String eventName) {
        assertInitialised();
        instance.reloadWorkspaceIfOutdated();
        instance.targetingEngine.invokeEvent(eventName);
    }

    /**
     * @deprecated Use {@link #addEventListener(TalsanoEventListener)}.
     */
    @Deprecated
    public static void setEventListener(@Nullable TalsanoEventListener eventListener) {
        assertInitialised();
        // Replaces all listeners with at most the one given; passing null leaves none.
        instance.eventManager.clearListeners();
        if (eventListener != null) {
            instance.eventManager.addListener(eventListener);
        }
    }
    
    public static void addEventListener(@NonNull TalsanoEventListener eventListener) {
        assertInitialised();
        instance.eventManager.addListener(eventListener);
    }

    public static void removeEventListener(@NonNull TalsanoEventListener eventListener) {
        assertInitialised();
        instance.eventManager.removeListener(eventListener);
    }

    public static void clearListeners() {
        assertInitialised();
        instance.eventManager.clearListeners();
    }

    /**
     * Clears persisted data and targeting state, then requests a fresh workspace.
     */
    public static void reset() {
        assertInitialised();
        instance.persistenceManager.clearAll();
        instance.targetingEngine.clearAll();
        instance.workspaceLoader.loadWorkspace();
    }

    /**
     * Set the workspace key. If set later than when initializing the SDK, it will throw an error
     * @param workspaceKey Talsano workspace key
     */
    public static void setWorkspaceKey(String workspaceKey) {
        // The key only reaches the SDK through the constructor, so it must be set before init.
        if (initialized) {
            throw new IllegalStateException("Workspace key cannot be set after the SDK initialization.");
        }
        Talsano.workspaceKey = workspaceKey;
    }

    /**
     * @deprecated Use {@link #setWorkspaceKey(String)} instead.
     */
    @Deprecated
    public static void changeWorkspaceKey(String workspaceKey) {
        // Unlike setWorkspaceKey, this works after init: it writes the key straight into the
        // provider and then resets all state.
        assertInitialised();
        instance.workspaceKeyProvider.setWorkspaceKey(workspaceKey);
        reset();
    }

    private static void assertInitialised() {
        // Both flags are checked; instance is assigned before initialized becomes true.
        if (instance == null || !initialized) {
            throw new IllegalStateException(
                    "You need to initialise the SDK before using its methods."
            );
        }
    }

    /**
     * For example, a workspace whose difference comes out as 11 minutes gives 11 > 10 and is
     * reloaded, while 10 gives no reload; a missing workspace always triggers a load.
     */
    private void reloadWorkspaceIfOutdated() {
        Workspace workspace = persistenceManager.getWorkspace();
        if (workspace == null ||
                DateUtils.differenceBetweenDates(workspace.getLastUpdatedAt(), new Date(),
                        TimeUnit.MINUTES) > WORKSPACE_REFRESH_PERIOD_MINUTES)
        {
            workspaceLoader.loadWorkspace();
        }
    }
}
