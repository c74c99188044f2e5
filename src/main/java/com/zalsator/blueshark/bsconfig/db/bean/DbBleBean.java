/*
 * Defines the ObjectBox entity for one vehicle's BLE pairing record, with the plain getters and
 * setters ObjectBox uses to read and fill it. BleManager.connect is handed such a record and, once
 * the link is up, sends its validation value to the vehicle as a ValidateRequest on a separate
 * thread. A record whose validation is null makes BleManager send nothing, so no key check passes
 * for it.
 */
package com.zalsator.blueshark.bsconfig.db.bean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * BLE pairing data of one vehicle (bikeId): MAC, salt, did, sign and validation from the server,
 * and the vehicle's switches the app keeps for it.
 */
@Entity
public class DbBleBean {
    /**
     * 0 marks a record that has not been stored yet; ObjectBox assigns the id on its first put.
     */
    @Id
    private long id;
    private String mac;
    private String salt;
    private String did;
    private String sign;
    /**
     * Sent as is by BleManager.validate; only a success reply from the vehicle leads to the
     * BLE_CHECK_PASS_WORD_SUCCESS event on the data bus.
     */
    private String validation;
    private int bikeId;
    private int userId;
    private String bleId;
    private boolean isConnction;
    private boolean electironic;
    private boolean cushionInduction;
    private boolean motorTone;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getValidation() {
        return validation;
    }

    public void setValidation(String validation) {
        this.validation = validation;
    }

    public int getBikeId() {
        return bikeId;
    }

    public void setBikeId(int bikeId) {
        this.bikeId = bikeId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getBleId() {
        return bleId;
    }

    /** The key the vehicle is found under when scanning (DeviceRegistry's key, its MAC for an FF00 vehicle). */
    public void setBleId(String bleId) {
        this.bleId = bleId;
    }

    public boolean isConnction() {
        return isConnction;
    }

    public void setConnction(boolean isConnction) {
        this.isConnction = isConnction;
    }

    public boolean getElectironic() {
        return electironic;
    }

    public void setElectironic(boolean electironic) {
        this.electironic = electironic;
    }

    public boolean getCushionInduction() {
        return cushionInduction;
    }

    public void setCushionInduction(boolean cushionInduction) {
        this.cushionInduction = cushionInduction;
    }

    public boolean getMotorTone() {
        return motorTone;
    }

    public void setMotorTone(boolean motorTone) {
        this.motorTone = motorTone;
    }
}
