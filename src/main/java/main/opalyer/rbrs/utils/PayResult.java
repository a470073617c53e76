/*
 * Splits the raw answer on ';' and keeps the two known fields; each stays null when absent or when
 * the input is null.
 */
package main.opalyer.rbrs.utils;

/**
 * Alipay's answer, "resultStatus={9000};memo={...};result={...}", read into its parts.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // Each part must look like name={value}. Parts without '={' or a closing brace, and
            // unknown names such as memo, are skipped.
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) {
                continue;
            }
            // For resultStatus={9000}, open is 12; open + 2 skips '={' and length - 1 drops the
            // '}', leaving 9000.
            String value = part.substring(open + 2, part.length() - 1);
            switch (part.substring(0, open)) {
                case "resultStatus":
                    resultStatus = value;
                    break;
                case "result":
                    result = value;
                    break;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
