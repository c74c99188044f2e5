package com.veltanix.retrofit.config

/**
 * Keys of the values held by [Config].
 */
enum class ConfigKeys {
    API_HOST,
    APPLICATION_CONTEXT,
    CONFIG_READY
}
