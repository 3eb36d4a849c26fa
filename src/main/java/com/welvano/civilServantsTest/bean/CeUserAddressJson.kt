/*
 * Holds one user address record as a serializable data class whose fields can all be reassigned.
 */
package com.welvano.civilServantsTest.bean

import java.io.Serializable

/**
 * All eleven properties are primary-constructor parameters, so the generated equals, hashCode,
 * copy and toString cover every one.
 */
data class CeUserAddressJson(var id: String, var addressName: String, var city: String,
                             var consigneeName: String, var contactPhone: String, var detailAddress: String,
                             var district: String, var isDefault: Int,
                             var province: String, var userId: String, var zipCode: String):Serializable
