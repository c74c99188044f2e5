/*
 * Holds the standard Client Characteristic Configuration descriptor UUID, 0x2902.
 */
package com.zalsator.ble;

import java.util.UUID;

/**
 * 通知配置ID
 */
public class DescriptorUuids {
    public static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
}
