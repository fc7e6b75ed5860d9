/*
 * Login request body sent by Gson as Login and ConfirmCode, and convertible to and from LoginData.
 */
package su.priritia.pivnoidvor.network.model;

import com.google.gson.annotations.SerializedName;

import su.priritia.pivnoidvor.helpers.utils.StringExtensionsKt;
import su.priritia.pivnoidvor.model.LoginData;

public class LoginBody {


    @SerializedName("Login")
    private String login;


    @SerializedName("ConfirmCode")
    private String confirmCode;


    public LoginBody() {
    }

    /**
     * Both constructors and setLogin pass the login through tryAddPlusToStart before storing it.
     */
    public LoginBody(String login, String confirmCode) {
        this.login = StringExtensionsKt.tryAddPlusToStart(login);
        this.confirmCode = confirmCode;
    }

    public LoginBody(LoginData data) {
        this.login = StringExtensionsKt.tryAddPlusToStart(data.getLogin());
        // The LoginData pass value becomes the confirmation code.
        this.confirmCode = data.getPass();
    }

    /**
     * Builds LoginData from the stored fields directly, so the login goes out as stored, without
     * the extra tryAddPlusToStart call that getLogin makes.
     */
    public LoginData makeLoginData() {
        return new LoginData(login, confirmCode);
    }


    /**
     * Applies tryAddPlusToStart again on read because Gson and the empty constructor can fill the
     * field without going through the setter.
     */
    public String getLogin() {
        return StringExtensionsKt.tryAddPlusToStart(login);
    }

    public void setLogin(String login) {
        this.login = StringExtensionsKt.tryAddPlusToStart(login);
    }

    public String getConfirmCode() {
        return confirmCode;
    }

    public void setConfirmCode(String confirmCode) {
        this.confirmCode = confirmCode;
    }
}
