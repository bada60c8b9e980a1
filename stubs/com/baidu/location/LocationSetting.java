// Stand-in for the device's position (no GPS here): the fix that the Baidu stand-ins report.
// System property "baidu.location" = "lat,lng,city,district,address" (bd09ll degrees; the address
// is the rest of the text and may hold commas; missing text fields are ""). Read at each fix.
package com.baidu.location;

public final class LocationSetting {
    public static final String PROPERTY = "baidu.location";
    public static final String DEFAULT = "39.915119,116.403963,北京,东城区,北京市东城区东长安街";

    private LocationSetting() {
    }

    public static BDLocation read() {
        String[] f = System.getProperty(PROPERTY, DEFAULT).split(",", 5);
        return new BDLocation(Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()),
                field(f, 2), field(f, 3), field(f, 4));
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i].trim() : "";
    }
}
