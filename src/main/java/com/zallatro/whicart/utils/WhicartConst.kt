/*
 * Holds store-specific settings: chain id, name, support number, terms link, default coordinates
 * and share text, plus a fixed set of bottom banners.
 */
package com.zallatro.whicart.utils

object WhicartConst {

    const val SHOP_CHAIN_ID = 1
    const val SHOP_NAME = "storefront"
    const val CUSTOMER_CARE_NO = "+915550100000"
    const val TERMS_AND_CONDITIONS = "https://www.storefront.example/privacy-policy"
    /**
     * Latitude and longitude, in decimal degrees, of the chain's default position.
     */
    const val CHAIN_DEFAULT_LAT = 10.976063
    const val CHAIN_DEFAULT_LONG = 76.225408
    const val APP_SHARE_MESSAGE =
        "Hi, \n I was using storefront for shopping, click below link to start using it http://link.storefront.example/app"

    /**
     * Builds a new list on every call holding three banners with ids 1, 2 and 3, each given only
     * an image address and null for its other three arguments.
     */
    fun getBottomAdBanners(): List<ActionBanner> {
        val arrayList = ArrayList<ActionBanner>()
        arrayList.add(
            ActionBanner(
                1,
                "https://images.storefront.example/images/banners/bottom-banner-1.jpeg",
                null,
                null,
                null
            )
        )
        arrayList.add(
            ActionBanner(
                2,
                "https://images.storefront.example/images/banners/bottom-banner-2.jpeg",
                null,
                null,
                null
            )
        )
        arrayList.add(
            ActionBanner(
                3,
                "https://images.storefront.example/images/banners/bottom-banner-3.jpeg",
                null,
                null,
                null
            )
        )
        return arrayList
    }

}
