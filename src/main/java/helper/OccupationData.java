/*
 * Reads the bundled occupation list from the classpath resource on every call and parses it with
 * Gson into OccupationBean, returning its data list.
 */
package helper;

import com.example.moliao.bean.OccupationBean;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The kinds of occupation and their occupations, from the list moliao/occupation.json.
 */
public class OccupationData {

    public static List<OccupationBean.DataBean> getOccupations() {
        // The whole file is parsed again on each call. The leading "/" resolves the resource from
        // the classpath root.
        return new Gson().fromJson(new InputStreamReader(OccupationData.class.getResourceAsStream("/moliao/occupation.json"),
                StandardCharsets.UTF_8), OccupationBean.class).getData();
    }
}
