package com.zalsator.blueshark.bsconfig.tool.config

/**
 * The region the country list returned: dial code, name and ISO country.
 */
data class CountryInfo(val code: String?, val name: String?, val country: String?)
