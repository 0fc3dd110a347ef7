/*
 * Persists survey SDK state across three stores and republishes selected parts through four
 * behaviour observables. At construction it migrates the store schema. If the saved version is
 * outdated, it clears the synchronization store. It then loads each observed value off the main
 * thread and publishes it on the main dispatcher. Write methods read the current stored value,
 * build an updated copy, save it and notify the matching observable. Read methods and the
 * presentation-time properties query the stores directly on every call, with no in-memory cache.
 */
package com.talsano.surveys

import com.talsano.surveys.entities.survey.AnsweredSurveyPoint
import com.talsano.surveys.entities.survey.Workspace
import com.talsano.surveys.helpers.BehaviourObservable
import com.talsano.surveys.helpers.Observable
import com.talsano.surveys.infrastructure.storage.MIGRATION_1_2
import com.talsano.surveys.infrastructure.storage.TalsanoSessionStore
import com.talsano.surveys.infrastructure.storage.TalsanoStore
import com.talsano.surveys.infrastructure.storage.TalsanoSynchronizationStore
import com.talsano.surveys.traits.UserTrait
import com.talsano.surveys.utils.filterOutNullValues
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.Callable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PersistenceManager @JvmOverloads constructor(
    private val store: TalsanoStore,
    private val synchronizationStore: TalsanoSynchronizationStore,
    private val sessionStore: TalsanoSessionStore,
    versionProvider: TalsanoVersionProvider,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
) : SynchronizationDataSource {

    /**
     * Each observable keeps its last published value in lastValue, which notifyIfEmpty checks to
     * decide whether an initial load may still publish.
     */
    private val workspaceObservable = BehaviourObservable<Workspace?>()
    private val traitsObservable = BehaviourObservable<List<UserTrait>>()
    private val seenSurveyIdsToSendObservable = BehaviourObservable<Set<String>>()
    private val answeredObservable = BehaviourObservable<Set<AnsweredSurveyPoint>>()

    /**
     * Used only by initializeDataFromStore for the startup loads.
     */
    private val coroutineScope = CoroutineScope(ioDispatcher)

    init {
        // Runs before any loader is launched, so every initial read sees the migrated schema.
        store.migrateSchemaIfNeeded(
            listOf(
                MIGRATION_1_2
            )
        )

        // When the saved version is outdated, pending synchronization data is dropped and the
        // current version is recorded, so later starts skip this branch.
        if (!versionProvider.isSavedVersionUpToDate(store.loadSavedVersion())) {
            synchronizationStore.clear()
            store.saveCurrentSdkVersion(versionProvider.sdkVersion)
        }

        // The four loads run concurrently and finish in no fixed order relative to each other or
        // to later write calls.
        initializeDataFromStore(workspaceObservable) { sessionStore.getWorkspace() }
        initializeDataFromStore(traitsObservable) { store.loadTraits() }
        initializeDataFromStore(seenSurveyIdsToSendObservable) { synchronizationStore.loadSeenSurveyIdsToSend() }
        initializeDataFromStore(answeredObservable) { synchronizationStore.loadAnswersToSend() }
    }

    // Loads stored data on the IO dispatcher and publishes it on the main dispatcher.
    private fun <T> initializeDataFromStore(
        observable: BehaviourObservable<T>,
        loader: Callable<T>,
    ) {
        coroutineScope.launch {
            val storedData = loader.call()
            withContext(mainDispatcher) {
                // Publishing goes through notifyIfEmpty, so a value written by a save method
                // before this load finishes is not overwritten by the older stored value.
                observable.notifyIfEmpty(storedData)
            }
        }
    }

    /**
     * Publishes only while no value is recorded. For example, if saveWorkspace(w) runs before the
     * workspace load completes, lastValue is w and the loaded workspace is discarded. A previously
     * published null counts as empty.
     */
    internal fun <T> BehaviourObservable<T>.notifyIfEmpty(data: T) {
        if (lastValue == null) {
            notifyObservers(data)
        }
    }

    fun saveWorkspace(workspace: Workspace) {
        sessionStore.saveWorkspace(workspace)
        workspaceObservable.notifyObservers(workspace)
    }

    /**
     * Order of effects: the id is recorded once, the first presentation time is kept from the
     * first call, and the last time is overwritten. Seeing a survey at t1 and then t2 leaves first
     * = t1 and last = t2.
     */
    fun saveSeenSurvey(surveyId: String, showTime: Date) {
        saveSeenSurveyId(surveyId)
        updateSurveyFirstPresentationTimeIfShould(surveyId, showTime)
        updateSurveyLastPresentationTime(surveyId, showTime)
    }

    private fun saveSeenSurveyId(surveyId: String) {
        // Copies into a mutable HashSet before adding; an id already present returns early without
        // writing.
        val seenSurveyIds = HashSet(store.loadSeenSurveyIds())
        if (seenSurveyIds.contains(surveyId)) {
            return
        }
        seenSurveyIds.add(surveyId)

        store.saveSeenSurveyIds(seenSurveyIds)
    }

    private fun updateSurveyFirstPresentationTimeIfShould(surveyId: String, showTime: Date) {
        // An existing entry is never replaced, so the earliest recorded show time wins.
        val times: MutableMap<String, Date> = HashMap(store.loadFirstPresentationTimes())
        if (times.containsKey(surveyId)) {
            return
        }
        times[surveyId] = showTime

        store.saveSurveysFirstPresentationTimes(times)
    }

    private fun updateSurveyLastPresentationTime(surveyId: String, showTime: Date) {
        // Unconditionally overwrites, so the most recent call's time is stored.
        val times: MutableMap<String, Date> = HashMap(store.loadLastPresentationTimes())
        times[surveyId] = showTime

        store.saveSurveysLastPresentationTimes(times)
    }

    override fun surveyWasSeen(surveyId: String): Boolean {
        return store.loadSeenSurveyIds().contains(surveyId)
    }

    fun saveSeenSurveyToSend(surveyId: String) {
        val set: Set<String> = synchronizationStore.loadSeenSurveyIdsToSend()
        val updatedSeenIds = set + surveyId

        synchronizationStore.saveSeenSurveyIdsToSend(updatedSeenIds)

        // Observers receive the set read back from the store after saving, not the locally built
        // one.
        seenSurveyIdsToSendObservable.notifyObservers(synchronizationStore.loadSeenSurveyIdsToSend())
    }

    override fun removeSeenSurveyToSend(surveyId: String) {
        val set: Set<String> = synchronizationStore.loadSeenSurveyIdsToSend()
        val updatedSeenIds = set - surveyId

        synchronizationStore.saveSeenSurveyIdsToSend(updatedSeenIds)

        seenSurveyIdsToSendObservable.notifyObservers(synchronizationStore.loadSeenSurveyIdsToSend())
    }

    fun saveAnsweredQuestion(answeredPoint: AnsweredSurveyPoint) {
        val set: Set<AnsweredSurveyPoint> = synchronizationStore.loadAnswersToSend()
        // Set addition uses equality, so saving an equal answered point again leaves the pending
        // set unchanged, though the session store still saves it.
        val updatedAnswers = set + answeredPoint

        sessionStore.saveAnswer(answeredPoint)
        synchronizationStore.saveAnswersToSend(updatedAnswers)

        answeredObservable.notifyObservers(updatedAnswers)
    }

    override fun removeAnsweredQuestion(answeredPoint: AnsweredSurveyPoint) {
        val set: Set<AnsweredSurveyPoint> = synchronizationStore.loadAnswersToSend()
        val updatedAnswers = set - answeredPoint

        // Only the pending-to-send set shrinks; the answer stays in the session store, so
        // findAnswer can still return it.
        synchronizationStore.saveAnswersToSend(updatedAnswers)

        answeredObservable.notifyObservers(updatedAnswers)
    }

    override fun updateAlreadySentUserAttributes(lastSentAttributes: Map<String, String>) {
        val map: MutableMap<String, String> = HashMap(store.loadAlreadySentAttributes())
        // Entries from lastSentAttributes overwrite stored values with the same key, and other
        // stored keys are kept.
        map.putAll(lastSentAttributes)
        val alreadySentAttributes = filterOutNullValues(map)
        store.saveAlreadySentUserAttributes(alreadySentAttributes)
    }

    fun saveTraits(newTraits: List<UserTrait>) {
        val currentTraits: List<UserTrait> = store.loadTraits()
        // Traits are merged by key, and then every trait with a cleared value is removed. For
        // example, current [a=1, b=2] plus new [b=3, c=cleared] gives [a=1, b=3, c=cleared], which
        // is filtered to [a=1, b=3].
        val updatedTraits = addOrReplaceTraitsValues(currentTraits, newTraits)
            .filterNot(UserTrait::hasClearedValue)
        store.saveUserTraits(updatedTraits)
        traitsObservable.notifyObservers(updatedTraits)
    }

    private fun addOrReplaceTraitsValues(
        currentTraits: List<UserTrait>,
        newTraits: List<UserTrait>,
    ): List<UserTrait> {
        // Works on a copy so the loaded list is never mutated.
        val updatedTraits: ArrayList<UserTrait> = ArrayList(currentTraits)

        newTraits.forEach { newTrait ->
            var replaced = false
            // remove() followed by add() on the same ListIterator puts the new trait where the old
            // one was, so list order is kept. The break stops after the first key match. A later
            // trait in newTraits with a repeated key replaces the one added earlier in the same
            // call.
            with(updatedTraits.listIterator()) {
                while (hasNext()) {
                    val trait = next()
                    if (trait.key == newTrait.key) {
                        replaced = true
                        remove()
                        add(newTrait)
                        break
                    }
                }
            }

            if (!replaced) {
                updatedTraits.add(newTrait)
            }
        }

        return updatedTraits
    }

    fun saveVisitorUuid(visitorUuid: String?) {
        store.saveVisitorUuid(visitorUuid)
    }

    /**
     * All three stores are cleared first, so each observable is then sent whatever the emptied
     * stores return.
     */
    fun clearAll() {
        store.clear()
        synchronizationStore.clear()
        sessionStore.clear()

        workspaceObservable.notifyObservers(sessionStore.getWorkspace())
        traitsObservable.notifyObservers(store.loadTraits())
        seenSurveyIdsToSendObservable.notifyObservers(synchronizationStore.loadSeenSurveyIdsToSend())
        answeredObservable.notifyObservers(synchronizationStore.loadAnswersToSend())
    }

    fun observeWorkspace(): Observable<Workspace?> {
        return workspaceObservable
    }

    fun observeTraits(): Observable<List<UserTrait>> {
        return traitsObservable
    }

    override fun observeSeenSurveysToSend(): Observable<Set<String>> {
        return seenSurveyIdsToSendObservable
    }

    override fun observeAnsweredSurveyPoints(): Observable<Set<AnsweredSurveyPoint>> {
        return answeredObservable
    }

    fun loadVisitorUuid(): String? {
        return store.loadVisitorUuid()
    }

    fun loadUserTraits(): List<UserTrait> {
        return store.loadTraits()
    }

    fun loadAlreadySentUserAttributes(): Map<String, String> {
        return store.loadAlreadySentAttributes()
    }

    fun loadSeenSurveyIds(): Set<String> {
        return store.loadSeenSurveyIds()
    }

    /**
     * Each access reloads the map from the store.
     */
    val firstPresentationTimes: Map<String, Date>
        get() = store.loadFirstPresentationTimes()
    val lastPresentationTimes: Map<String, Date>
        get() = store.loadLastPresentationTimes()

    fun getWorkspace(): Workspace? {
        return sessionStore.getWorkspace()
    }

    fun findUserTrait(attribute: String): UserTrait? {
        return store.findUserTrait(attribute)
    }

    fun findAnswer(surveyPointId: Long): AnsweredSurveyPoint? {
        return sessionStore.findAnswer(surveyPointId)
    }
}
