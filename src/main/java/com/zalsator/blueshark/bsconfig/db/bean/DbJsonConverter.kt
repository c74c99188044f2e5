package com.zalsator.blueshark.bsconfig.db.bean

import com.google.gson.Gson
import io.objectbox.converter.PropertyConverter
import java.lang.reflect.Type

/**
 * Stores a bean property as its JSON text (Gson); null stays null in both directions. The
 * entities' nested converters name their type through this.
 */
open class DbJsonConverter<T>(private val type: Type) : PropertyConverter<T?, String?> {
    override fun convertToDatabaseValue(entityProperty: T?): String? {
        return if (entityProperty == null) null else Gson().toJson(entityProperty, type)
    }

    override fun convertToEntityProperty(databaseValue: String?): T? {
        return if (databaseValue == null) null else Gson().fromJson<T>(databaseValue, type)
    }
}
