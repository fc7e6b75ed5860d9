/*
 * Request body carrying the client token and a list of RegValue pairs under the Token and
 * RegValues keys; the list reference is stored as given.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegValuesBody {


    @SerializedName("Token")
    public String token;

    @SerializedName("RegValues")
    public List<RegValue> values;

    public RegValuesBody() {
    }

    public RegValuesBody(String token, List<RegValue> values) {
        this.token = token;
        this.values = values;
    }
}
