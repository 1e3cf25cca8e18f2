/*
 * Runs MainActivity under Robolectric against an in-memory contacts provider and checks what the
 * screen lists, which permission prompts and dialogs it shows, and how a delete changes the stored
 * rows. Each test seeds rows with addContact, sets permissions through grant or the package
 * manager's shadow, then launches through the manifest's launcher entry. It then drives clicks,
 * permission answers and the main looper. Dialog checks read ShadowAlertDialog's latest dialog, so
 * an assertion only sees the last dialog shown. Deletion finishes asynchronously, so tests that
 * delete must drive the looper and sleep before reading the provider.
 */
package branera.deletecontacts

import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.WRITE_CONTACTS
import android.accounts.Account
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.RawContacts
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListView
import branera.deletecontacts.databinding.ActivityMainBinding
import com.google.android.gms.ads.AdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContentResolver
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The provider's onCreate opens a new in-memory table, so registering it before each test
     * gives every test an empty store whose first row gets id 1.
     */
    @Before
    fun setUp() {
        registerContactsProvider()
    }

    @Test
    fun startListsNamesInSortKeyOrder() {
        // Sort keys, not names, set the order: keys a, b and c put Zoe, Mia and Adam in that order
        // on screen.
        addContact("Zoe", "a")
        // A row tied to an account is listed like a local one.
        addContact("Adam", "c", "adam@example.com", "com.example")
        addContact("Mia", "b")
        grant(READ_CONTACTS, WRITE_CONTACTS)
        val activity = launch().get()
        assertEquals(listOf("Zoe", "Mia", "Adam"), listedNames(activity))
        assertEquals(app.getString(R.string.check_all_on), activity.findViewById<Button>(R.id.btnSelectAll).text)
        assertEquals(app.getString(R.string.delete), activity.findViewById<Button>(R.id.btnDelete).text)
        assertTrue(activity.findViewById<AdView>(R.id.adView).isShown)
    }

    @Test
    fun readPermissionIsAskedForOnceAndGrantedLoadsTheList() {
        addContact("Zoe", "a")
        val controller = launch()
        // At launch only read access is requested; write access is asked for later, at the first
        // delete.
        assertEquals(listOf(READ_CONTACTS), shadowOf(controller.get()).lastRequestedPermission.requestedPermissions.toList())
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        answerPermission(controller, granted = true)
        assertEquals(listOf("Zoe"), listedNames(controller.get()))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun readPermissionRefusedShowsTheReadDialog() {
        addContact("Zoe", "a")
        val controller = launch()
        answerPermission(controller, granted = false)
        assertDialog(R.string.DialogNoPermissionToReadContactTitle, R.string.DialogNoPermissionToReadContactMessage)
        // A refusal leaves the list empty even though a row is stored.
        assertEquals(emptyList<String>(), listedNames(controller.get()))
    }

    @Test
    fun rationaleDueShowsOnlyTheDialog() {
        addContact("Zoe", "a")
        // With a rationale due, the activity shows its read dialog and requests nothing, so no
        // prompt is recorded.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_CONTACTS, true)
        val reading = launch().get()
        assertNull(shadowOf(reading).lastRequestedPermission)
        assertDialog(R.string.DialogNoPermissionToReadContactTitle, R.string.DialogNoPermissionToReadContactMessage)

        grant(READ_CONTACTS)
        // Read is now granted, so the list loads; write has a rationale due, so delete shows the
        // write dialog without prompting, and Zoe stays.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_CONTACTS, true)
        val deleting = launch().get()
        checkRows(deleting, 0)
        deleting.findViewById<Button>(R.id.btnDelete).performClick()
        assertNull(shadowOf(deleting).lastRequestedPermission)
        assertDialog(R.string.DialogNoPermissionToWriteContactTitle, R.string.DialogNoPermissionToWriteContactMessage)
        assertEquals(listOf("Zoe"), listedNames(deleting))
    }

    @Test
    fun selectAllChecksEveryRowThenClearsThem() {
        addContact("Zoe", "a")
        addContact("Mia", "b")
        grant(READ_CONTACTS)
        val activity = launch().get()
        val list = activity.findViewById<ListView>(R.id.listContacts)
        val button = activity.findViewById<Button>(R.id.btnSelectAll)
        button.performClick()
        // Two rows give two checked states, and the button text flips between the on and off
        // strings on each click.
        assertEquals(listOf(true, true), (0 until list.count).map { list.isItemChecked(it) })
        assertEquals(app.getString(R.string.check_all_off), button.text)
        button.performClick()
        assertEquals(listOf(false, false), (0 until list.count).map { list.isItemChecked(it) })
        assertEquals(app.getString(R.string.check_all_on), button.text)
    }

    @Test
    fun deleteFlagsAccountRowsAndDeletesOthersBehindTheProgressDialog() {
        val synced = addContact("Adam", "a", "adam@example.com", "com.example")
        addContact("Mia", "b")
        val kept = addContact("Zoe", "c")
        grant(READ_CONTACTS, WRITE_CONTACTS)
        val activity = launch().get()
        // Row 0 is Adam (sort key a, with an account) and row 1 is Mia; Zoe is left unchecked.
        checkRows(activity, 0, 1)
        activity.findViewById<Button>(R.id.btnDelete).performClick()
        awaitDeletion()

        // Adam's account row is kept with deleted set to 1, Mia's local row is gone from the
        // table, and Zoe's stays at 0.
        assertEquals(mapOf(synced to 1, kept to 0), storedDeletedFlags())
        val status = ShadowContentResolver.getStatus(Account("adam@example.com", "com.example"), ContactsContract.AUTHORITY)
        // One sync is requested for Adam's account under the contacts authority.
        assertEquals(1, status.syncRequests)
        // The flagged row is not listed, so only Zoe shows.
        assertEquals(listOf("Zoe"), listedNames(activity))
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Deleting ...", dialog.title)
        // Two checked rows, both handled, give 2 / 2 and 100 %, with two spaces after the percent
        // sign.
        assertEquals("100 %  ( 2 / 2 )", dialog.message)
    }

    @Test
    fun aScreenFinishedDuringADeletionIsNoLongerUpdated() {
        addContact("Zoe", "a")
        grant(READ_CONTACTS, WRITE_CONTACTS)
        val controller = launch()
        val finished = controller.get()
        checkRows(finished, 0)
        finished.findViewById<Button>(R.id.btnDelete).performClick()
        // The screen is destroyed before the deletion has had time to finish.
        controller.pause().stop().destroy()
        // Forty rounds give the background work about a second of real time and the main looper
        // four seconds of its clock.
        repeat(40) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // Zoe's row is gone from the table, so the deletion still ran, but the destroyed screen
        // kept listing her.
        assertEquals(emptyMap<String, Int>(), storedDeletedFlags())
        assertEquals(listOf("Zoe"), listedNames(finished))
    }

    @Test
    fun deleteWithNothingCheckedDoesNothing() {
        addContact("Zoe", "a")
        grant(READ_CONTACTS, WRITE_CONTACTS)
        val activity = launch().get()
        activity.findViewById<Button>(R.id.btnDelete).performClick()
        // Runs anything posted to the main thread, so a dialog would have appeared by now.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // Zoe's row is still stored.
        assertEquals(1, storedDeletedFlags().size)
        assertEquals(listOf("Zoe"), listedNames(activity))
    }

    @Test
    fun writePermissionRefusedShowsTheWriteDialogAndGrantedDeletes() {
        val id = addContact("Zoe", "a")
        grant(READ_CONTACTS)
        val controller = launch()
        checkRows(controller.get(), 0)
        controller.get().findViewById<Button>(R.id.btnDelete).performClick()
        // The first delete is what prompts for write access; refusing shows the write dialog and
        // leaves Zoe's flag at 0.
        answerPermission(controller, granted = false)
        assertDialog(R.string.DialogNoPermissionToWriteContactTitle, R.string.DialogNoPermissionToWriteContactMessage)
        assertEquals(mapOf(id to 0), storedDeletedFlags())

        checkRows(controller.get(), 0)
        controller.get().findViewById<Button>(R.id.btnDelete).performClick()
        // A second delete prompts again, and granting lets the deletion run: Zoe has no account,
        // so her row is removed rather than flagged.
        answerPermission(controller, granted = true)
        awaitDeletion()
        assertEquals(emptyMap<String, Int>(), storedDeletedFlags())
        assertEquals(emptyList<String>(), listedNames(controller.get()))
    }

    @Test
    fun resumeReloadsTheList() {
        addContact("Zoe", "b")
        grant(READ_CONTACTS)
        val controller = launch()
        controller.pause().stop()
        addContact("Mia", "a")
        controller.restart().resume()
        // Mia, added with sort key a while the screen was stopped, now comes before Zoe, so
        // resuming queries the provider again.
        assertEquals(listOf("Mia", "Zoe"), listedNames(controller.get()))
    }

    @Test
    fun bindingGivesTheLayoutsViewsAndNamesAMissingOne() {
        // The launched activity serves only as the inflater's context.
        val binding = ActivityMainBinding.inflate(LayoutInflater.from(launch().get()))
        assertSame(binding.root, binding.main)
        assertEquals(R.id.main, binding.main.id)
        assertEquals(
            listOf(R.id.adView, R.id.btnDelete, R.id.btnSelectAll, R.id.listContacts),
            listOf(binding.adView.id, binding.btnDelete.id, binding.btnSelectAll.id, binding.listContacts.id)
        )
        // A bare FrameLayout lacks every view; the error names adView, the first one the binding
        // looks up.
        val error = assertThrows(NullPointerException::class.java) { ActivityMainBinding.bind(FrameLayout(app)) }
        assertEquals("Missing required view with ID: branera.deletecontacts:id/adView", error.message)
    }

    /**
     * setItemChecked changes only the list's checked state and fires no item-click listener;
     * positions count in the listed, sort-key order.
     */
    private fun checkRows(activity: MainActivity, vararg positions: Int) {
        val list = activity.findViewById<ListView>(R.id.listContacts)
        positions.forEach { list.setItemChecked(it, true) }
    }

    private fun assertDialog(title: Int, message: Int) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Comparing with true makes a missing dialog fail the assertion instead of throwing.
        assertEquals(true, dialog?.isShowing)
        assertEquals(app.getString(title), shadowOf(dialog).title)
        assertEquals(app.getString(message), shadowOf(dialog).message)
    }

    /** The deletion sleeps on IO and then waits on the main looper's clock: drive it until its dialog hides. */
    private fun awaitDeletion() {
        // Up to 400 rounds of 25 ms on the looper's clock plus 25 ms of real sleep, about 10 s of
        // each, before it fails; only the Deleting ... dialog ends it, so other dialogs don't.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (dialog != null && !dialog.isShowing && shadowOf(dialog).title == "Deleting ...") return
            Thread.sleep(25)
        }
        fail("the deletion did not finish")
    }

    /** The stand-in's rows, by id, with their deleted flags. */
    private fun storedDeletedFlags(): Map<String, Int> {
        // No selection, so rows flagged as deleted are returned too.
        val cursor = app.contentResolver.query(RawContacts.CONTENT_URI, arrayOf(RawContacts._ID, RawContacts.DELETED), null, null, null)!!
        // The sequence ends when moveToNext returns false, and use closes the cursor; ids come
        // back as strings to match what addContact returns.
        return cursor.use { generateSequence { if (it.moveToNext()) it.getString(0) to it.getInt(1) else null }.toMap() }
    }
}
