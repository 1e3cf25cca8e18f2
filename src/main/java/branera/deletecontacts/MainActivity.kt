/*
 * Lists every raw contact from the contacts provider in a multiple-choice list and deletes the
 * rows the user checks. Each load or delete first checks its contacts permission and, if it is
 * missing, either shows a message dialog or asks for it through a launcher whose callback runs the
 * same action. Deletion runs on an IO coroutine, updates a shared progress dialog on the UI
 * thread, and then reloads the list. While that dialog shows, onResume skips its reload. List
 * positions must keep matching the indices of contactDatas, because deletion maps checked
 * positions back to rows.
 */
package branera.deletecontacts

import android.Manifest
import android.accounts.Account
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.ContentValues
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.RawContacts
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts.RequestPermission
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/9214589741"
const val AD_UNIT_ID_REL = "ca-app-pub-0000000000000000/0000000000"
const val AD_UNIT_ID_TMP = "ca-app-pub-0000000000000000/0000000001"

class MainActivity : AppCompatActivity() {

    private lateinit var listView: ListView
    private lateinit var alertDialogBuilder: AlertDialog.Builder
    private lateinit var alertDialog: AlertDialog
    /**
     * Tracks the select-all toggle; loadData resets it to false so it matches a freshly built
     * list.
     */
    private var isAllChecked: Boolean = false
    /**
     * Index i here is list row i, since initListView builds the adapter from this list in the same
     * order.
     */
    private var contactDatas: ArrayList<ContactData> = ArrayList()
    /**
     * IDs of rows flagged DELETED in this session; loadData leaves them out even if the provider
     * still returns them before the account syncs.
     */
    private val deletedRawContactIds: MutableSet<String> = mutableSetOf()

    private var requiredPermissions = listOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS
    )

    // Launcher for requesting a read contacts permission to the user.
    private val requestPermissionLauncherForLoadData =
        registerForActivityResult(RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                Log.i("DeleteContacts", "grant OK # loadData")
                loadData()
            } else {
                Log.i("DeleteContacts", "grant NG # loadData")
                showNotGrantedMessageForLoadData()
            }
        }

    // Launcher for requesting a write contacts permission to the user.
    private val requestPermissionLauncherForDeleteData =
        registerForActivityResult(RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                Log.i("DeleteContacts", "grant OK # deleteData")
                deleteData()
            } else {
                Log.i("DeleteContacts", "grant NG # deleteData")
                showNotGrantedMessageForDeleteData()
            }
        }


    /**
     * The window insets are applied as padding on the root view so content stays clear of the
     * system bars under edge-to-edge.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_main)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Ads are initialized off the main thread; the banner request below is made without
        // waiting for it to finish.
        CoroutineScope(Dispatchers.IO).launch {
            // Initialize AdMob
            MobileAds.initialize(this@MainActivity) {}
        }

        // Load AdMob banner
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        val btnSelectAll = findViewById<Button>(R.id.btnSelectAll)
        val btnDelete = findViewById<Button>(R.id.btnDelete)
        btnSelectAll.setOnClickListener { selectAll() }
        btnDelete.setOnClickListener { deleteDataWithPermission() }
        btnSelectAll.setText(R.string.check_all_on)
        btnDelete.setText(R.string.delete)

        // Binds the list with the still empty contactDatas so listView is set before any button
        // click.
        initListView()
        // The list loads in onResume, which always follows; loading here too would ask for the
        // permission twice, and the second request would be refused at once.

        alertDialogBuilder = AlertDialog.Builder(this).apply {
            // Not cancelable, so the progress dialog cannot be dismissed while deletion is still
            // running.
            setCancelable(false)
        }
        // One dialog is created here and reused; deleteDataImpl fills in its title and message on
        // each step.
        alertDialog = alertDialogBuilder.create()
    }

    override fun onResume() {
        super.onResume()
        // A showing dialog means a deletion is in progress, and reloading now would rebuild the
        // list under the checked positions it reads.
        if (!alertDialog.isShowing) {
            loadDataWithPermission()
        }
    }

    /**
     * アドレス帳のデータをロード
     */
    fun loadData() {
        // アドレス帳のデータを全てListに格納していく
        isAllChecked = false
        // The button shows the next action, so an unchecked list offers "check all on".
        findViewById<Button>(R.id.btnSelectAll).setText(R.string.check_all_on)

        contactDatas = ArrayList()
        // Rows come back ordered by the primary sort key; the non-null assertion throws if the
        // provider returns no cursor.
        val cursor = contentResolver.query(RawContacts.CONTENT_URI, null, null, null, RawContacts.SORT_KEY_PRIMARY)!!
        if (cursor.moveToFirst()) {
            do {
                val data = ContactData(
                    cursor.getString(cursor.getColumnIndex(RawContacts._ID)) ?: "",
                    cursor.getString(cursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY)) ?: "",
                    cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME)) ?: "",
                    cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE)) ?: ""
                )
                Log.d("DeleteContacts", "[${contactDatas.size}] ${data.rawContactId}:  ${data.displayName} (${data.accountName},  ${data.accountType})")
                // Rows with no ID cannot be deleted by ID, so they are dropped, as are rows
                // already flagged in this session.
                if (data.rawContactId != "" && !deletedRawContactIds.contains(data.rawContactId)) {
                    contactDatas.add(data)
                }
            } while (cursor.moveToNext())
        }

        // リストビューに表示
        initListView()
        // The cursor is closed only after the whole loop; an exception while reading rows skips
        // this close.
        cursor.close()
    }

    fun initListView() {
        // リストビューに表示
        val adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, contactDatas.map { it.displayName })
        listView = findViewById<ListView>(R.id.listContacts)
        listView.adapter = adapter
    }

    fun selectAll() {
        // すべてのチェックをON/OFFする
        isAllChecked = !isAllChecked
        // Applies the new toggle state to every row, e.g. with 5 rows all five become checked or
        // all five unchecked.
        for (i in 0 until listView.count) {
            listView.setItemChecked(i, isAllChecked)
        }
        val title = if (isAllChecked) R.string.check_all_off else R.string.check_all_on
        findViewById<Button>(R.id.btnSelectAll).setText(title)
    }

    fun deleteData() {
        // Shown at once, so that onResume, which follows a permission answer, skips its reload and
        // leaves the checked rows to deleteDataImpl.
        alertDialog.show()

        // Deletion runs on IO. The reload and the dialog hide happen only after every selected row
        // is processed, and are skipped once the activity is destroyed.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // 連絡先の削除
                deleteDataImpl()
            }
            // Reloading after deletion drops rows removed outright and rows recorded in
            // deletedRawContactIds.
            runOnUiThread { loadDataWithPermission() }
            // Keeps the final progress message (100 %) on screen for one second before the dialog
            // is hidden.
            delay(1000)
            runOnUiThread { alertDialog.hide() }
        }
    }

    /**
     * Runs on an IO thread; every dialog update is posted with runOnUiThread, and each entry waits
     * at least 100 ms in total, so 20 entries take at least 2 seconds.
     */
    fun deleteDataImpl() {

        // 選択している連絡先を順に削除していく
        val checkedItemsAll = listView.checkedItemPositions
        Log.d("test", "" + checkedItemsAll.size())
        for(i in 0 until checkedItemsAll.size()) {
            Thread.sleep(50)
            // 削除の進捗状況を表示する
            runOnUiThread {
                alertDialog.setTitle("Deleting ...")
                // Integer percent over all entries, e.g. entry i = 1 of 3 gives 100 * 2 / 3 = 66,
                // shown as "66 %  ( 2 / 3 )".
                alertDialog.setMessage("${100 * (i+1) / checkedItemsAll.size()} %  ( ${i+1} / ${checkedItemsAll.size()} )")
                alertDialog.show()
            }
            Thread.sleep(50)
            // checked - ON
            if(checkedItemsAll.valueAt(i)) {
                // The key is the list position, which indexes contactDatas because both share the
                // same order.
                val data = contactDatas[checkedItemsAll.keyAt(i)]
                val rawContactId = data.rawContactId
                val args = arrayOf(rawContactId)
                // Rows with an account are flagged DELETED and left for that account's sync
                // adapter to remove; rows without one are deleted as a sync adapter caller, which
                // removes the row at once.
                if (data.accountName != "" && data.accountType != "") {
                    // 方法1: アドレス帳のデータを更新
                    val values = ContentValues().apply {
                        put(RawContacts.DELETED, 1)
                    }
                    Log.d("DeleteContacts", "Update: $values")
                    Log.i("DeleteContacts","update at ${i}, " +
                            contentResolver.update(RawContacts.CONTENT_URI, values,
                            "${RawContacts._ID} = ?", args)
                                + " [${rawContactId}]"
                    )
                    val account = Account(data.accountName, data.accountType)
                    val bundle = Bundle().apply {
                        putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
                        putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
                        putBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, true)
                    }
                    // A manual, expedited sync is asked for so the account removes the flagged row
                    // soon, and the too-many-deletions check is overridden for large batches.
                    ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle)
                    // Only flagged rows are recorded, since rows removed outright no longer come
                    // back from the query.
                    deletedRawContactIds.add(rawContactId)
                } else {
                    // 方法2: アカウント情報がない場合
                    Log.i("DeleteContacts", "delete 2 at ${i}, " +
                            contentResolver.delete(
                                RawContacts.CONTENT_URI.buildUpon()
                                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                                    .build(),
                                "${RawContacts._ID} = ?", args
                            )
                                + " [${rawContactId}]"
                    )
                }
            }
        }
    }

    /**
     * Check if user has granted a permission
     */
    private fun loadDataWithPermission() {
        // Reading needs only READ_CONTACTS; writing is checked separately in
        // deleteDataWithPermission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // Permission previously granted
            Log.i("DeleteContacts", "checkSelfPermission # loadData")
            loadData()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            // Show a UI with rationale for requesting permissions.
            Log.i("DeleteContacts", "shouldShowRequestPermissionRationale # loadData")
            // When a rationale is due, only the message is shown and no new request is made in
            // this call.
            showNotGrantedMessageForLoadData()
        } else {
            // Request a permission without rationale.
            Log.i("DeleteContacts", "requestPermission # loadData")
            // The launcher callback calls loadData on grant or shows the message on refusal.
            requestPermissionLauncherForLoadData.launch(Manifest.permission.READ_CONTACTS)
        }
    }


    /**
     * Check if user has granted a permission
     */
    private fun deleteDataWithPermission() {
        // Nothing recorded in the checked positions means nothing to delete, so no permission is
        // asked for.
        if (listView.checkedItemPositions.size() == 0) {
            return
        }
        // Same three-way flow as loadDataWithPermission, but for WRITE_CONTACTS and deleteData.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // Permission previously granted
            Log.i("DeleteContacts", "checkSelfPermission # deleteData")
            deleteData()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CONTACTS)) {
            // Show a UI with rationale for requesting permissions.
            Log.i("DeleteContacts", "shouldShowRequestPermissionRationale # deleteData")
            showNotGrantedMessageForDeleteData()
        } else {
            // Request a permission without rationale.
            Log.i("DeleteContacts", "requestPermission # deleteData")
            requestPermissionLauncherForDeleteData.launch(Manifest.permission.WRITE_CONTACTS)
        }
    }

    private fun showNotGrantedMessageForLoadData() {
        Log.i("DeleteContacts", "showNotGrantedMessageForLoadData")
        // Posted to the UI thread so it can be called from a permission callback or any other
        // thread.
        runOnUiThread {
            val builder = AlertDialog.Builder(this).apply {
                setTitle(R.string.DialogNoPermissionToReadContactTitle)
                setMessage(R.string.DialogNoPermissionToReadContactMessage)
                setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }
            }
            builder.show()
        }
    }

    private fun showNotGrantedMessageForDeleteData() {
        Log.i("DeleteContacts", "showNotGrantedMessageForDeleteData")
        // Built fresh on each call, so repeated refusals can stack several dialogs, each closed by
        // its OK button.
        runOnUiThread {
            val builder = AlertDialog.Builder(this).apply {
                setTitle(R.string.DialogNoPermissionToWriteContactTitle)
                setMessage(R.string.DialogNoPermissionToWriteContactMessage)
                setPositiveButton("OK") { dialog, _ ->
                    dialog.dismiss()
                }
            }
            builder.show()
        }
    }
}
