/*
 * Reads server JSON into the app's beans in two ways. The first is the DbUserLoginStatusBean
 * converters, which turn JSON into an entity and turn the entity back into the stored value. The
 * second is TrustAnalysis, used for a socket message. The asserts check that nested objects, lists
 * and boolean fields come out typed after the round trip.
 */
package com.zalsator.blueshark.mvp.module.bean

import com.veltanix.demo.basis.trust.utils.TrustAnalysis
import com.zalsator.blueshark.bsconfig.db.bean.DbUserLoginStatusBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoBean
import com.zalsator.blueshark.mvp.module.bean.socketbean.CarInfoNullBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ServerBeansTest {

    @Test
    fun userInfoKeepsItsTypedPartsThroughTheLoginStore() {
        // A user-info reply with a user, account-wide permission flags, per-bike rights given as 1
        // and 0, and a list of partner accounts.
        val json = """{"state":"0","state_info":"ok","data":{
            "user":{"user_id":12,"phone_num":"13800000000","email":"a@b.c","mile_type":2},
            "data_permission":{"bikeride":true,"bikeposition":false},
            "data_rights":[{"bike_id":7,"bikeride":1,"bikeposition":0}],
            "partner":[{"partner":"wx","nick_name":"Sam","user_uid":"u1"}]}}"""
        val converter = DbUserLoginStatusBean.dbUserBikeDataBean()
        // Parsing, storing and parsing again means any field lost in the stored value fails an
        // assert below.
        val bean = converter.convertToEntityProperty(converter.convertToDatabaseValue(
            converter.convertToEntityProperty(json)))!!
        assertEquals("0", bean.getState())
        val data = bean.getData()!!
        assertEquals("13800000000", data.user!!.getPhone_num())
        assertEquals(2, data.user!!.mile_type)
        // the account-wide flags come from the JSON keys without the "is" prefix
        assertTrue(data.data_permission!!.isBikeride)
        assertFalse(data.data_permission!!.isBikeposition)
        // The per-bike rights stay a typed list. The first entry's bike_id is read back as 7.
        assertEquals(7, data.data_rights!![0].bike_id)
        assertEquals("u1", data.partner!!.first { it.partner == "wx" }.user_uid)
        // the stored bike list reads back typed
        val bikes = DbUserLoginStatusBean.dbCarBean().convertToEntityProperty("""{"bikes":[{"bike_id":7,"vin":"V7"}]}""")!!.bikes!!
        assertEquals("V7", bikes.single { it.bike_id == 7 }.vin)
    }

    @Test
    fun socketCarInfoArrivesAsATypedBodyWithItsAlarmSettings() {
        val json = """{"body":{"bike_id":7,"bike_name":"R1","model":{"model_name":"R1","unit":1},
            "security":{"mode":1,"custom":{"power_low":true,"quietDefence":true}}}}"""
        // The message is read as CarInfoNullBean, whose body field is the CarInfoBean under test.
        val body: CarInfoBean = TrustAnalysis.resultTrustBean<CarInfoNullBean>(json, CarInfoNullBean::class.java).body
        assertEquals(7, body.bike_id)
        assertEquals(1, body.model.unit)
        val custom = body.security!!.custom!!
        // quietDefence is true in the JSON and must read true through both isQuietDefence and
        // quietDefence.
        assertTrue(custom.power_low && custom.isQuietDefence && custom.quietDefence)
        // batt_out is not in the JSON at all, so it must read false.
        assertFalse(custom.batt_out)
    }
}
