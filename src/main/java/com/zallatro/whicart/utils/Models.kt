/*
 * Plain data classes that Gson fills from backend JSON and that the controllers cache and compare.
 */
package com.zallatro.whicart.utils

// The backend's JSON keys are the property names.

data class ActionBanner(
    val id: Int,
    val image: String,
    val productId: Int?,
    val categoryId: Int?,
    val shopId: Int?
)

/**
 * Chain holds chain-wide values, and Shop repeats the delivery figures and the number as nullable
 * fields. The tests expect a shop's own value to win over the chain's.
 */
data class Chain(
    val shops: List<Shop>,
    val actionBanners: List<ActionBanner>?,
    val leastSupportVersion: Int,
    val deliveryThreshold: Float?,
    val deliveryCharge: Float?,
    val deliveryBaseKm: Float?,
    val deliveryPerKm: Float?,
    val customerCareNumber: String?,
    val isOpen: Boolean
)

data class Shop(
    val id: Int,
    val name: String,
    val types: List<ShopType>?,
    val actionBanners: List<ActionBanner>?,
    val deliveryThreshold: Float?,
    val deliveryCharge: Float?,
    val deliveryBaseKm: Float?,
    val deliveryPerKm: Float?,
    val customerCareNumber: String?
)

data class ShopType(val id: Int, val name: String)

// An id of -1: no city chosen.
data class City(val id: Int = -1, val name: String = "", val customerCareNumber: String? = null)

/**
 * With every parameter defaulted, Kotlin also emits a no-argument constructor. Token() and User()
 * are the defaults passed to SharedPrefController.get.
 */
data class Token(val accessToken: String = "")

data class User(
    val id: Int = -1,
    val phone: String = "",
    val firstName: String = "",
    val lastName: String = "",
    val email: String = ""
)

data class Item(
    val id: Int,
    val name: String,
    val description: String,
    val price: Float,
    val mrp: Float,
    val isVeg: Boolean?,
    val isAvailableForSales: Boolean,
    val image: String?
)

/**
 * quantity is a mutable Float that CartController changes in place; as a data class property it
 * also takes part in equals.
 */
data class CartItem(val item: Item, var quantity: Float)
