/*
 * Holds one address as province, district and sub-district code and name pairs plus a postal code,
 * all plain strings with getters and setters. It implements Serializable, so the whole object can
 * go through Java serialization.
 */
package com.lanvitix.android.dld.data.model;

import java.io.Serializable;

/**
 * One sub-district row (getSubDistrict) and the address held by a profile. Java, because callers
 * read it both as properties and through getters.
 */
public class AddressProfile implements Serializable {
    /**
     * Every field starts as an empty string, so a new instance reads as "nothing chosen", and a
     * getter returns null only after its setter was given null.
     */
    private String province_code = "";
    private String province_th = "";
    private String district_code = "";
    private String district_th = "";
    private String subDistrict_code = "";
    private String subDistrict_th = "";
    /**
     * Comes with the sub-district row, and the complaint form copies it into its zip code field.
     */
    private String postal_code = "";

    public String getProvince_code() { return province_code; }
    public void setProvince_code(String province_code) { this.province_code = province_code; }
    public String getProvince_th() { return province_th; }
    public void setProvince_th(String province_th) { this.province_th = province_th; }
    public String getDistrict_code() { return district_code; }
    public void setDistrict_code(String district_code) { this.district_code = district_code; }
    public String getDistrict_th() { return district_th; }
    public void setDistrict_th(String district_th) { this.district_th = district_th; }
    public String getSubDistrict_code() { return subDistrict_code; }
    public void setSubDistrict_code(String subDistrict_code) { this.subDistrict_code = subDistrict_code; }
    public String getSubDistrict_th() { return subDistrict_th; }
    public void setSubDistrict_th(String subDistrict_th) { this.subDistrict_th = subDistrict_th; }
    public String getPostal_code() { return postal_code; }
    public void setPostal_code(String postal_code) { this.postal_code = postal_code; }
}
