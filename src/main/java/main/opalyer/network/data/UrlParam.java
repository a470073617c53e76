/*
 * Turns a list of key/value pairs into a HashMap; for a repeated key the last pair wins.
 */
package main.opalyer.network.data;

import java.util.HashMap;
import java.util.List;

public class UrlParam {
    public static HashMap<String, String> getHashValues(List<DParamValue> values) {
        HashMap<String, String> map = new HashMap<>();
        for (DParamValue v : values) {
            map.put(v.key, v.value);
        }
        return map;
    }
}
