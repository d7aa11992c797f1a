/*
 * Robolectric test that JsonParser keeps the JSON object's text.
 */
package com.vivo.unionsdk.request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
    @Test
    public void parseKeepsTheObjectsText() throws Exception {
        JsonParser parser = new JsonParser(new ParserOwner() {
        });
        String text = "{\"fingerprint\":\"ab12\",\"expiration\":3600}";
        // Both sides come from JSONObject.toString of the same text, so key order cannot make the
        // test fail.
        assertEquals(new JSONObject(text).toString(), parser.parse(new JSONObject(text)).getData());
    }
}
