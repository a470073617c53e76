/*
 * Keeps a per-day read counter in SharedPreferences through SpUtil, and reads pending upload
 * entries from the same store. recordRead creates or updates the counter under today's yyyy-MM-dd
 * date, isFirstDay reads it back, and loadPendingUploads parses every stored string value as an
 * upload parameter. All three go through SpUtil, so SpUtil's context must be ready before any
 * call.
 */
package app.sdk.util;

import com.velnelia.cgad.ad.data.CgAdReadRecord;
import com.velnelia.cgad.ad.data.CgAdUploadParam;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public class ReadRecordUtil {
    public static void recordRead() {
        CgAdReadRecord readRecord = SpUtil.getObject(SpUtil.readRecordKey, CgAdReadRecord.class);
        if (readRecord == null) {
            readRecord = new CgAdReadRecord();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String currentDate = simpleDateFormat.format(Calendar.getInstance().getTime());
            readRecord.setDate(currentDate);
            readRecord.setCount(1);
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            String currentDate = simpleDateFormat.format(Calendar.getInstance().getTime());
            // A missing date, or one that differs from today, restarts the count at 1; only a
            // matching date increments it, so three calls on one day leave count 3.
            if (readRecord.getDate() != null && readRecord.getDate().equals(currentDate)) {
                int count = readRecord.getCount();
                readRecord.setCount(count + 1);
            } else {
                // next day
                readRecord.setDate(currentDate);
                readRecord.setCount(1);
            }
        }
        SpUtil.putObject(SpUtil.readRecordKey, readRecord);
    }

    public static boolean isFirstDay() {
        boolean isFirstDay = true;
        CgAdReadRecord readRecord = SpUtil.getObject(SpUtil.readRecordKey, CgAdReadRecord.class);
        if (readRecord != null) {
            // Returns false only when a record exists for today with a count above 1. No record, a
            // single read today, or any count from an earlier date all yield true.
            if (readRecord.getCount() > 1) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                String currentDate = simpleDateFormat.format(Calendar.getInstance().getTime());
                if (readRecord.getDate() != null && readRecord.getDate().equals(currentDate)) {
                    isFirstDay = false;
                }
            }
        }
        return isFirstDay;
    }

    public static ArrayList<CgAdUploadParam> loadPendingUploads() {
        ArrayList<CgAdUploadParam> params = null;
        Map<String, ?> map = SpUtil.getAll();
        // Returns null when the store is empty or unreadable; otherwise returns a list that may
        // still be empty.
        if (map != null && !map.isEmpty()) {
            Collection<?> datas = map.values();
            if (datas != null && !datas.isEmpty()) {
                params = new ArrayList<>();
                for (Object o : datas) {
                    if (o instanceof String) {
                        String line = (String) o;
                        CgAdUploadParam param = JsonUtil.fromJson(line, CgAdUploadParam.class);
                        if (param != null) {
                            // Skips non-string values, strings that fail to parse (fromJson yields
                            // null), and entries without an appId or a positive key.
                            if (param.getAppId() != null && !param.getAppId().isEmpty() && param.getKey() > 0) {
                                params.add(param);
                            }
                        }
                    }
                }
            }
        }
        return params;
    }
}
