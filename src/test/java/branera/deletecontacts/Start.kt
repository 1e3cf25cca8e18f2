/*
 * Seeds three contacts, one tied to an account, grants read and write, launches the main screen
 * and prints its class name with the listed names. The sort keys Brown Bob, Jones Carol and Smith
 * Alice make it print Bob Brown, Carol Jones, Alice Smith.
 */
package branera.deletecontacts

import android.Manifest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here: Robolectric, its host, launches MainActivity from the manifest's launcher
 * entry, with the contacts stand-in registered and holding a few contacts, and the main screen's
 * list is printed. Run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        registerContactsProvider()
        addContact("Carol Jones", "Jones Carol", "carol@example.com", "com.example")
        addContact("Alice Smith", "Smith Alice")
        addContact("Bob Brown", "Brown Bob")
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val activity = launch().get()
        println("${activity.javaClass.simpleName} lists: ${listedNames(activity)}")
    }
}
