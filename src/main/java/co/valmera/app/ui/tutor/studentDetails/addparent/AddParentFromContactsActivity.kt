/*
 * Shows the phone numbers of the device's contacts in a ListView, one row per number with the name
 * above it, and returns the tapped row's name and number with RESULT_OK. If READ_CONTACTS is
 * already granted, the contacts load at once. Otherwise the permission is requested and loading
 * waits for the answer, and a denial closes the screen with no result set.
 */
package co.valmera.app.ui.tutor.studentDetails.addparent

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.ui.base.BaseActivity

/**
 * Lists the device's contacts that have a phone number; the picked one goes back as "name" and
 * "number".
 */
class AddParentFromContactsActivity : BaseActivity() {

    companion object {
        private const val REQUEST_CONTACTS = 1

        /** The one caller asks for the result (returnResult true); the picked contact always goes back. */
        @JvmStatic
        fun createIntent(context: Context, returnResult: Boolean): Intent =
            Intent(context, AddParentFromContactsActivity::class.java)
    }

    /**
     * Entries stay in the same order as the adapter's rows, so a click's position indexes this
     * list directly. A contact with several numbers gives one entry per number.
     */
    private val contacts = ArrayList<Pair<String, String>>()
    private lateinit var list: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        list = ListView(this)
        setContentView(list)
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("name", contacts[position].first)
                .putExtra("number", contacts[position].second))
            finish()
        }
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts()
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), REQUEST_CONTACTS)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is checked, because a single permission was requested.
        if (requestCode == REQUEST_CONTACTS && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) loadContacts()
        else if (requestCode == REQUEST_CONTACTS) finish()
    }

    private fun loadContacts() {
        // The list is cleared first so that loading again does not append duplicates.
        contacts.clear()
        contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")?.use {
            while (it.moveToNext()) contacts.add((it.getString(0) ?: "") to (it.getString(1) ?: ""))
        }
        // Rows are built from the filled list after the cursor is closed, with the name and number
        // on separate lines.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, contacts.map { "${it.first}\n${it.second}" })
    }
}
