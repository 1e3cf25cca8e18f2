@file:JvmName("MainActivityKt")

package branera.deletecontacts

/**
 * AdMob ad unit identifiers, kept as compile-time constants.
 */
const val AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/9214589741"
const val AD_UNIT_ID_REL = "ca-app-pub-0000000000000000/0000000000"
const val AD_UNIT_ID_TMP = "ca-app-pub-0000000000000000/0000000001"
