/*
 * Checks CommonRepository and MyPreferenceManager against each other, both taken from Koin with
 * only repositoryModule and connectionModule loaded on the Robolectric application. Each test
 * starts Koin in setUp and stops it in tearDown. The tests show which values the two classes
 * share: the stored profile and its token, the popup flag with its date, the GCM token and the
 * first-run flag.
 */
package com.lanvitix.android.dld.data

import org.robolectric.RuntimeEnvironment
import com.lanvitix.android.dld.data.local.MyPreferenceManager
import com.lanvitix.android.dld.data.model.ProfileH
import com.lanvitix.android.dld.data.remote.Api
import com.lanvitix.android.dld.data.repository.CommonRepository
import com.lanvitix.android.dld.di.module.connectionModule
import com.lanvitix.android.dld.di.module.repositoryModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private lateinit var prefs: MyPreferenceManager
    private lateinit var repository: CommonRepository

    @Before
    fun setUp() {
        // Koin refuses to start while an instance is running, so any instance left by an earlier
        // test is stopped first.
        stopKoin()
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(listOf(repositoryModule, connectionModule))
        }
        prefs = GlobalContext.get().get()
        repository = GlobalContext.get().get()
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun koinGivesTheRepositoryAndTheApi() {
        assertNotNull(GlobalContext.get().get<Api>())
    }

    @Test
    fun profileIsStoredWithItsTokenAndClearedOnLogout() {
        assertNull(repository.userProfile)
        val profile = ProfileH.Profile()
        profile.id = "u1"
        profile.token = "t1"
        repository.userProfile = profile

        assertEquals("u1", repository.userProfile!!.id)
        assertEquals("t1", repository.token)
        // A stored profile shows through prefs as something other than "0", and clearUserData sets
        // it back to "0", after which the repository returns no profile.
        assertFalse(prefs.userProfile == "0")

        repository.clearUserData()
        assertEquals("0", prefs.userProfile)
        assertNull(repository.userProfile)
    }

    @Test
    fun popupIsHiddenOnlyForTheDayItWasTurnedOff() {
        // The popup shows by default. It is hidden after setIsPopup(false) once the day is stored,
        // and shows again after the profile is reset to "0" and setIsPopup(true) is called.
        assertTrue(repository.isPopup())
        repository.setIsPopup(false)
        prefs.setPopupDate()
        assertFalse(repository.isPopup())

        prefs.setUserProfile("0")
        repository.setIsPopup(true)
        assertTrue(repository.isPopup())
    }

    @Test
    fun gcmTokenAndFirstRunShareTheirKeys() {
        // With no token stored the repository reads "0"; a token set through prefs is read back by
        // the repository.
        assertEquals("0", repository.gcmToken)
        prefs.setGcmToken("g1")
        assertEquals("g1", repository.gcmToken)

        assertTrue(prefs.isFirst)
        prefs.setIsFirst(false)
        assertFalse(prefs.isFirst)
    }
}
