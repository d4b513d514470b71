package com.ixlalor.optvassistant.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message board's request signature: MD5 of the sorted "k=v&" pairs followed by "key=". */
@RunWith(RobolectricTestRunner.class)
public class Md5SignUtilsTest {

    @Test
    public void signsSortedFieldsWithTheKeyAndSkipsNullValues() {
        Map<String, String> fields = new HashMap<>();
        fields.put("timestamp", "1700000000");
        fields.put("appPackage", "com.example");
        fields.put("nonce", null);
        String expected = Md5SignUtils.md5("appPackage=com.example&timestamp=1700000000&key=secret");
        assertEquals(expected, Md5SignUtils.signFields(fields, "secret", false));
        assertEquals(expected.toUpperCase(), Md5SignUtils.signFields(fields, "secret", true));
    }

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5SignUtils.md5("abc"));
    }

    @Test
    public void emptyFieldsOrKeyGiveAnEmptySignature() {
        assertEquals("", Md5SignUtils.signFields(new HashMap<>(), "secret", false));
        Map<String, String> fields = new HashMap<>();
        fields.put("a", "1");
        assertEquals("", Md5SignUtils.signFields(fields, "", false));
    }
}
