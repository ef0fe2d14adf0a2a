/*
 * Reads the bundled province and city list from the classpath resource on every call and parses it
 * with Gson into AddressDataBean, returning its data list.
 */
package helper;

import com.example.moliao.bean.AddressDataBean;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The provinces and their cities, from the list moliao/address.json.
 */
public class AddressHelper {

    public static List<AddressDataBean.DataBean> getAddressList() {
        // The whole file is read and parsed again on each call. The leading "/" makes the lookup
        // start from the classpath root, not from this class's package.
        return new Gson().fromJson(new InputStreamReader(AddressHelper.class.getResourceAsStream("/moliao/address.json"),
                StandardCharsets.UTF_8), AddressDataBean.class).getData();
    }
}
