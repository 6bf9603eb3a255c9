package v4;

/** LiveEventBus payload of channel "wechatLogin": the code and state of a WeChat SendAuth response. */
public class WechatAuthResult {

    private final String code;
    private final String state;

    public WechatAuthResult(String code, String state) {
        this.code = code;
        this.state = state;
    }

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }
}
