/*
 * Defines one request class per device command, each fixing the command byte and the kind of
 * parameter it takes. BleRequest builds the payload as the command byte followed by the parameter,
 * so EnableRequest(true) sends {4, 1} and SyncRequest sends {7}. ValidateRequest and
 * VersionRequest replace the default test of whether a reply means success, and VersionRequest
 * also keeps a byte from the reply.
 */
package com.zalsator.sharkbleclient;

import com.zalsator.ble.BleUtil;

/**
 * Shark Bluetooth Low Energy commands.
 */
public class BleCommands {
    public static class EnableRequest extends BleRequest {
        public EnableRequest(boolean flag) {
            super((byte) 4, flag);
        }
    }

    public static class CheckRequest extends BleRequest {
        public CheckRequest() {
            super((byte) 10);
        }
    }

    public static class ModeRequest extends BleRequest {
        public ModeRequest(byte mode) {
            super((byte) 3, mode);
        }
    }

    public static class SyncRequest extends BleRequest {
        public SyncRequest() {
            super((byte) 7);
        }
    }

    public static class SwitchRequest extends BleRequest {
        public SwitchRequest(boolean flag) {
            // Casting the int literal to byte keeps its low eight bits, giving the negative byte
            // 0xA4; the other 0xFFFFFF.. command literals here narrow the same way.
            super((byte) 0xFFFFFFA4, flag);
        }
    }

    public static class ConfigRequest extends BleRequest {
        public ConfigRequest(byte[] config) {
            super((byte) 1, config);
        }

        public ConfigRequest(String config) {
            // The string goes through BleUtil.hexStringToBytes before the command byte is
            // prepended.
            this(BleUtil.hexStringToBytes(config));
        }
    }

    public static class ValidateRequest extends BleRequest {
        public ValidateRequest(byte[] code) {
            super((byte) 2, code);
        }

        public ValidateRequest(String code) {
            this(BleUtil.hexStringToBytes(code));
        }

        @Override
        protected boolean isResponseOk(byte[] response) {
            // Success depends only on the second byte here, so {2, 0, 5} passes where the default
            // check, which reads the last byte, would fail.
            return response.length > 1 && response[1] == 0;
        }
    }

    public static class BindRequest extends BleRequest {
        public BindRequest(String token) {
            // The token is sent as its bytes in the platform default charset, after the command
            // byte.
            super((byte) 6, token);
        }
    }

    public static class LockRequest extends BleRequest {
        public LockRequest(boolean flag) {

            // The cast yields byte -1, so a lock payload is {-1, 1} or {-1, 0}.
            super((byte) 0xFFFFFFFF,flag);
        }
    }

    public static class InfoRequest extends BleRequest {
        public InfoRequest() {
            super((byte)53);
        }
    }

    public static class NameRequest extends BleRequest {
        public NameRequest(String name) {


            super((byte) 54, name);
        }
    }

    public static class UpdateRequest extends BleRequest {
        public UpdateRequest(byte[] sid) {
            super((byte) 0xFFFFFFB2,sid);
        }
    }

    public static class OtaRequest extends BleRequest {
        public OtaRequest(byte[] otaData) {
            super((byte) 0xFFFFFFB5,otaData);
        }
    }

    public static class StopRequest extends BleRequest {
        public StopRequest() {
            // Stop and reset both carry a single zero parameter, e.g. {(byte) 0xB3, 0}.
            super((byte) 0xFFFFFFB3,(byte) 0);
        }
    }

    public static class ResetRequest extends BleRequest {
        public ResetRequest() {
            super((byte) 0xFFFFFFB4,(byte) 0);
        }
    }

    public static class VersionRequest extends BleRequest {
        private byte version;

        public VersionRequest() {
            super((byte) 5);
        }

        public byte getVersion() {
            return version;
        }

        @Override
        protected boolean isResponseOk(byte[] response) {
            if (response.length < 2) {
                return false;
            }
            // The version is stored before this returns true, so it is already set when onSuccess
            // wakes the waiting caller; a reply {5, 3} gives version 3.
            version = response[1];
            return true;
        }
    }

    public static class PingRequest extends BleRequest {
        public PingRequest(byte[] data) {
            super((byte) 71,data);
        }
    }

    public static class ProbeRequest extends BleRequest {
        public ProbeRequest(byte[] probe) {
            super((byte) 100,probe);
        }
    }


    public static class DataRequest extends BleRequest {
        public DataRequest(byte[] data ) {
            super((byte) 99,data);
        }
    }

    public static class StatusRequest extends BleRequest {
        public static byte statusMode = 1;
        public static byte statusFlag;
        public StatusRequest(byte[] status ) {
            super((byte) 70,status);
        }
    }
     public static class FactoryRequest extends BleRequest {
        public static byte factoryMode = 1;
        public static byte factoryFlag;
        public FactoryRequest(byte[] status ) {
            super((byte) 72,status);
        }
    }

    public static class PowerRequest extends BleRequest {

        public PowerRequest(byte data ) {
            super((byte) 0xFFFFFFB1,data);
        }
    }
}
