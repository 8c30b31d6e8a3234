/*
 * Parcelable holder for the ewRefId, refId, typeId and typeDescription strings, so a list of them
 * fits in a fragment's argument Bundle.
 */
package np.ua.awis_mobile.mvp.route.task_details.backward_delivery

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class BackwardDeliveryInfoData(val ewRefId: String,
                                    val refId: String,
                                    val typeId: String,
                                    val typeDescription: String) : Parcelable
