package branera.deletecontacts

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        registerContactsProvider()
    }

    @Test
    fun startListsNamesInSortKeyOrder() {
        addContact("Zoe", "a")
        addContact("Adam", "c", "adam@example.com", "com.example")
        addContact("Mia", "b")
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        assertEquals(listOf("Zoe", "Mia", "Adam"), listedNames(launch().get()))
    }
}
