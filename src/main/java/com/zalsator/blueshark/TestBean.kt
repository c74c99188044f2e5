/*
 * Defines an ObjectBox entity whose TestData field is stored as a String column. The nested Test
 * converter turns it to JSON with Gson on each write and back on each read. A null property
 * becomes a null column and a null column reads back as null. Only id has a setter.
 */
package com.zalsator.blueshark

import com.google.gson.Gson
import io.objectbox.annotation.Convert
import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id
import io.objectbox.converter.PropertyConverter

@Entity
class TestBean {
    @Id
    private var id: Long = 0

    /**
     * dbType String matches the String? database type that the Test converter returns.
     */
    @Convert(converter = Test::class, dbType = String::class)
    private var test: TestData? = null

    fun getId(): Long {
        return id
    }

    fun setId(id: Long) {
        this.id = id
    }

    fun getTest(): TestData? {
        return test
    }

    /**
     * Each conversion creates a new Gson instance; null passes through in both directions without
     * reaching Gson.
     */
    class Test : PropertyConverter<TestData, String?> {
        override fun convertToDatabaseValue(entityProperty: TestData?): String? {
            // called when writing to database
            return if (entityProperty == null) null else Gson().toJson(entityProperty)
        }

        override fun convertToEntityProperty(databaseValue: String?): TestData? {
            // called when reading from database
            return if (databaseValue == null) null else Gson().fromJson(databaseValue, TestData::class.java)
        }
    }

    class TestData {
        private var text: String = "this is test"

    }

}
