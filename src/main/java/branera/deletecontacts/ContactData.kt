/*
 * Holds one raw contact row's ID, display name and account for listing and deletion.
 */
package branera.deletecontacts

class ContactData(
    val rawContactId: String,
    val displayName: String,
    val accountName: String,
    val accountType: String
)
