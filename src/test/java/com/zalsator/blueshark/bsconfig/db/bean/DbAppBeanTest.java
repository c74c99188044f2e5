/*
 * Round-trips the bean's two property converters through their stored form. The search history
 * must come back as equal SearchPoiItem values in the same order, and null maps to null both ways.
 * The activation map must come back equal, false entries included.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.example.modelsbasislibrary.map.SearchPoiItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class DbAppBeanTest {
    @Test
    public void searchHistoryIsStoredAsTextAndReadBackAsTheSamePlacesInOrder() {
        DbAppBean.SearchHistoryBean converter = new DbAppBean.SearchHistoryBean();
        List<SearchPoiItem> history = Arrays.asList(
                new SearchPoiItem("1 Harbour Rd", "Harbour", 22.5, 114.1, null, 0),
                new SearchPoiItem("8 Hill St", "Hill", 22.6, 114.2, "office", 1));
        String stored = converter.convertToDatabaseValue(history);
        // read back as SearchPoiItem values, not as untyped maps
        assertEquals(history, converter.convertToEntityProperty(stored));
        // Null in either direction gives null, not empty text or an empty list.
        assertNull(converter.convertToDatabaseValue(null));
        assertNull(converter.convertToEntityProperty(null));
    }

    @Test
    public void unconfirmedVehicleActivationsKeepTheirFlagsThroughTheStore() {
        DbAppBean.VehicleActivateBean converter = new DbAppBean.VehicleActivateBean();
        Map<String, Boolean> unconfirmed = new HashMap<>();
        unconfirmed.put("BS1001", true);
        unconfirmed.put("BS1002", false);
        Map<String, ? extends Boolean> read = converter.convertToEntityProperty(converter.convertToDatabaseValue(unconfirmed));
        assertEquals(unconfirmed, read);
        // Shows the false flag is stored as false rather than dropped: a missing key would give
        // null, and unboxing that null for assertFalse would throw.
        assertFalse(read.get("BS1002"));
    }
}
