/*
 * Helpers that the tests and Start call in a fixed order: registerContactsProvider first, then
 * addContact and grant, then launch, and only then listedNames or answerPermission on what launch
 * returned. All of them act through the Robolectric application in app, so rows and granted
 * permissions hold for the rest of the current test.
 */
package branera.deletecontacts

import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.provider.ContactsContract.RawContacts
import android.widget.ListView
import contactsprovider.RawContactsProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

// What the phone does around the app, for the start and the tests: the contacts stand-in, the
// permissions, the launcher and the permission prompt.

val app: android.app.Application get() = RuntimeEnvironment.getApplication()

fun registerContactsProvider(): RawContactsProvider =
    Robolectric.setupContentProvider(RawContactsProvider::class.java, ContactsContract.AUTHORITY)

/**
 * Returns the new row's id as a string; null account values are stored as NULL, which makes the
 * row a local one.
 */
fun addContact(name: String, sortKey: String, accountName: String? = null, accountType: String? = null): String {
    val values = ContentValues().apply {
        put(RawContacts.DISPLAY_NAME_PRIMARY, name)
        put(RawContacts.SORT_KEY_PRIMARY, sortKey)
        put(RawContacts.ACCOUNT_NAME, accountName)
        put(RawContacts.ACCOUNT_TYPE, accountType)
    }
    // parseId reads the id that the provider appended to the Uri, so the first insert into a fresh
    // table gives "1".
    return ContentUris.parseId(app.contentResolver.insert(RawContacts.CONTENT_URI, values)!!).toString()
}

fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

/** Starts the activity that the manifest's launcher entry names. */
@Suppress("UNCHECKED_CAST")
fun launch(): ActivityController<MainActivity> {
    // The !! fails at once if the manifest has no launcher entry, and the unchecked cast assumes
    // that entry names MainActivity.
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
    // setup runs the activity through create, start and resume and makes it visible, so the list
    // is loaded before this returns.
    return Robolectric.buildActivity(activityClass, intent).setup()
}

fun listedNames(activity: MainActivity): List<String> {
    val list = activity.findViewById<ListView>(R.id.listContacts)
    // The cast assumes the list's adapter holds plain strings.
    return (0 until list.count).map { list.getItemAtPosition(it) as String }
}

/** Answers the last permission prompt as the phone does: it covers the app, answers, and goes. */
fun answerPermission(controller: ActivityController<MainActivity>, granted: Boolean) {
    val request = shadowOf(controller.get()).lastRequestedPermission
    controller.pause()
    // Granting before the callback means any permission check inside it sees the new state.
    if (granted) grant(*request.requestedPermissions)
    val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    val data = Intent()
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(request.requestedPermissions.size) { result })
    // dispatchRequestPermissionsResult is not public, so it is reached by reflection; it hands the
    // Intent's names and results to the activity's permission callback.
    ReflectionHelpers.callInstanceMethod<Any>(
        controller.get(), "dispatchRequestPermissionsResult",
        ClassParameter.from(Int::class.javaPrimitiveType, request.requestCode),
        ClassParameter.from(Intent::class.java, data)
    )
    controller.resume()
}
