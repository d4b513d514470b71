/*
 * Holds a country code and name as read from JSON whose keys match the field names, as in the
 * sample below; the accessors only get and set those two values.
 */
package com.ixlalor.optvassistant.bean;

public class CountryInfoDTO {
    //{"geoip_country_code":"CN","geoip_country_name":"China"}
    private String geoip_country_code;
    private String geoip_country_name;

    public String getGeoip_country_code() {
        return geoip_country_code;
    }

    public String getGeoip_country_name() {
        return geoip_country_name;
    }

    public void setGeoip_country_code(String geoip_country_code) {
        this.geoip_country_code = geoip_country_code;
    }

    public void setGeoip_country_name(String geoip_country_name) {
        this.geoip_country_name = geoip_country_name;
    }
}
