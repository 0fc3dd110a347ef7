/*
 * Hand-written dependency container for the SDK. Each obtain or provide method builds its object
 * on the first call, caches it in a field and returns that same instance afterwards, so
 * collaborators share one logger, serializer, API client, persistence manager and so on. The
 * public obtain methods are the ones the Talsano constructor calls, and the private provide
 * methods build the internals they need. The methods are synchronized on the component, and
 * because Java monitors are reentrant, nested calls such as obtainEventManager calling
 * obtainPersistenceManager do not block. Providers that need a Context read it from a weak
 * reference and leave their field null when it has been cleared, so a later call tries again.
 */
package com.talsano.surveys;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.squareup.moshi.Moshi;
import com.talsano.surveys.components.audienceLogic.UserFilterAudienceLogic;
import com.talsano.surveys.components.audienceLogic.UserFilterAudienceLogicImpl;
import com.talsano.surveys.components.surveyLogic.SurveyLogic;
import com.talsano.surveys.components.surveyLogic.SurveyLogicImpl;
import com.talsano.surveys.helpers.BasicLogger;
import com.talsano.surveys.helpers.LocaleProvider;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.helpers.NetworkStateProvider;
import com.talsano.surveys.helpers.UserTraitsDifferencesProvider;
import com.talsano.surveys.helpers.url.UrlBuilder;
import com.talsano.surveys.helpers.url.UrlBuilderImpl;
import com.talsano.surveys.infrastructure.environment.ApiUrlsProvider;
import com.talsano.surveys.infrastructure.environment.WorkspaceKeyProvider;
import com.talsano.surveys.infrastructure.network.HttpsTalsanoApi;
import com.talsano.surveys.infrastructure.network.TalsanoApi;
import com.talsano.surveys.infrastructure.network.image.TalsanoImageLoader;
import com.talsano.surveys.infrastructure.network.image.TalsanoImageLoaderImpl;
import com.talsano.surveys.infrastructure.serialization.MoshiProvider;
import com.talsano.surveys.infrastructure.serialization.MoshiTalsanoSerializer;
import com.talsano.surveys.infrastructure.serialization.TalsanoSerializer;
import com.talsano.surveys.infrastructure.storage.SerializedSharedPrefsTalsanoStore;
import com.talsano.surveys.infrastructure.storage.SerializedSharedPrefsTalsanoSynchronizationStore;
import com.talsano.surveys.infrastructure.storage.TalsanoSessionStore;
import com.talsano.surveys.infrastructure.storage.TalsanoStore;
import com.talsano.surveys.infrastructure.storage.TalsanoSynchronizationStore;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.presentation.base.ErrorDisplayer;
import com.talsano.surveys.presentation.base.TalsanoActivityLauncher;
import com.talsano.surveys.presentation.base.ToastErrorDisplayer;
import com.talsano.surveys.presentation.design.DisplayDesignEngine;
import com.talsano.surveys.presentation.design.DisplayDesignEngineImpl;
import com.talsano.surveys.targeting.SurveyConditionsContainerFactory;
import com.talsano.surveys.targeting.TargetingLogic;
import com.talsano.surveys.targeting.TargetingState;
import com.talsano.surveys.targeting.TargetingTimer;
import com.talsano.surveys.targeting.toggles.ConditionToggleFactory;
import com.talsano.surveys.utils.MathRandomGenerator;
import com.talsano.surveys.utils.RandomGenerator;
import com.talsano.surveys.utils.ScreenOrientationProvider;
import com.talsano.surveys.utils.ScreenOrientationProviderImpl;
import com.talsano.surveys.utils.TimestampProvider;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;

import kotlinx.coroutines.Dispatchers;

public class TalsanoComponent {

    /**
     * Talsano passes the application context here; each provider calls get() at the time it builds
     * its object.
     */
    private final WeakReference<Context> applicationContext;
    /**
     * Read once, when the shared logger is created.
     */
    private final boolean loggerEnabled;

    /**
     * Lazily filled caches: each field is null until its obtain or provide method first runs, then
     * holds the same instance for the component's lifetime.
     */
    private DisplayEngine displayEngine;
    private AnswersManager answersManager;
    private PersistenceManager persistenceManager;
    private EventManager eventManager;
    private TargetingEngine targetingEngine;
    private Logger logger;
    private WorkspaceLoader workspaceLoader;
    private SynchronizationManager synchronizationManager;
    private ErrorDisplayer errorDisplayer;
    private TalsanoSessionStore sessionStore;
    private TextRecallingManager textRecallingManager;
    private Moshi moshi;
    private TalsanoSerializer serializer;
    private TalsanoApi talsanoApi;
    private TalsanoStore talsanoStore;
    private SharedPreferences sharedPrefs;
    private WorkspaceKeyProvider workspaceKeyProvider;
    private LocaleProvider localeProvider;
    private ScreenOrientationProvider screenOrientationProvider;
    private NetworkStateProvider networkStateProvider;
    private Timer timer;
    private UserTraitsDifferencesProvider differencesProvider;
    private TalsanoSynchronizationStore synchronizationStore;
    private ConditionToggleFactory conditionToggleFactory;
    private SurveyConditionsContainerFactory surveyConditionsContainerFactory;
    private TalsanoVersionProvider versionProvider;
    private ApiUrlsProvider urlsProvider;
    private DisplayDesignEngine displayDesignEngine;
    private UrlBuilder urlBuilder;
    private TalsanoImageLoader imageLoader;
    private SurveyLogic surveyLogic;
    private UserFilterAudienceLogic userFilterAudienceLogic;
    private TimestampProvider timestampProvider;
    private RandomGenerator randomGenerator;
    private TargetingLogic targetingLogic;
    private TargetingState targetingState;
    private TargetingTimer targetingTimer;

    /**
     * Builds nothing; all construction is deferred to the first obtain or provide call.
     */
    public TalsanoComponent(@NonNull Context context, boolean loggerEnabled) {
        applicationContext = new WeakReference<>(context);
        this.loggerEnabled = loggerEnabled;
    }

    /**
     * The first call builds much of the graph: the answers manager pulls in the persistence and
     * event managers, and the event manager pulls in the workspace loader, API client, URLs
     * provider and workspace key provider.
     */
    public synchronized DisplayEngine obtainDisplayEngine() {
        if (displayEngine == null) {
            displayEngine = new DisplayEngine(
                    new TalsanoActivityLauncher(applicationContext),
                    obtainAnswersManager(),
                    obtainEventManager(),
                    provideDisplayDesignEngine(),
                    provideTextRecallingManager(),
                    provideUrlBuilder(),
                    provideImageLoader(),
                    provideSurveyLogic(),
                    provideLogger()
            );
        }
        return displayEngine;
    }

    /**
     * The survey store and the synchronization store built here share one SharedPreferences
     * instance and one serializer.
     */
    public synchronized PersistenceManager obtainPersistenceManager() {
        if (persistenceManager == null) {
            persistenceManager = new PersistenceManager(
                    provideTalsanoStore(),
                    provideSynchronizationStore(),
                    provideSessionStore(),
                    provideVersionProvider()
            );
        }
        return persistenceManager;
    }

    /**
     * Handler(Looper.getMainLooper()) is bound to the main thread whichever thread makes this
     * first call.
     */
    public synchronized EventManager obtainEventManager() {
        if (eventManager == null) {
            eventManager = new EventManager(
                    new Handler(Looper.getMainLooper()),
                    obtainPersistenceManager(),
                    obtainWorkspaceLoader()
            );
        }
        return eventManager;
    }

    /**
     * Shares the persistence and event managers with the display engine, because both come from
     * the cached getters.
     */
    public synchronized AnswersManager obtainAnswersManager() {
        if (answersManager == null) {
            answersManager = new AnswersManager(
                    obtainPersistenceManager(),
                    obtainEventManager(),
                    provideLogger(),
                    provideUserTraitsDiffProvider()
            );
        }
        return answersManager;
    }

    /**
     * Uses the field, not obtainPersistenceManager(), so the persistence manager must already have
     * been obtained, as the Talsano constructor does. Otherwise null is passed in.
     */
    public synchronized SynchronizationManager obtainSynchronizationManager() {
        if (synchronizationManager == null) {
            synchronizationManager = new SynchronizationManager(
                    persistenceManager,
                    provideTalsanoApi(),
                    provideNetworkStateProvider(),
                    provideLogger()
            );
        }
        return synchronizationManager;
    }

    /**
     * Also creates the targeting state, logic and timer on first call and runs on Kotlin's main
     * coroutine dispatcher.
     */
    public synchronized TargetingEngine obtainTargetingEngine() {
        if (targetingEngine == null) {
            // Same DisplayEngine instance that Talsano and SurveyActivity read.
            targetingEngine = new TargetingEngine(
                    obtainDisplayEngine(),
                    provideTargetingState(),
                    provideTargetingLogic(),
                    provideTargetingTimer(),
                    provideSurveyConditionsContainerFactory(),
                    provideLogger(),
                    obtainPersistenceManager(),
                    provideLocaleProvider(),
                    provideScreenOrientationProvider(),
                    Dispatchers.getMain()
            );
        }
        return targetingEngine;
    }

    /**
     * Also reached through obtainEventManager, so event handling and Talsano share one loader.
     */
    public synchronized WorkspaceLoader obtainWorkspaceLoader() {
        // The API client is the same instance the synchronization manager receives.
        if (workspaceLoader == null) {
            workspaceLoader = new WorkspaceLoader(
                    provideTalsanoApi(),
                    obtainPersistenceManager(),
                    provideLocaleProvider(),
                    provideLogger()
            );
        }
        return workspaceLoader;
    }

    /**
     * The toast displayer takes no dependencies.
     */
    public synchronized ErrorDisplayer obtainErrorDisplayer() {
        if (errorDisplayer == null) {
            errorDisplayer = new ToastErrorDisplayer();
        }
        return errorDisplayer;
    }

    /**
     * Not synchronized itself, but it delegates to the synchronized provider, so the key Talsano
     * sets here lands in the same instance the URLs provider reads.
     */
    public WorkspaceKeyProvider obtainWorkspaceKeyProvider() {
        return provideWorkspaceKeyProvider();
    }

    private synchronized WorkspaceKeyProvider provideWorkspaceKeyProvider() {
        if (workspaceKeyProvider == null) {
            // Receives the weak reference rather than a resolved Context.
            workspaceKeyProvider = new WorkspaceKeyProvider(applicationContext, provideLogger());
        }
        return workspaceKeyProvider;
    }

    /**
     * One HTTPS client serves both the workspace loader and the synchronization manager.
     */
    private synchronized TalsanoApi provideTalsanoApi() {
        if (talsanoApi == null) {
            talsanoApi = new HttpsTalsanoApi(
                    provideUrlsProvider(),
                    provideSerializer(),
                    provideLogger()
            );
        }
        return talsanoApi;
    }

    private synchronized ApiUrlsProvider provideUrlsProvider() {
        if (urlsProvider == null) {
            // The held context must be an Application or the cast throws ClassCastException;
            // Talsano passes getApplicationContext().
            Application context = (Application) applicationContext.get();
            urlsProvider = new ApiUrlsProvider(context, provideWorkspaceKeyProvider(), provideLogger());
        }
        return urlsProvider;
    }

    /**
     * Persists through the shared preferences file, using the shared serializer.
     */
    private synchronized TalsanoStore provideTalsanoStore() {
        if (talsanoStore == null) {
            talsanoStore = new SerializedSharedPrefsTalsanoStore(
                    provideSharedPreferences(),
                    provideSerializer(),
                    provideLogger()
            );
        }
        return talsanoStore;
    }

    private synchronized SharedPreferences provideSharedPreferences() {
        // When the context has been cleared, this returns null and the field stays null, so the
        // next call tries again.
        if (sharedPrefs == null) {
            Application context = (Application) applicationContext.get();
            if (context != null) {
                // One private "Talsano" preferences file backs both the survey store and the
                // synchronization store.
                sharedPrefs = context.getSharedPreferences("Talsano", Context.MODE_PRIVATE);
            }
        }
        return sharedPrefs;
    }

    private synchronized TalsanoSerializer provideSerializer() {
        if (serializer == null) {
            serializer = new MoshiTalsanoSerializer(provideMoshi());
        }
        return serializer;
    }

    /**
     * Built with the default locale as it is at the first call; later locale changes do not affect
     * the cached instance.
     */
    private synchronized Moshi provideMoshi() {
        if (moshi == null) {
            moshi = MoshiProvider.provideMoshi(Locale.getDefault());
        }
        return moshi;
    }

    /**
     * The same session store goes to the persistence manager and to the survey conditions
     * container factory.
     */
    private synchronized TalsanoSessionStore provideSessionStore() {
        if (sessionStore == null) {
            sessionStore = new TalsanoSessionStore();
        }
        return sessionStore;
    }

    /**
     * Reads through the shared persistence manager.
     */
    private synchronized TextRecallingManager provideTextRecallingManager() {
        if (textRecallingManager == null) {
            textRecallingManager = new TextRecallingManager(obtainPersistenceManager());
        }
        return textRecallingManager;
    }

    /**
     * Every component receives this one logger, so the logging flag cannot change after creation.
     */
    private synchronized Logger provideLogger() {
        if (logger == null) {
            logger = new BasicLogger(loggerEnabled);
        }
        return logger;
    }

    /**
     * Returns null while the context is cleared; the next call tries again.
     */
    private synchronized LocaleProvider provideLocaleProvider() {
        if (localeProvider == null) {
            Application context = (Application) applicationContext.get();
            if (context != null) {
                localeProvider = new LocaleProvider(context);
            }
        }
        return localeProvider;
    }

    /**
     * Uses the plain Context, so unlike the locale provider it needs no cast to Application.
     */
    private synchronized ScreenOrientationProvider provideScreenOrientationProvider() {
        if (screenOrientationProvider == null) {
            Context context = applicationContext.get();
            if (context != null) {
                screenOrientationProvider = new ScreenOrientationProviderImpl(context, provideLogger());
            }
        }
        return screenOrientationProvider;
    }

    /**
     * Built through the provider's factory method; null while the context is cleared.
     */
    private synchronized NetworkStateProvider provideNetworkStateProvider() {
        if (networkStateProvider == null) {
            Context context = applicationContext.get();
            if (context != null) {
                networkStateProvider = NetworkStateProvider.create(context);
            }
        }
        return networkStateProvider;
    }

    /**
     * java.util.Timer starts its background thread when constructed, so that thread exists only
     * once something needs the targeting timer.
     */
    private synchronized Timer provideTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        return this.timer;
    }

    /**
     * Used only by the answers manager.
     */
    private synchronized UserTraitsDifferencesProvider provideUserTraitsDiffProvider() {
        if (differencesProvider == null) {
            differencesProvider = new UserTraitsDifferencesProvider();
        }
        return differencesProvider;
    }

    /**
     * Shares the preferences file, serializer and logger with the survey store.
     */
    private synchronized TalsanoSynchronizationStore provideSynchronizationStore() {
        if (synchronizationStore == null) {
            synchronizationStore = new SerializedSharedPrefsTalsanoSynchronizationStore(
                    provideSharedPreferences(), provideSerializer(), provideLogger());
        }
        return synchronizationStore;
    }

    /**
     * Used only by the survey conditions container factory.
     */
    private synchronized ConditionToggleFactory provideConditionToggleFactory() {
        if (conditionToggleFactory == null) {
            conditionToggleFactory = new ConditionToggleFactory();
        }
        return conditionToggleFactory;
    }

    /**
     * Gets the same session store as the persistence manager.
     */
    private synchronized SurveyConditionsContainerFactory provideSurveyConditionsContainerFactory() {
        if (surveyConditionsContainerFactory == null) {
            surveyConditionsContainerFactory = new SurveyConditionsContainerFactory(
                    provideConditionToggleFactory(),
                    provideSessionStore()
            );
        }
        return surveyConditionsContainerFactory;
    }

    /**
     * Passed to the persistence manager.
     */
    private synchronized TalsanoVersionProvider provideVersionProvider() {
        if (versionProvider == null) {
            versionProvider = new TalsanoVersionProvider();
        }
        return versionProvider;
    }

    /**
     * Has no dependencies.
     */
    private synchronized DisplayDesignEngine provideDisplayDesignEngine() {
        if (displayDesignEngine == null) {
            displayDesignEngine = new DisplayDesignEngineImpl();
        }
        return displayDesignEngine;
    }

    /**
     * Has no dependencies.
     */
    private synchronized UrlBuilder provideUrlBuilder() {
        if (urlBuilder == null) {
            urlBuilder = new UrlBuilderImpl();
        }
        return urlBuilder;
    }

    /**
     * Receives whatever get() returns at first call.
     */
    private synchronized TalsanoImageLoader provideImageLoader() {
        if (imageLoader == null) {
            imageLoader = new TalsanoImageLoaderImpl(applicationContext.get());
        }
        return imageLoader;
    }

    /**
     * Has no dependencies; passed to the display engine.
     */
    private synchronized SurveyLogic provideSurveyLogic() {
        if (this.surveyLogic == null) {
            this.surveyLogic = new SurveyLogicImpl();
        }
        return this.surveyLogic;
    }

    /**
     * Uses the shared wall-clock timestamp provider.
     */
    private synchronized UserFilterAudienceLogic provideUserFilterAudienceLogic() {
        if (this.userFilterAudienceLogic == null) {
            this.userFilterAudienceLogic = new UserFilterAudienceLogicImpl(provideTimestampProvider());
        }
        return this.userFilterAudienceLogic;
    }

    /**
     * A method reference to System::currentTimeMillis, so every consumer reads wall-clock
     * milliseconds.
     */
    private synchronized TimestampProvider provideTimestampProvider() {
        if (timestampProvider == null) {
            timestampProvider = System::currentTimeMillis;
        }
        return timestampProvider;
    }

    /**
     * Passed only to the targeting logic.
     */
    private synchronized RandomGenerator provideRandomGenerator() {
        if (randomGenerator == null) {
            randomGenerator = new MathRandomGenerator();
        }
        return randomGenerator;
    }

    /**
     * Shares the persistence manager, timestamp provider and logger with the rest of the graph.
     */
    private synchronized TargetingLogic provideTargetingLogic() {
        if (targetingLogic == null) {
            targetingLogic = new TargetingLogic(
                    obtainPersistenceManager(),
                    provideUserFilterAudienceLogic(),
                    provideTimestampProvider(),
                    provideRandomGenerator(),
                    provideLogger()
            );
        }
        return targetingLogic;
    }

    private synchronized TargetingState provideTargetingState() {
        // The screen orientation is read once, when the state is first built.
        if (targetingState == null) {
            targetingState = new TargetingState(
                    provideTimestampProvider(),
                    provideScreenOrientationProvider().getCurrentOrientation()
            );
        }
        return targetingState;
    }

    /**
     * Pairs the single shared Timer with the shared timestamp provider.
     */
    private synchronized TargetingTimer provideTargetingTimer() {
        if (targetingTimer == null) {
            targetingTimer = new TargetingTimer(provideTimer(), provideTimestampProvider());
        }
        return targetingTimer;
    }
}
