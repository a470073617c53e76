package main.opalyer.network.data;

public class DParamValue {
    public String key;
    public String value;

    public DParamValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * "key=value", the form the signs sort and check.
     */
    public String getValues() {
        return key + "=" + value;
    }
}
